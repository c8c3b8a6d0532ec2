/*
 * Reads this app's versionCode from the package manager, or returns 0 if the package lookup fails.
 */
package com.valvozo.greenbus.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用配置信息
 */
public class ConfigInfo {

	/** 本地版本号 */
	public static int getLocalVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
