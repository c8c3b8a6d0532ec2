/* Stand-in for the WeChat SDK's PayReq. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	public boolean checkArgs() {
		for (String arg : new String[] { appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign }) {
			if (arg == null || arg.length() == 0) {
				return false;
			}
		}
		return true;
	}
}
