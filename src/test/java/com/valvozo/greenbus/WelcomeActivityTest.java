package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lidroid.xutils.DbUtils;
import com.valvozo.greenbus.base.utils.UrlSelect;
import com.valvozo.greenbus.module.home.HomeActivity;
import com.valvozo.greenbus.module.welcome.ui.WelcomeActivity;
import com.valvozo.greenbus.module.welcome.vo.VersionVo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTestCase {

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
		waitUntil(() -> savedVersion() != null && UrlSelect.getUrl(app(), "", 101).startsWith(server.url()));
		assertEquals(0, savedVersion().getFlag());
		Thread.sleep(1700);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
