/*
 * Covers the settings screens against the test server and the "userInfo" preferences. Choosing a
 * home place sends it to the server and keeps it locally, but only after a login. Feedback needs
 * text, the about and agreement pages load fixed paths, and the version check either toasts or
 * shows the server's description. Sharing from the My tab and from settings builds the same
 * chooser.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.DbUtils;
import com.valvozo.greenbus.module.home.HomeActivity;
import com.valvozo.greenbus.module.setting.SettingAboutAsActivity;
import com.valvozo.greenbus.module.setting.SettingAboutProtocolActivity;
import com.valvozo.greenbus.module.setting.SettingActivity;
import com.valvozo.greenbus.module.setting.SettingSuggestActivity;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.user.vo.UserInfoVo;
import com.valvozo.greenbus.module.welcome.vo.VersionVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTestCase {

	/**
	 * Builds a new, fully set-up SettingActivity on each call, so every screen reads the current
	 * login and database state when it is created.
	 */
	private static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void homePlaceIsSentAndKept() {
		UserInfoVo user = login();
		SettingActivity settings = settings();
		settings.findViewById(R.id.home_select_linearl).performClick();
		Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
		// Result code 1 with a "poiItem" extra is what the place picker returns.
		shadowOf(settings).receiveResult(request, 1,
				new Intent().putExtra("poiItem", new PoiItem("B002", new LatLonPoint(39.9104, 116.3735), "西单大悦城", "")));
		assertEquals("西单大悦城", ((TextView) settings.findViewById(R.id.home_tv)).getText().toString());
		// The user's record on the server is looked up by id; it is read again after the wait,
		// once the upload has finished.
		JSONObject onServer = server.users.stream().filter(u -> u.getLongValue("id") == user.getId()).findFirst().get();
		// Waiting on the local preference shows the asynchronous save has finished before the
		// server record is checked.
		waitUntil(() -> "西单大悦城".equals(app().getSharedPreferences("userInfo", 0).getString("homeAddress", "")));
		assertEquals("西单大悦城", onServer.getString("homeAddress"));
		assertEquals(39.9104, onServer.getDoubleValue("homeLa"), 1e-6);
		// Sending the home place leaves the company address empty.
		assertEquals("", onServer.getString("companyAddress"));
	}

	@Test
	public void placeChosenWhileLoggedOutAsksForLoginFirst() {
		SettingActivity settings = settings();
		// Created while logged out, the screen at once starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		Intent place = new Intent().putExtra("poiItem", new PoiItem("B002", new LatLonPoint(39.9104, 116.3735), "西单大悦城", ""));
		settings.findViewById(R.id.home_select_linearl).performClick();
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, 1, place);
		// A place returned while logged out is not saved; the screen asks for a login again
		// instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		login();
		settings.findViewById(R.id.home_select_linearl).performClick();
		// After the login, the same steps save the place.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, 1, place);
		waitUntil(() -> "西单大悦城".equals(app().getSharedPreferences("userInfo", 0).getString("homeAddress", "")));
	}

	@Test
	public void feedbackNeedsTextAndShowsTheServersMessage() {
		login();
		SettingSuggestActivity suggest = Robolectric.buildActivity(SettingSuggestActivity.class).setup().get();
		suggest.findViewById(R.id.yijian_tijiao_btn).performClick();
		// An empty text only shows the toast.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) suggest.findViewById(R.id.desc_et)).setText("希望增加晚班车");
		suggest.findViewById(R.id.yijian_tijiao_btn).performClick();
		waitUntil(suggest::isFinishing);
		assertEquals("感谢您的反馈，我们会尽快处理！", ShadowToast.getTextOfLatestToast());
		// The server stores each piece of feedback with a prefix before the colon, so only the
		// ending is compared.
		assertTrue(server.advices.get(server.advices.size() - 1).endsWith(":希望增加晚班车"));
	}

	@Test
	public void aboutAndAgreementLoadTheirPages() {
		login();
		WebView about = Robolectric.buildActivity(SettingAboutAsActivity.class).setup().get().findViewById(R.id.webView_wv);
		assertTrue(shadowOf(about).getLastLoadedUrl().endsWith("/common/aboutus.html"));
		WebView agreement = Robolectric.buildActivity(SettingAboutProtocolActivity.class).setup().get().findViewById(R.id.webView_wv);
		assertTrue(shadowOf(agreement).getLastLoadedUrl().endsWith("/common/agreement.html"));
	}

	@Test
	public void versionCheckSaysLatestOrOffersTheUpdate() throws Exception {
		login();
		SettingActivity settings = settings();
		// The new-version marker starts hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.iv_version_new).getVisibility());
		settings.findViewById(R.id.report_version_linearl).performClick();
		waitUntil(() -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		// Raising the server version makes the check show an update dialog; the finally block
		// restores 1 so later tests see the first version.
		server.version.put("version", 2);
		try {
			settings.findViewById(R.id.report_version_linearl).performClick();
			waitUntil(() -> latestAlert() != null);
		} finally {
			server.version.put("version", 1);
		}
		// The dialog text is the server's "des" field.
		assertEquals(server.version.getString("des"), ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
		// A VersionVo row with flag 1 written to greenbus.db makes a newly built settings screen
		// show the marker.
		VersionVo seen = new VersionVo();
		seen.setFlag(1);
		DbUtils db = DbUtils.create(app(), "greenbus.db", 1, null);
		db.saveOrUpdate(seen);
		db.close();
		assertEquals(View.VISIBLE, settings().findViewById(R.id.iv_version_new).getVisibility());
	}

	/**
	 * Both entry points must build a chooser that wraps a SEND intent, with the subject and text
	 * prefix from string resources and the text ending in the share page path.
	 */
	private static void assertShared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app().getString(R.string.sharetitle), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(app().getString(R.string.share)));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/common/share.html"));
	}

	@Test
	public void shareFromMyTabAndSettings() {
		login();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_tab_my_share).performClick();
		assertShared(shadowOf(home).getNextStartedActivity());
		SettingActivity settings = settings();
		settings.findViewById(R.id.linearl_11).performClick();
		assertShared(shadowOf(settings).getNextStartedActivity());
	}
}
