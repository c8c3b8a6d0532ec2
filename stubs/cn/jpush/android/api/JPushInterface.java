/*
 * Stand-in for JPush's Android client (a push service that can't be had): init gives the device a
 * registration id and broadcasts it to the app, as the client does; a push message reaches the app
 * as a broadcast of ACTION_MESSAGE_RECEIVED with EXTRA_MESSAGE and EXTRA_EXTRA.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jpush", 0);
		String id = sp.getString("registrationId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
			sp.edit().putString("registrationId", id).commit();
		}
		context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, id)
				.addCategory(context.getPackageName()).setPackage(context.getPackageName()));
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
