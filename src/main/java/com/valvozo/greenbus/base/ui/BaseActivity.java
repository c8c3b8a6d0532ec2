/*
 * Base for screens. onCreate stores itself in activity and passes itself to GreenBusApplication's
 * addActivity; onDestroy calls removeActivity before the superclass teardown. One ProgressDialog
 * is created on first use and reused.
 */
package com.valvozo.greenbus.base.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.valvozo.greenbus.GreenBusApplication;

/**
 * 所有界面的基类：登记到应用的界面容器，提供加载框
 */
public class BaseActivity extends Activity {

	protected Activity activity;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		GreenBusApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		GreenBusApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 显示加载框 */
	public void showProgressDialog(String message) {
		// The dialog is built once, so later calls only change its message and show it again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/** 关闭加载框 */
	public void closeProgressDialog() {
		// Does nothing when no dialog exists or it is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 获取数据 */
	public void getDate() {
	}
}
