/*
 * FragmentActivity base that stores itself in activity and passes itself to GreenBusApplication's
 * addActivity on create and removeActivity on destroy.
 */
package com.valvozo.greenbus.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valvozo.greenbus.GreenBusApplication;

/**
 * 含Fragment界面的基类：登记到应用的界面容器
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		GreenBusApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass teardown runs.
		GreenBusApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
