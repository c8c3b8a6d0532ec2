/*
 * Gives fragments one reused ProgressDialog, shown with a message and dismissed only when showing.
 */
package com.valvozo.greenbus.base.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * Fragment基类：提供加载框
 */
public class BaseFragment extends Fragment {

	protected Activity activity;
	private ProgressDialog progressDialog;

	/** 显示加载框 */
	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			// getActivity() must not be null, so call this only while the fragment is attached.
			progressDialog = new ProgressDialog(getActivity());
		}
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
