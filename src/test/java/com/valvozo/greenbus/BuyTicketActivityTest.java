/*
 * Robolectric tests of the ticket purchase screen against the local test server. Each test logs in
 * a fresh user, opens BuyTicketActivity for run 101 at 8.0 per ticket, and moves the calendar to
 * the next month, where every day lies in the future. It then taps days by their sellable state
 * and checks the count and price shown, the payment toasts, and the tickets the server records.
 * Payment outcomes are driven by the static PayTask paid switch and by the WeChat result activity.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.valvozo.greenbus.base.utils.UrlSelect;
import com.valvozo.greenbus.base.widgets.calendar.CalendarVo;
import com.valvozo.greenbus.module.buyticket.ui.BuyTicketActivity;
import com.valvozo.greenbus.module.home.HomeActivity;
import com.valvozo.greenbus.module.my.vo.MyWalletVo;
import com.valvozo.greenbus.module.user.vo.UserInfoVo;
import com.valvozo.greenbus.module.welcome.vo.UrlVo;
import com.valvozo.greenbus.wxapi.WXPayEntryActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BuyTicketActivityTest extends AppTestCase {

	static BuyTicketActivity open(String ticketStartTime) {
		BuyTicketActivity buy = Robolectric.buildActivity(BuyTicketActivity.class, new Intent().putExtra("linetimeId", 101L)
				.putExtra("price", 8.0).putExtra("startSiteId", 1012L).putExtra("endSiteId", 1015L)
				.putExtra("ticketStartTime", ticketStartTime)).setup().get();
		// The calendar is loaded once the month label reaches its yyyy-MM form, for example
		// "2026-11", which has 7 characters.
		waitUntil(() -> text(buy, R.id.tv_year).length() == 7);
		return buy;
	}

	/** Moves the calendar a month on, where every day is ahead. */
	static void nextMonth(BuyTicketActivity buy) {
		String month = text(buy, R.id.tv_year);
		buy.findViewById(R.id.tv_next).performClick();
		// Waits for the label to differ from the one read before the click, because the new month
		// is drawn asynchronously.
		waitUntil(() -> !month.equals(text(buy, R.id.tv_year)));
	}

	/** Taps the calendar cell of the n-th day of the month that matches. */
	static void tapDay(BuyTicketActivity buy, boolean sellable, int n) {
		GridView grid = buy.findViewById(R.id.gv_calendar);
		for (int position = 0; position < grid.getAdapter().getCount(); position++) {
			CalendarVo day = (CalendarVo) grid.getAdapter().getItem(position);
			// Padding cells before the first weekday have no full yyyy-MM-dd date and are skipped.
			// A day counts as sellable only if it has a run and seats left. The n-- runs only when
			// the earlier tests pass, so only matching cells use up n: n = 1 skips the first match
			// and taps the second.
			if (day.getYYYYMMDD().length() == 10 && (day.getLinetimeId() > 0 && day.getNums() > 0) == sellable && n-- == 0) {
				grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
				return;
			}
		}
		throw new AssertionError("no such day");
	}

	private static void pay(BuyTicketActivity buy, int button, String toast) {
		// Clearing old toasts first keeps a toast from an earlier step from satisfying the wait.
		ShadowToast.reset();
		buy.findViewById(button).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int tickets(long userId) {
		int count = 0;
		for (JSONObject ticket : server.tickets) {
			// Counts every ticket the server has issued to this user, across all runs.
			count += ticket.getLongValue("userId") == userId ? 1 : 0;
		}
		return count;
	}

	@Test
	public void buyDaysAndPay() {
		UserInfoVo user = login();
		BuyTicketActivity buy = open("07:38");
		// Paying before choosing a day must only warn, without reaching the server.
		pay(buy, R.id.alipay, "未选择购票日期！");
		nextMonth(buy);
		tapDay(buy, true, 0);
		tapDay(buy, true, 1);
		assertEquals("2", text(buy, R.id.select_num_tv));
		// Two days at 8.0 each give 16.0, both as the selected price and as the amount due.
		assertEquals("16.0", text(buy, R.id.select_price));
		assertEquals("16.0", text(buy, R.id.need_pay_tv));

		// With PayTask not set to paid, Alipay reports a cancelled payment and books nothing.
		pay(buy, R.id.alipay, "您已取消支付");
		buy.findViewById(R.id.weixinpay).performClick();
		Intent[] wx = new Intent[1];
		waitUntil(() -> (wx[0] = shadowOf(buy).getNextStartedActivity()) != null);
		assertEquals(WXPayEntryActivity.class.getName(), wx[0].getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, wx[0]).setup();
		waitUntil(() -> "交易失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, tickets(user.getId()));
		app().sendBroadcast(new Intent(BuyTicketActivity.WEIXIN_SUCCESS));
		idle();
		// A WeChat success broadcast that arrives after the failure must not move on to Home or
		// replace the failure toast.
		assertNull(shadowOf(buy).getNextStartedActivity());
		assertEquals("交易失败", ShadowToast.getTextOfLatestToast());

		PayTask.setPaid(true);
		try {
			buy.findViewById(R.id.alipay).performClick();
			waitUntil(() -> tickets(user.getId()) == 2);
		} finally {
			// Reset in finally so a failed assertion cannot leave later tests paying
			// automatically.
			PayTask.setPaid(false);
		}
		Intent home = shadowOf(buy).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Tab 2 is the take-bus tab; the running Home must select its button when it receives this
		// intent.
		assertEquals(2, home.getIntExtra("tab", 0));
		assertTrue(buy.isFinishing());
		ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class).setup();
		running.newIntent(home);
		idle();
		assertTrue(running.get().findViewById(R.id.takebus_btn).isSelected());
	}

	@Test
	public void voucherCoveringTheWholeAmountStillBooksTheOrder() {
		UserInfoVo user = login();
		MyWalletVo full = null;
		JSONArray vouchers = call("myVouchers", "userId=" + user.getId() + "&useType=1").getJSONArray("data");
		for (int i = 0; i < vouchers.size(); i++) {
			// Picks a voucher worth exactly the 8.0 fare; if none exists, full stays null.
			if (vouchers.getJSONObject(i).getDoubleValue("jine") == 8) {
				full = vouchers.getObject(i, MyWalletVo.class);
			}
		}
		BuyTicketActivity buy = open("18:10");
		nextMonth(buy);
		tapDay(buy, true, 0);
		buy.findViewById(R.id.my_vouchers).performClick();
		Intent request = shadowOf(buy).getNextStartedActivityForResult().intent;
		shadowOf(buy).receiveResult(request, 1, new Intent().putExtra("MyWalletVo", full));
		// A voucher covering the whole fare brings the amount due to 0.0, yet paying must still
		// create exactly one ticket.
		assertEquals("0.0", text(buy, R.id.need_pay_tv));
		buy.findViewById(R.id.alipay).performClick();
		waitUntil(() -> tickets(user.getId()) == 1);
		assertEquals(HomeActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void calendarSelectsOnlySellableDays() {
		login();
		BuyTicketActivity buy = open("07:38");
		nextMonth(buy);
		List<CalendarVo> days = field(buy, "list");
		GridView grid = buy.findViewById(R.id.gv_calendar);
		CalendarVo first = days.get(0);
		// Turns Monday..Sunday (1..7) into 1..6 and 0, the number of blank cells in a Sunday-first
		// grid. For example, a month starting on Wednesday gets 3 blanks.
		int weekday = java.time.LocalDate.parse(first.getYYYYMMDD()).getDayOfWeek().getValue() % 7;
		assertEquals(weekday + days.size(), grid.getAdapter().getCount());
		tapDay(buy, false, 0);
		assertEquals("0", text(buy, R.id.select_num_tv));
		tapDay(buy, true, 0);
		// Tapping the same sellable day twice deselects it, so the count returns to 0.
		tapDay(buy, true, 0);
		assertEquals("0", text(buy, R.id.select_num_tv));
		// Index 2 picks the third sellable day, a different one, giving 1 ticket at 8.0.
		tapDay(buy, true, 2);
		assertEquals("1", text(buy, R.id.select_num_tv));
		assertEquals("8.0", text(buy, R.id.need_pay_tv));
	}

	@Test
	public void monthStepsAcrossTheYearsEnd() {
		login();
		BuyTicketActivity buy = open("07:38");
		TextView year = buy.findViewById(R.id.tv_year);
		// The next and previous steps start from the label's text, so setting it directly tests
		// the December-to-January rollover.
		year.setText("2026-11");
		nextMonth(buy);
		assertEquals("2026-12", year.getText().toString());
		nextMonth(buy);
		assertEquals("2027-01", year.getText().toString());
		buy.findViewById(R.id.tv_pre).performClick();
		waitUntil(() -> "2026-12".equals(year.getText().toString()));
	}

	@Test
	public void failedRequestShowsTheNetworkToast() {
		login();
		UrlVo broken = new UrlVo();
		broken.setUrl(server.url() + "missing/");
		// Points the saved server list at a path the test server does not serve, so the first
		// request fails.
		UrlSelect.saveUrlList(app(), List.of(broken));
		Robolectric.buildActivity(BuyTicketActivity.class, new Intent().putExtra("linetimeId", 101L)).setup();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		// A failed request shows the network toast but must not log the user out.
		assertNotEquals(null, app().getUserInfo());
	}
}
