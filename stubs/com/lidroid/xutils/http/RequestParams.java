/* Stand-in for xUtils 2's RequestParams: the parameters HttpUtils sends as a form body. */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public List<String[]> getBodyParams() {
		return bodyParams;
	}
}
