package com.valvozo.greenbus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvozo.greenbus.module.user.vo.UserInfoVo;

import greenbus.server.GreenBusServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the server stand-in once, on 127.0.0.1, and points the app at it through greenbus.url. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final GreenBusServer server = startServer();
	private static long nextPhone = 13900000000L;

	private static GreenBusServer startServer() {
		try {
			GreenBusServer server = new GreenBusServer(0);
			System.setProperty("greenbus.url", server.url());
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected static GreenBusApplication app() {
		return (GreenBusApplication) RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds, while the HTTP stand-in answers. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what the main looper has queued, as the clicks and transactions do. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the dialog's button. */
	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Calls the server stand-in the way the app does. */
	protected static JSONObject call(String method, String query) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "openapi/app!" + method + ".excsec?" + query).openConnection();
			InputStream in = c.getInputStream();
			JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
			in.close();
			return answer;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A new user, logged in on the server and in the app. */
	protected static UserInfoVo login() {
		String phone = String.valueOf(nextPhone++);
		call("sendValidcode", "telphone=" + phone);
		String sms = server.outbox.get(server.outbox.size() - 1);
		UserInfoVo user = call("loginValid", "telphone=" + phone + "&validCode=" + sms.substring(12) + "&pushKey=")
				.getObject("data", UserInfoVo.class);
		app().setUserInfoWithDate(user);
		return user;
	}

	/** The last alert dialog shown that is not a progress dialog. */
	protected static AlertDialog latestAlert() {
		AlertDialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				found = (AlertDialog) dialog;
			}
		}
		return found;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The view of row position of the list, as its adapter makes it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, 0);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object target, String name) {
		try {
			for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
				for (Field f : type.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return (T) f.get(target);
					}
				}
			}
			throw new NoSuchFieldException(name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
