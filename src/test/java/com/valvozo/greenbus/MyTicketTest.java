/*
 * Checks the ticket screens against tickets issued on the test server, with a future date going to
 * the current list and a past date going to the overdue list. The first test follows the take-bus
 * tab from the list to the detail and the e-ticket, then uses the list footer to reach the overdue
 * screen. The second test checks that the tab shows a login button when logged out and that
 * MyTicketActivity lists a ticket.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.greenbus.module.home.HomeActivity;
import com.valvozo.greenbus.module.my.ui.MyTicketActivity;
import com.valvozo.greenbus.module.my.vo.MyTicketVo;
import com.valvozo.greenbus.module.takebus.ui.ElectronicTicketActivity;
import com.valvozo.greenbus.module.takebus.ui.OverdueTicketActivity;
import com.valvozo.greenbus.module.takebus.ui.TicketDetailActivity;
import com.valvozo.greenbus.module.user.vo.UserInfoVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class MyTicketTest extends AppTestCase {

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter, so the last position is the footer;
	 * getView returns that view so the test can click it.
	 */
	private static View footer(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	@Test
	public void ticketsDetailAndETicket() {
		UserInfoVo user = login();
		// The 2099 ticket lands in the current list and the 2020 ticket in the overdue list.
		server.issueTicket(user.getId(), 101, "2099-03-02", 1012, 1015);
		server.issueTicket(user.getId(), 102, "2020-03-02", 1021, 1025);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.takebus_btn).performClick();
		ListView list = field(field(home, "takeBusFragment"), "list_view");
		// The count includes header and footer views, so the one current ticket gives 3 and sits
		// at position 1.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		MyTicketVo ticket = (MyTicketVo) list.getItemAtPosition(1);
		assertEquals("2099-03-02", ticket.getTicketDate());
		clickRow(list, 1);
		Intent detailIntent = shadowOf(home).getNextStartedActivity();
		TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, detailIntent).setup().get();
		View root = detail.getWindow().getDecorView();
		// The detail fills in after an asynchronous load, so the test waits for the driver text
		// before reading any field.
		waitUntil(() -> text(root, R.id.driver_tv).length() > 0);
		assertEquals("京A·B1234", text(root, R.id.carNo_tv));
		assertEquals("王师傅", text(root, R.id.driver_tv));
		assertEquals("西单", text(root, R.id.startSite_tv));

		detail.findViewById(R.id.eticket_btn).performClick();
		Intent eticketIntent = shadowOf(detail).getNextStartedActivity();
		ElectronicTicketActivity eticket = Robolectric.buildActivity(ElectronicTicketActivity.class, eticketIntent).setup().get();
		View e = eticket.getWindow().getDecorView();
		assertEquals("京A·B1234", text(e, R.id.carNo_tv));
		assertEquals("2099-03-02", text(e, R.id.date_tv));
		assertEquals("国贸", text(e, R.id.endSiteName_tv));
		assertEquals("07:38", text(e, R.id.time_tv));
		// Compares the resource id that the e-ticket background was inflated from.
		assertEquals(R.drawable.mod_ticket_color_1,
				Shadows.shadowOf(eticket.findViewById(R.id.eticket_iv).getBackground()).getCreatedFromResId());

		footer(list).performClick();
		Intent overdueIntent = shadowOf(home).getNextStartedActivity();
		OverdueTicketActivity overdue = Robolectric.buildActivity(OverdueTicketActivity.class, overdueIntent).setup().get();
		ListView history = overdue.findViewById(R.id.list_view);
		// The history list also reserves position 0, so its only ticket is at position 1.
		waitUntil(() -> history.getAdapter().getCount() == 2);
		assertEquals("2020-03-02", ((MyTicketVo) history.getItemAtPosition(1)).getTicketDate());
	}

	@Test
	public void myTicketScreenAndLoggedOutTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.takebus_btn).performClick();
		// Lets the tab's fragment finish before the login button is read through reflection.
		idle();
		View loginButton = field(field(home, "takeBusFragment"), "login_btn");
		assertEquals(View.VISIBLE, loginButton.getVisibility());

		UserInfoVo user = login();
		server.issueTicket(user.getId(), 102, "2099-04-01", 1022, 1024);
		MyTicketActivity mine = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
		ListView list = mine.findViewById(R.id.list_view);
		// As on the tab, the count of 3 holds a single ticket, and its row is at position 1.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("王府井", text(row(list, 1), R.id.startSiteName_tv));
	}
}
