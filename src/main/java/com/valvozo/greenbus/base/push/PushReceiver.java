/*
 * Handles JPush broadcasts. A registration id is saved to the "config" preferences under "regId".
 * A custom message is re-sent with HomeActivity's action and extra keys, but only while
 * HomeActivity.isForeground is true. Other actions are ignored.
 */
package com.valvozo.greenbus.base.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.valvozo.greenbus.module.home.HomeActivity;

/**
 * 推送接收：保存注册ID；主页在前台时把自定义消息转给主页
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
			// commit writes synchronously, so the id is stored before onReceive returns.
			context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && HomeActivity.isForeground) {
			Intent msgIntent = new Intent(HomeActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(HomeActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(HomeActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		}
	}
}
