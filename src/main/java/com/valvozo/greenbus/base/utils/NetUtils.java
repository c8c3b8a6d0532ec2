/*
 * Records connectivity in the application's isNetOk flag and uses it to choose the toast text
 * after a failed HTTP request.
 */
package com.valvozo.greenbus.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.valvozo.greenbus.GreenBusApplication;

/**
 * 网络工具
 */
public class NetUtils {

	/** 检查网络是否连接 */
	public static void initNetworkConnected() {
		GreenBusApplication app = GreenBusApplication.getInstance();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null NetworkInfo means no active network and counts as not connected.
		app.isNetOk = info != null && info.isConnected();
	}

	/** 请求失败的提示 */
	public static void fial(Context context, HttpException error) {
		// The check runs again on each failure, so the message matches the current state. When
		// connected, the toast asks the user to retry later; otherwise it asks them to check
		// network settings.
		initNetworkConnected();
		String message = GreenBusApplication.getInstance().isNetOk ? "网络异常，请稍后重试" : "网络未连接，请检查网络设置";
		ToastUtil.showToast(context, message, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
	}
}
