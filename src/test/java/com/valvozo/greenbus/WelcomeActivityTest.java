/*
 * Starts WelcomeActivity against the test server and checks what it stores before handing over to
 * the home screen. It then checks how the saved version flag follows the version numbers the
 * server reports. The database is read straight from the app's greenbus.db, and the server's
 * version object is changed and then restored per test.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.valvozo.greenbus.base.utils.UrlSelect;
import com.valvozo.greenbus.module.home.HomeActivity;
import com.valvozo.greenbus.module.welcome.ui.WelcomeActivity;
import com.valvozo.greenbus.module.welcome.vo.VersionVo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTestCase {

	/**
	 * Opens the database fresh on each call and closes it, so every poll sees the newest row.
	 * findFirst gives null until a version row exists.
	 */
	private VersionVo savedVersion() throws Exception {
		DbUtils db = DbUtils.create(app(), "greenbus.db", 1, null);
		try {
			return db.findFirst(VersionVo.class);
		} finally {
			db.close();
		}
	}

	@Test
	public void startSavesVersionAndUrlsThenOpensHome() throws Exception {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Waits for both writes: the version row, and a URL for key 101 that points at the test
		// server.
		waitUntil(() -> savedVersion() != null && UrlSelect.getUrl(app(), "", 101).startsWith(server.url()));
		assertEquals(0, savedVersion().getFlag());
		// Sleeping past the activity's delay and then running the main looper lets the timed start
		// of HomeActivity take place before the intent is read.
		Thread.sleep(1700);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		StringBuilder tabs = new StringBuilder();
		for (int id : new int[] { R.id.buyticket_btn, R.id.takebus_btn, R.id.mybus_btn }) {
			tabs.append(' ').append(((TextView) home.findViewById(id)).getText());
		}
		assertEquals(" 买票 坐车 我的", tabs.toString());
		System.out.println("WelcomeActivity -> HomeActivity, tabs:" + tabs);
	}

	@Test
	public void versionFlagFollowsServerVersions() throws Exception {
		// The server's version is kept so the finally block can put it back for the other tests.
		int version = server.version.getIntValue("version");
		try {
			server.version.put("version", 2);
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			waitUntil(() -> savedVersion() != null);
			assertEquals(1, savedVersion().getFlag());
			// Raising minVersion to 2 must move the saved flag from 1 to 2. The wait is on the
			// flag itself, because the row already exists from the launch above.
			server.version.put("minVersion", 2);
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			waitUntil(() -> savedVersion().getFlag() == 2);
		} finally {
			// minVersion is set back to the fixed value 1, not to a value saved before the test.
			server.version.put("version", version);
			server.version.put("minVersion", 1);
		}
	}
}
