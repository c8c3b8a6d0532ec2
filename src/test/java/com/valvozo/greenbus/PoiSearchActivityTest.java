/*
 * Exercises the place picker. Camera moves and location fixes each replace the nearby list, a
 * keyword search relayed back as an activity result replaces it again, and confirming a row
 * finishes the screen with that PoiItem. The second test checks that the home shortcut asks for a
 * login and that the company shortcut returns the stored address of the logged-in user.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.valvozo.greenbus.module.buyticket.ui.PoiKeywordSearchActivity;
import com.valvozo.greenbus.module.buyticket.ui.PoiSearchActivity;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.user.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PoiSearchActivityTest extends AppTestCase {

	/**
	 * Casts every adapter item to PoiItem, so it assumes the list has no header or footer rows.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((PoiItem) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void locationMapAndKeywordSearchPlaces() {
		PoiSearchActivity poi = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		ListView list = poi.findViewById(R.id.list_view);
		// Calling the map callback directly starts a nearby search around that point without
		// moving a real map.
		poi.onCameraChangeFinish(new CameraPosition(new LatLng(39.9980, 116.4720), 17, 0, 0));
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(List.of("望京地铁站", "望京SOHO"), titles(list));

		// After a second camera move, the simulated network fix at Xidan leaves only the
		// location's result in the list, replacing the camera results.
		poi.onCameraChangeFinish(new CameraPosition(new LatLng(39.9980, 116.4720), 17, 0, 0));
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(39.9096);
		location.setLongitude(116.3745);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) poi.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		waitUntil(() -> titles(list).contains("西单商场"));
		assertEquals(List.of("西单商场"), titles(list));

		poi.findViewById(R.id.keyWord_tv).performClick();
		ShadowActivity.IntentForResult keyword = shadowOf(poi).getNextStartedActivityForResult();
		// The keyword screen gets the city code "010" from the picker.
		assertEquals("010", keyword.intent.getStringExtra("cityCode"));
		PoiKeywordSearchActivity search = Robolectric.buildActivity(PoiKeywordSearchActivity.class, keyword.intent).setup().get();
		((EditText) search.findViewById(R.id.keyWord_et)).setText("国贸");
		search.findViewById(R.id.search_btn).performClick();
		// Feeds the search screen's own result code and intent back to the picker, as the
		// framework would on return.
		shadowOf(poi).receiveResult(keyword.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		waitUntil(() -> titles(list).contains("国贸大厦"));
		assertEquals(List.of("国贸商城", "国贸大厦"), titles(list));

		clickRow(list, 1);
		// The positive button of the confirmation dialog finishes the picker with result code 1
		// and the tapped place.
		press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(poi.isFinishing());
		assertEquals(1, shadowOf(poi).getResultCode());
		assertEquals("国贸大厦", ((PoiItem) shadowOf(poi).getResultIntent().getParcelableExtra("poiItem")).getTitle());
	}

	@Test
	public void savedPlacesNeedALogin() {
		PoiSearchActivity poi = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		// While logged out, the home shortcut starts LoginActivity instead of returning a place.
		poi.findViewById(R.id.home_ll).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(poi).getNextStartedActivity().getComponent().getClassName());

		UserInfoVo user = login();
		user.setCompanyAddress("国贸大厦");
		user.setCompanyLa(39.9089);
		user.setCompanyLo(116.4605);
		// The company fields reach the activity only through setUserInfo; the shortcut then sets
		// its result directly, without starting another screen.
		app().setUserInfo(user);
		poi.findViewById(R.id.company_ll).performClick();
		PoiItem company = shadowOf(poi).getResultIntent().getParcelableExtra("poiItem");
		assertEquals("国贸大厦", company.getTitle());
		assertEquals(116.4605, company.getLatLonPoint().getLongitude(), 1e-6);
	}
}
