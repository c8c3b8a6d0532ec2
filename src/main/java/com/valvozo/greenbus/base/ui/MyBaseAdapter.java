/*
 * Adapter base that lets rows show and hide a ProgressDialog on a given activity.
 */
package com.valvozo.greenbus.base.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.BaseAdapter;

/**
 * 适配器基类：提供加载框
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	private ProgressDialog progressDialog;

	/** 显示加载框 */
	public void showProgressDialog(String message, Activity activity) {
		// A new dialog is built on each call and replaces the reference, so closeProgressDialog
		// reaches only the latest one.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/** 关闭加载框 */
	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
