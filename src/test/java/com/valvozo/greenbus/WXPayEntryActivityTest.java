/*
 * Checks that a WeChat pay answer reaching WXPayEntryActivity comes back inside the app as exactly
 * one local broadcast whose action is the result code. The broadcast is "0" when the payment went
 * through and "-1" when it did not.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.greenbus.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WXPayEntryActivityTest extends AppTestCase {

	/** What WXPayEntryActivity broadcasts inside the app for the WeChat stand-in's answer. */
	private static String answer(boolean paid) {
		List<String> actions = new ArrayList<String>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getAction());
			}
		};
		// Only the two actions asserted below are listened for. A broadcast with any other action
		// leaves the list empty, and the size check fails.
		IntentFilter filter = new IntentFilter("0");
		filter.addAction("-1");
		LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, filter);
		// The paid flag is reset in finally, so a send that throws cannot leave later tests
		// answered as paid.
		WXAPIFactory.setPaid(paid);
		try {
			WXAPIFactory.createWXAPI(app(), null).sendReq(new PayReq());
		} finally {
			WXAPIFactory.setPaid(false);
		}
		// The intent that sendReq started is what launches the entry activity, so the activity
		// sees the same extras the pay answer carried.
		Intent started = shadowOf(app()).getNextStartedActivity();
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, started).setup().get();
		assertTrue(entry.isFinishing());
		// Local broadcasts reach their receivers only once the main looper runs. That is why the
		// receiver is removed and the count is read only after idle().
		idle();
		LocalBroadcastManager.getInstance(app()).unregisterReceiver(receiver);
		assertEquals(1, actions.size());
		return actions.get(0);
	}

	@Test
	public void payResultBecomesABroadcast() {
		assertEquals("-1", answer(false));
		assertEquals("0", answer(true));
	}
}
