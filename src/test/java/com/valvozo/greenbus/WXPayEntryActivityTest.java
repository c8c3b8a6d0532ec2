package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.greenbus.wxapi.WXPayEntryActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WXPayEntryActivityTest extends AppTestCase {

	/** What WXPayEntryActivity broadcasts for the WeChat stand-in's answer. */
	private static String answer(boolean paid) {
		WXAPIFactory.setPaid(paid);
		try {
			WXAPIFactory.createWXAPI(app(), null).sendReq(new PayReq());
		} finally {
			WXAPIFactory.setPaid(false);
		}
		Intent started = shadowOf(app()).getNextStartedActivity();
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, started).setup().get();
		assertTrue(entry.isFinishing());
		List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
		return broadcasts.get(broadcasts.size() - 1).getAction();
	}

	@Test
	public void payResultBecomesABroadcast() {
		assertEquals("-1", answer(false));
		assertEquals("0", answer(true));
	}
}
