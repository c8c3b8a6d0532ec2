/*
 * Robolectric tests of LoginActivity against the test server's SMS outbox. A code is requested for
 * a phone number, read back from the newest outbox entry, and typed in. The tests then check the
 * saved user, the push registration id stored on the server, the local checks that send nothing,
 * and the redirect to run details that to_class 1 asks for.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valvozo.greenbus.module.buyticket.ui.ClassTicketDetailActivity;
import com.valvozo.greenbus.module.user.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

	private static LoginActivity open(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Asks for the code and waits for the SMS stand-in to send it. */
	private static String requestCode(LoginActivity login, String phone) {
		// The outbox size taken before the click is the index the new SMS will occupy.
		int sent = server.outbox.size();
		((EditText) login.findViewById(R.id.phone_et)).setText(phone);
		login.findViewById(R.id.login_check).performClick();
		waitUntil(() -> server.outbox.size() > sent);
		// The code is the message text from index 12 on.
		return server.outbox.get(sent).substring(12);
	}

	private static void enterCode(LoginActivity login, String code) {
		((EditText) login.findViewById(R.id.login_check_num)).setText(code);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void smsCodeLogsInAndSavesTheUser() {
		LoginActivity login = open(new Intent());
		String code = requestCode(login, "13700000001");
		Button check = login.findViewById(R.id.login_check);
		// Once a code is sent, the button counts down in seconds and cannot be clicked.
		waitUntil(() -> check.getText().toString().endsWith(" 秒"));
		assertFalse(check.isClickable());

		// Enters a code guaranteed to differ from the real one.
		enterCode(login, code.equals("0000") ? "1111" : "0000");
		waitUntil(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(app().getUserInfo());

		enterCode(login, code);
		waitUntil(login::isFinishing);
		assertEquals("13700000001", app().getUserInfo().getUsername());
		// Result code 1 tells the caller that login succeeded.
		assertEquals(1, shadowOf(login).getResultCode());
		String regId = app().getSharedPreferences("config", 0).getString("regId", "");
		assertFalse(regId.isEmpty());
		for (JSONObject user : server.users) {
			if ("13700000001".equals(user.getString("username"))) {
				// The push registration id saved locally must be the pushKey the server stored for
				// this user.
				assertEquals(regId, user.getString("pushKey"));
			}
		}
	}

	@Test
	public void shortPhoneOrCodeSendsNothing() {
		LoginActivity login = open(new Intent());
		int sent = server.outbox.size();
		((EditText) login.findViewById(R.id.phone_et)).setText("1370000");
		login.findViewById(R.id.login_check).performClick();
		assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.phone_et)).setText("13700000002");
		// A 2-character code is rejected locally as well.
		enterCode(login, "12");
		assertEquals("请输入正确的验证码!", ShadowToast.getTextOfLatestToast());
		idle();
		// Idling flushes any queued request, so an unchanged outbox proves neither check sent an
		// SMS.
		assertEquals(sent, server.outbox.size());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginFromANearbyLineOpensItsDetail() {
		LoginActivity login = open(new Intent().putExtra("to_class", 1).putExtra("linetimeId", 101L)
				.putExtra("startSiteId", 1012L).putExtra("endSiteId", 1015L));
		enterCode(login, requestCode(login, "13700000003"));
		waitUntil(login::isFinishing);
		// With to_class 1, finishing the login opens the detail of the run passed in, carrying
		// over its stop ids.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ClassTicketDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(101L, next.getLongExtra("linetimeId", 0));
		assertEquals(1012L, next.getLongExtra("startSiteId", 0));
		assertTrue(app().getUserInfo().getId() > 0);
	}
}
