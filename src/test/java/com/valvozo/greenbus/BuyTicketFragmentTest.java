/*
 * Robolectric tests of the buy-ticket tab inside HomeActivity. Without a login, the tab lists runs
 * near a simulated network location. With a login, it lists the usual runs taken from the user's
 * issued tickets. In both lists position 0 is not a run, so entries are read from position 1, and
 * a count of 1 means an empty list. The tests also cover moving from a row to login, run details
 * or purchase, the week-long login expiry, and the search's need for a place.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.valvozo.greenbus.module.buyticket.ui.BuyTicketActivity;
import com.valvozo.greenbus.module.buyticket.ui.BuyTicketFragment;
import com.valvozo.greenbus.module.buyticket.ui.ClassTicketDetailActivity;
import com.valvozo.greenbus.module.buyticket.ui.TicketSearchMainActivity;
import com.valvozo.greenbus.module.buyticket.vo.SearchCommonVo;
import com.valvozo.greenbus.module.buyticket.vo.TicketVo;
import com.valvozo.greenbus.module.home.HomeActivity;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.user.vo.UserInfoVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BuyTicketFragmentTest extends AppTestCase {

	private static void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The current time keeps the simulated fix from looking stale.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	@Test
	public void nearbyLinesShowForTheLocation() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		ListView list = home.findViewById(R.id.list_view);
		locate(39.9080, 116.3742);
		waitUntil(() -> list.getAdapter().getCount() > 1);
		SearchCommonVo nearest = (SearchCommonVo) list.getItemAtPosition(1);
		assertEquals(101L, nearest.getLinetimeId());
		assertEquals("西单", nearest.getSearchStartSiteName());
		assertEquals("国贸", nearest.getSearchEndSiteName());
		row(list, 1).findViewById(R.id.buy_btn).performClick();
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// to_class 1 tells the login screen which page to open next, and the run id travels with
		// it.
		assertEquals(1, login.getIntExtra("to_class", 0));
		assertEquals(101L, login.getLongExtra("linetimeId", 0));

		// logged in from another screen: back on Home the tab shows the usual lines
		server.issueTicket(login().getId(), 102, "2099-01-05", 1021, 1025);
		// Pausing and resuming is what makes the tab re-check the login and reload its list.
		controller.pause().resume();
		assertEquals("常用班次", text(home, R.id.tv_tip));
		waitUntil(() -> list.getAdapter().getCount() > 1 && list.getItemAtPosition(1) instanceof TicketVo);
		clickRow(list, 1);
		assertEquals(ClassTicketDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noNearbyLineShowsNoData() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A location far from every run leaves only the position-0 row and shows the no-data view.
		locate(31.2304, 121.4737);
		waitUntil(() -> home.findViewById(R.id.iv_nodata).getVisibility() == View.VISIBLE);
		assertEquals(1, ((ListView) home.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void usualLinesOpenDetailAndBuy() {
		UserInfoVo user = login();
		server.issueTicket(user.getId(), 101, "2099-01-05", 1012, 1015);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.findViewById(R.id.list_view);
		assertEquals("常用班次", ((TextView) home.findViewById(R.id.tv_tip)).getText().toString());
		waitUntil(() -> list.getAdapter().getCount() > 1);
		TicketVo line = (TicketVo) list.getItemAtPosition(1);
		assertEquals("西单", line.getTicketStartSiteName());
		clickRow(list, 1);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ClassTicketDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the stop ids of the issued ticket, not of the nearest run.
		assertEquals(1012L, detail.getLongExtra("startSiteId", 0));
		row(list, 1).findViewById(R.id.buyticket_btn).performClick();
		Intent buy = shadowOf(home).getNextStartedActivity();
		assertEquals(BuyTicketActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(8.0, buy.getDoubleExtra("price", 0), 0);
		assertEquals(1015L, buy.getLongExtra("endSiteId", 0));
		assertEquals("07:38", buy.getStringExtra("ticketStartTime"));
	}

	@Test
	public void loginOlderThanAWeekAsksToLogInAgain() {
		login();
		// Moves the saved login date back 8 days, past the 7-day limit, so opening Home clears the
		// user and asks for a fresh login.
		app().getSharedPreferences("userInfo", 0).edit().putLong("loginDate", System.currentTimeMillis() - 8 * 86400000L).commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals("登录已失效，请重新登录！", ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
		assertEquals(null, app().getUserInfo());
	}

	@Test
	public void searchNeedsAPlace() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入搜索地址", ShadowToast.getTextOfLatestToast());
		BuyTicketFragment fragment = field(home, "buyTicketFragment");
		PoiItem end = new PoiItem("B008", new LatLonPoint(39.9096, 116.4590), "国贸商城", "");
		// Delivers a picked end place as request 2 with result 1, the path the place picker would
		// take.
		fragment.onActivityResult(2, 1, new Intent().putExtra("poiItem", end));
		assertEquals("国贸商城", ((TextView) home.findViewById(R.id.end_tv)).getText().toString());
		home.findViewById(R.id.search_btn).performClick();
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(TicketSearchMainActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("国贸商城", ((PoiItem) search.getParcelableExtra("poiItemEnd")).getTitle());
		// Only the end place is required; the missing start is sent as null.
		assertTrue(search.getParcelableExtra("poiItemStart") == null);
	}
}
