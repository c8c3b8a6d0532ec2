/*
 * Robolectric tests of HomeActivity. They cover switching between its three tab fragments and the
 * exit dialog that finishes every open screen. They also cover the update prompt, which is driven
 * by the single VersionVo row written to the local database before Home starts, along with logout
 * and push messages. Downloads are checked through the shadow DownloadManager, and exits through a
 * temporary SecurityManager.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.DbUtils;
import com.valvozo.greenbus.module.buyticket.ui.BuyTicketFragment;
import com.valvozo.greenbus.module.home.HomeActivity;
import com.valvozo.greenbus.module.my.ui.MyFragment;
import com.valvozo.greenbus.module.takebus.ui.TakeBusFragment;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.welcome.vo.VersionVo;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTestCase {

	private static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void tabsShowOnlyTheChosenFragment() {
		HomeActivity home = home();
		home.findViewById(R.id.takebus_btn).performClick();
		idle();
		// Each tab click shows its fragment and hides the others, and only the chosen tab button
		// is selected.
		assertTrue(((TakeBusFragment) field(home, "takeBusFragment")).isVisible());
		assertFalse(((BuyTicketFragment) field(home, "buyTicketFragment")).isVisible());
		assertTrue(home.findViewById(R.id.takebus_btn).isSelected());
		home.findViewById(R.id.mybus_btn).performClick();
		idle();
		assertTrue(((MyFragment) field(home, "myFragment")).isVisible());
		assertFalse(((TakeBusFragment) field(home, "takeBusFragment")).isVisible());
		assertFalse(home.findViewById(R.id.takebus_btn).isSelected());
		assertTrue(home.findViewById(R.id.mybus_btn).isSelected());
	}

	@Test
	public void exitDialogFinishesEveryOpenScreen() {
		HomeActivity home = home();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The back key is sent as an up event, which is when Home shows the exit dialog.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = latestAlert();
		assertTrue(dialog.isShowing());
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Turns System.exit into an exception carrying its status, so the test process
				// survives and can assert on status 0.
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			press(dialog, DialogInterface.BUTTON_POSITIVE);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// Removed in finally so no later test runs with exits blocked.
			System.setSecurityManager(null);
		}
		assertEquals("exit 0", exit);
		assertTrue(home.isFinishing());
		// The confirmed exit also finishes a separately opened LoginActivity, not just Home.
		assertTrue(login.isFinishing());
	}

	private static void saveVersion(int flag) throws Exception {
		VersionVo vo = new VersionVo();
		vo.setFlag(flag);
		vo.setDes("新版本说明" + flag);
		vo.setDownloadUrl("download/v" + flag + ".apk");
		// Opens the same database file Home reads. Because VersionVo's id is fixed, saveOrUpdate
		// replaces any earlier row.
		DbUtils db = DbUtils.create(app(), "greenbus.db", 1, null);
		db.saveOrUpdate(vo);
		db.close();
	}

	private static DownloadManager downloads() {
		return (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	private static String downloadedUri() {
		// Returns the URI of the request with the lowest id that is present.
		for (long id = 0; ; id++) {
			if (shadowOf(downloads()).getRequest(id) != null) {
				return shadowOf(shadowOf(downloads()).getRequest(id)).getUri().toString();
			}
		}
	}

	@Test
	public void updatePromptDownloadsTheNewVersion() throws Exception {
		saveVersion(1);
		home();
		AlertDialog dialog = latestAlert();
		assertEquals("新版本说明1", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals(0, shadowOf(downloads()).getRequestCount());
		// With flag 1 nothing downloads until the user accepts the dialog. The relative download
		// path is then resolved against the server URL.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, shadowOf(downloads()).getRequestCount());
		assertEquals(server.url() + "download/v1.apk", downloadedUri());
	}

	@Test
	public void forcedUpdateDownloadsAtOnce() throws Exception {
		saveVersion(2);
		home();
		// Flag 2 skips the dialog and starts the download at once.
		assertNull(latestAlert());
		assertEquals(server.url() + "download/v2.apk", downloadedUri());
	}

	@Test
	public void logoutClearsUserAndReloadsTabs() {
		login();
		HomeActivity home = home();
		home.findViewById(R.id.mybus_btn).performClick();
		idle();
		home.findViewById(R.id.exit_btn).performClick();
		press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
		assertNull(app().getUserInfo());
		assertEquals("请点击登录", ((TextView) home.findViewById(R.id.phone_tv)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.login_btn).getVisibility());
		// After logout, both the My tab and the buy tab revert to their logged-out state, the
		// latter showing nearby runs.
		assertEquals("附近班次", ((TextView) home.findViewById(R.id.tv_tip)).getText().toString());
	}

	@Test
	public void pushMessageShowsWhileHomeIsInFront() {
		home();
		// The category and package address the broadcast to this app's own receiver.
		app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "明早8点发车")
				.addCategory(app().getPackageName()).setPackage(app().getPackageName()));
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("message : 明早8点发车\n", ShadowToast.getTextOfLatestToast());
	}
}
