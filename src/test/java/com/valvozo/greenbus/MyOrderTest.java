/*
 * Drives the route-launching flow end to end under Robolectric. It opens MyOrderMainActivity and
 * reads its two fragment lists by reflection. It then starts MyLauncherActivity from the toolbar,
 * fills and validates the form, and hands the launcher's result back to the main screen. The
 * launcher is created under a forced default time zone so that its prefilled time is fixed, and
 * the time picker is driven by wheel indexes.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.valvozo.greenbus.base.ui.PickerView;
import com.valvozo.greenbus.module.my.ui.MyLauncherActivity;
import com.valvozo.greenbus.module.my.ui.MyOrderMainActivity;
import com.valvozo.greenbus.module.user.vo.UserInfoVo;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MyOrderTest extends AppTestCase {

	/**
	 * Fetches the named fragment field by reflection and returns its list view, so it only works
	 * after setup() has built the fragment's view.
	 */
	private static ListView list(MyOrderMainActivity main, String fragment) {
		return ((Fragment) field(main, fragment)).getView().findViewById(R.id.list_view);
	}

	/**
	 * Clicks the given place row, takes the intent it started for a result and answers it with
	 * result code 1 and a PoiItem under "poiItem" carrying the given title, standing in for the
	 * place picker.
	 */
	private static void choosePlace(MyLauncherActivity launcher, int layout, String title) {
		launcher.findViewById(layout).performClick();
		Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
		shadowOf(launcher).receiveResult(request, 1,
				new Intent().putExtra("poiItem", new PoiItem("", new LatLonPoint(39.99, 116.47), title, "")));
	}

	@Test
	public void launchARouteAndSeeItListed() {
		UserInfoVo user = login();
		MyOrderMainActivity main = Robolectric.buildActivity(MyOrderMainActivity.class).setup().get();
		ListView launched = list(main, "myLaunchFragment");
		ListView joined = list(main, "myEnrollFragment");
		// The empty-state image turning visible marks the end of the first load; each list then
		// reports exactly one adapter item.
		waitUntil(() -> main.findViewById(R.id.iv_nodata).getVisibility() == View.VISIBLE);
		assertEquals(1, launched.getAdapter().getCount());
		assertEquals(1, joined.getAdapter().getCount());

		main.findViewById(R.id.right_function2_image).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// opened at 08:55 local time, the launch time reads the next ten minutes, "09:00"
		TimeZone zone = TimeZone.getDefault();
		// Milliseconds since UTC midnight, taken just before the zone is forced.
		int utc = (int) (System.currentTimeMillis() % 86400000);
		// The zone offset is the target local time minus utc, wrapped into [-12h, +12h): with utc
		// at 10:00, (08:55 - 10:00 + 12h) mod 24h - 12h = -1h05m, so local time reads 08:55.
		TimeZone.setDefault(new SimpleTimeZone(Math.floorMod((8 * 60 + 55) * 60000 - utc + 43200000, 86400000) - 43200000, "08:55"));
		MyLauncherActivity launcher = Robolectric.buildActivity(MyLauncherActivity.class, request.intent).setup().get();
		// The old default is restored right after creation, because the launcher reads the zone
		// while it is being built and later tests must not see the forced zone.
		TimeZone.setDefault(zone);
		assertEquals("09:00", ((EditText) launcher.findViewById(R.id.dateStr_et)).getText().toString());
		launcher.findViewById(R.id.launch_btn).performClick();
		assertEquals("起点不能为空", ShadowToast.getTextOfLatestToast());
		choosePlace(launcher, R.id.start_poi_item_layout, "望京SOHO");
		launcher.findViewById(R.id.launch_btn).performClick();
		assertEquals("终点不能为空", ShadowToast.getTextOfLatestToast());
		choosePlace(launcher, R.id.end_poi_item_layout, "国贸大厦");
		EditText time = launcher.findViewById(R.id.dateStr_et);
		// Both places are already set, so clearing the time makes the third check the one that
		// fails.
		time.setText("");
		launcher.findViewById(R.id.launch_btn).performClick();
		assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());

		time.setText("08:30");
		time.performClick();
		idle();
		DialogFragment picker = (DialogFragment) launcher.getFragmentManager().findFragmentByTag("");
		View pickerView = picker.getView();
		// The hour wheel opens on the hour taken from the field's text.
		assertEquals("08时", ((PickerView) pickerView.findViewById(R.id.hour_pv)).GetSlectString());
		((PickerView) pickerView.findViewById(R.id.hour_pv)).setSelected(7);
		((PickerView) pickerView.findViewById(R.id.minute_pv)).setSelected(5);
		// Hour index 7 and minute index 5 give 07:50, so the minute wheel counts in tens from 00.
		pickerView.findViewById(R.id.ok_tv).performClick();
		assertEquals("07:50", time.getText().toString());
		((EditText) launcher.findViewById(R.id.desc_et)).setText("早班");
		launcher.findViewById(R.id.launch_btn).performClick();
		waitUntil(launcher::isFinishing);
		assertEquals(2, shadowOf(launcher).getResultCode());

		// Result code 2 from the launcher makes the main screen reload, and the new route shows up
		// as the second item, at position 1.
		shadowOf(main).receiveResult(request.intent, 2, null);
		waitUntil(() -> launched.getAdapter().getCount() == 2);
		View row = row(launched, 1);
		assertEquals("望京SOHO", ((TextView) row.findViewById(R.id.startSiteName_tv)).getText().toString());
		assertEquals("07:50", ((TextView) row.findViewById(R.id.startTime_tv)).getText().toString());
		assertTrue(user.getId() > 0);
	}
}
