/*
 * Stand-in for xUtils 2's HttpUtils: sends the request with HttpURLConnection on a background
 * thread and answers the callback on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		callBack.onStart();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = request(method, url, params);
					main.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					});
				} catch (final HttpException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(escape(url)).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(method.name());
			if (params != null && !params.getBodyParams().isEmpty()) {
				StringBuilder form = new StringBuilder();
				for (String[] pair : params.getBodyParams()) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
							.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			if (status >= 300) {
				throw new HttpException(status + " " + connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(String.valueOf(e.getMessage()));
		}
	}

	/** Percent-encodes the characters a URL can't carry as they are (spaces, Chinese text). */
	private static String escape(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c > 0x20 && c < 0x7f) {
				sb.append(c);
			} else {
				sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
			}
		}
		return sb.toString();
	}
}
