/*
 * Tests TicketSearchMainActivity, which takes its start and end places as extras and shows lines
 * in a go fragment and a come fragment. Each list opens with position 0 and then section titles
 * followed by line rows, so helpers read from position 1. Rows of an opened line start the ticket
 * detail, and rows of a pending line start the enroll detail for a result. The signup tests
 * compare the route's "nums" on the server before and after a signup.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.valvozo.greenbus.module.buyticket.ui.ClassEnrollDetailActivity;
import com.valvozo.greenbus.module.buyticket.ui.ClassTicketDetailActivity;
import com.valvozo.greenbus.module.buyticket.ui.TicketSearchMainActivity;
import com.valvozo.greenbus.module.buyticket.vo.SearchCommonVo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TicketSearchMainActivityTest extends AppTestCase {

	private static final PoiItem XIDAN = new PoiItem("B002", new LatLonPoint(39.9104, 116.3735), "西单大悦城", "");
	private static final PoiItem GUOMAO = new PoiItem("B008", new LatLonPoint(39.9096, 116.4590), "国贸商城", "");

	/**
	 * Either place may be null; the signup test passes no start.
	 */
	private static TicketSearchMainActivity search(PoiItem start, PoiItem end) {
		return Robolectric.buildActivity(TicketSearchMainActivity.class,
				new Intent().putExtra("poiItemStart", start).putExtra("poiItemEnd", end)).setup().get();
	}

	private static ListView list(TicketSearchMainActivity activity, String fragment) {
		// The fragment is found by field name through reflection, and its view must already exist.
		return ((Fragment) field(activity, fragment)).getView().findViewById(R.id.search_lv);
	}

	/** Each row as its title, or the line and its kind. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			SearchCommonVo vo = (SearchCommonVo) list.getItemAtPosition(i);
			rows.add(vo.getTitle() != null ? vo.getTitle() : vo.getType() + ":" + vo.getLinetimeId());
		}
		return rows;
	}

	@Test
	public void searchGroupsLinesBothWays() {
		TicketSearchMainActivity activity = search(XIDAN, GUOMAO);
		ListView go = list(activity, "goFragment");
		ListView back = list(activity, "comeFragment");
		waitUntil(() -> go.getAdapter().getCount() > 1 && back.getAdapter().getCount() > 1);
		assertEquals(List.of("已开通线路", "1:101", "附近开通线路", "3:102", "待开通线路", "5:501"), rows(go));
		assertEquals(List.of("已开通线路", "1:102", "附近开通线路", "3:101", "待开通线路", "5:501"), rows(back));
		assertEquals("西单", ((TextView) row(go, 2).findViewById(R.id.startSiteName_tv)).getText().toString());
		assertEquals("天安门西", ((SearchCommonVo) back.getItemAtPosition(4)).getSearchStartSiteName());

		// Position 2 is "1:101" at list index 1. Clicking it uses a plain startActivity.
		clickRow(go, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClassTicketDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(101L, detail.getLongExtra("linetimeId", 0));
		// Position 6 is "5:501", and the enroll screen is started for a result.
		clickRow(go, 6);
		Intent enroll = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ClassEnrollDetailActivity.class.getName(), enroll.getComponent().getClassName());
		assertEquals(501L, enroll.getLongExtra("linetimeId", 0));
	}

	@Test
	public void recreatedSearchHoldsOnlyItsOwnTwoFragments() {
		ActivityController<TicketSearchMainActivity> controller = Robolectric.buildActivity(TicketSearchMainActivity.class,
				new Intent().putExtra("poiItemStart", XIDAN).putExtra("poiItemEnd", GUOMAO)).setup();
		// After recreate the container must hold two children, so the fragments are not added a
		// second time when the state is restored.
		controller.recreate();
		TicketSearchMainActivity activity = controller.get();
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
		ListView go = list(activity, "goFragment");
		waitUntil(() -> go.getAdapter().getCount() > 1);
		assertEquals("1:101", rows(go).get(1));
	}

	/**
	 * Linear search of the server's lines by id; returns null if the id is absent, which the
	 * callers do not check.
	 */
	private static JSONObject route(long id) {
		for (int i = 0; i < server.orderLines.size(); i++) {
			if (server.orderLines.getJSONObject(i).getLongValue("id") == id) {
				return server.orderLines.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void signupOnceFromTheSearch() {
		login();
		int before = route(501).getIntValue("nums");
		TicketSearchMainActivity activity = search(null, GUOMAO);
		ListView go = list(activity, "goFragment");
		waitUntil(() -> go.getAdapter().getCount() > 1);
		// indexOf gives a list index, so +1 turns it into the adapter position.
		int position = rows(go).indexOf("5:501") + 1;
		row(go, position).findViewById(R.id.enroll_btn).performClick();
		// The signup finishes asynchronously; the item's own flag shows when it is done.
		waitUntil(() -> ((SearchCommonVo) go.getItemAtPosition(position)).isSignuped());
		assertEquals(before + 1, route(501).getIntValue("nums"));
		TextView enroll = row(go, position).findViewById(R.id.enroll_btn);
		assertEquals("已报名", enroll.getText().toString());
		assertEquals(String.valueOf(before + 1), ((TextView) row(go, position).findViewById(R.id.bmNums_tv)).getText().toString());
		// A second click after signing up must not raise the count; idle lets any request it would
		// send finish first.
		enroll.performClick();
		idle();
		assertEquals(before + 1, route(501).getIntValue("nums"));
	}

	@Test
	public void signupFromTheRouteDetail() {
		login();
		int before = route(501).getIntValue("nums");
		ClassEnrollDetailActivity detail = Robolectric.buildActivity(ClassEnrollDetailActivity.class,
				new Intent().putExtra("linetimeId", 501L)).setup().get();
		TextView nums = detail.findViewById(R.id.lauchNums);
		waitUntil(() -> nums.getText().length() > 0);
		// Before signing up, the detail shows the server's current count.
		assertEquals(String.valueOf(before), nums.getText().toString());
		assertEquals("望京", ((TextView) detail.findViewById(R.id.startSiteName_tv)).getText().toString());
		detail.findViewById(R.id.enroll_btn).performClick();
		waitUntil(detail::isFinishing);
		// Result code 2 on finishing reports the signup to the screen that opened the detail.
		assertEquals(2, shadowOf(detail).getResultCode());
		assertEquals(before + 1, route(501).getIntValue("nums"));
		ClassEnrollDetailActivity again = Robolectric.buildActivity(ClassEnrollDetailActivity.class,
				new Intent().putExtra("linetimeId", 501L)).setup().get();
		TextView button = again.findViewById(R.id.enroll_btn);
		// A new detail for the same line loads its state from the server and shows the enrolled
		// label.
		waitUntil(() -> "已报名".equals(button.getText().toString()));
	}
}
