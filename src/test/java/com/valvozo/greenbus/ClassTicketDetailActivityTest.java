/*
 * Robolectric tests of the run detail screen for run 101 from stop 1012 to stop 1015. The screen
 * loads run times, price and stops from the server, places a bus marker at the position the server
 * reports, and lets taps on the stop list reset the boarding and alighting stops. An unknown run
 * id shows the server's error message instead.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.valvozo.greenbus.module.buyticket.adapter.BusSiteAdapter;
import com.valvozo.greenbus.module.buyticket.ui.ClassTicketDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ClassTicketDetailActivityTest extends AppTestCase {

	@Test
	public void detailFillsLineStopsMapAndBusPosition() {
		ActivityController<ClassTicketDetailActivity> controller = Robolectric.buildActivity(ClassTicketDetailActivity.class,
				new Intent().putExtra("linetimeId", 101L).putExtra("startSiteId", 1012L).putExtra("endSiteId", 1015L)).setup();
		ClassTicketDetailActivity detail = controller.get();
		// Both the text and the map marker fill in asynchronously, so the wait checks each one.
		waitUntil(() -> text(detail, R.id.price_tv).length() > 0 && field(detail, "marker") != null);
		assertEquals("07:30", text(detail, R.id.startTime_tv));
		assertEquals("08:15", text(detail, R.id.endTime_tv));
		assertEquals("复兴门", text(detail, R.id.startSite_tv));
		assertEquals("8.0", text(detail, R.id.price_tv));
		ListView sites = detail.findViewById(R.id.site_list);
		BusSiteAdapter adapter = field(detail, "busSiteAdapter");
		assertEquals(5, adapter.getCount());
		// Stops 1012 and 1015 sit at positions 1 and 4 of the run's 5 stops.
		assertEquals(1, adapter.startSiteIndex);
		assertEquals(4, adapter.endSiteIndex);

		String[] position = call("getLineTimePosition", "linetimeId=101").getString("data").split(",");
		Marker bus = field(detail, "marker");
		// The server sends the position as "longitude,latitude", so index 0 is checked against
		// longitude, each within 0.01.
		assertEquals(Double.parseDouble(position[0]), bus.getPosition().longitude, 0.01);
		assertEquals(Double.parseDouble(position[1]), bus.getPosition().latitude, 0.01);

		sites.performItemClick(row(sites, 2), 2, 0);
		// The first tap sets the boarding stop and the second sets the alighting stop.
		sites.performItemClick(row(sites, 3), 3, 0);
		assertEquals("天安门西", text(detail, R.id.startSite_tv));
		assertEquals("王府井", text(detail, R.id.endSite_tv));
		assertEquals(2, adapter.startSiteIndex);
		assertEquals(3, adapter.endSiteIndex);
		// Running the full teardown checks that destroying the screen with a live map and marker
		// does not throw.
		controller.pause().stop().destroy();
	}

	@Test
	public void unknownLineShowsTheServersMessage() {
		ActivityController<ClassTicketDetailActivity> controller = Robolectric.buildActivity(ClassTicketDetailActivity.class,
				new Intent().putExtra("linetimeId", 999L)).setup();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("班次不存在", ShadowToast.getTextOfLatestToast());
		assertNotNull(controller.get());
		controller.pause().stop().destroy();
	}
}
