/*
 * Checks pure rules that need little screen setup. These are how BusSiteAdapter maps stop ids to
 * indexes, how UrlSelect picks a server from a saved list, the sliding login expiry stored under
 * "loginDate", the padding before day one in MyCalendar, and how PayResult splits a brace-wrapped
 * answer.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.valvozo.greenbus.base.pay.alipay.PayResult;
import com.valvozo.greenbus.base.utils.UrlSelect;
import com.valvozo.greenbus.base.widgets.calendar.CalendarVo;
import com.valvozo.greenbus.base.widgets.calendar.MyCalendar;
import com.valvozo.greenbus.module.buyticket.adapter.BusSiteAdapter;
import com.valvozo.greenbus.module.my.vo.LinetimeSiteVO;
import com.valvozo.greenbus.module.welcome.vo.UrlVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Rules the jobs rest on: stop indexes, ticket-server choice, login expiry, the calendar and Alipay's answer. */
public class RulesTest extends AppTestCase {

	/**
	 * Builds stops with ids 1..n in order, each with the given type; the adapter needs an Activity
	 * context, which is built but not set up.
	 */
	private static BusSiteAdapter sites(int... types) {
		List<LinetimeSiteVO> list = new ArrayList<LinetimeSiteVO>();
		for (int i = 0; i < types.length; i++) {
			LinetimeSiteVO site = new LinetimeSiteVO();
			site.setId(i + 1);
			site.setType(types[i]);
			list.add(site);
		}
		BusSiteAdapter adapter = new BusSiteAdapter(Robolectric.buildActivity(Activity.class).get());
		adapter.setData(list, 0, 0);
		return adapter;
	}

	/**
	 * Calls UpdateSites and then reads the two public index fields it sets.
	 */
	private static void assertIndexes(BusSiteAdapter adapter, long start, long end, int startIndex, int endIndex) {
		adapter.UpdateSites(start, end);
		assertEquals(startIndex, adapter.startSiteIndex);
		assertEquals(endIndex, adapter.endSiteIndex);
	}

	@Test
	public void stopIndexesFallBackToTheLineEnds() {
		// Types 1,1,1,2,2 with ids 1..5. Ids 0,0 give -1,-1. For ids 2,4 each id is found and
		// gives id-1. Start id 4 has type 2 and falls back to index 0. End id 3 has type 1 and
		// falls back to the last index, 4. Unknown ids 9,9 fall back to both ends.
		BusSiteAdapter adapter = sites(1, 1, 1, 2, 2);
		assertIndexes(adapter, 0, 0, -1, -1);
		assertIndexes(adapter, 2, 4, 1, 3);
		assertIndexes(adapter, 4, 5, 0, 4);
		assertIndexes(adapter, 2, 3, 1, 4);
		assertIndexes(adapter, 9, 9, 0, 4);
	}

	private static UrlVo url(int linetimeMin, String url) {
		UrlVo vo = new UrlVo();
		vo.setLinetimeMin(linetimeMin);
		vo.setUrl(url);
		return vo;
	}

	@Test
	public void ticketServerIsTheLargestMinimumNotAboveTheLine() {
		// With no saved list, the base URL from GreenBusConfig gets the suffix.
		assertEquals(GreenBusConfig.BASE.URL + "m?", UrlSelect.getUrl(app(), "m?", 5));
		// The list is saved out of order. The rule picks the largest minimum at or below the line:
		// 99 picks 0, 150 picks 100, and 200 picks 200 because the bound is inclusive.
		UrlSelect.saveUrlList(app(), List.of(url(100, "http://b/"), url(0, "http://a/"), url(200, "http://c/")));
		assertEquals("http://a/m?", UrlSelect.getUrl(app(), "m?", 99));
		assertEquals("http://b/m?", UrlSelect.getUrl(app(), "m?", 150));
		assertEquals("http://c/m?", UrlSelect.getUrl(app(), "m?", 200));
		UrlSelect.saveUrlList(app(), List.of(url(100, "http://b/")));
		assertEquals(GreenBusConfig.BASE.URL + "m?", UrlSelect.getUrl(app(), "m?", 99));
	}

	@Test
	public void loginExpiresAfterAWeek() {
		login();
		long sixDaysAgo = System.currentTimeMillis() - 6 * 86400000L;
		app().getSharedPreferences("userInfo", 0).edit().putLong("loginDate", sixDaysAgo).commit();
		// Six days is within the limit, and the check also moves loginDate forward, so the expiry
		// slides.
		assertFalse(app().CheckLoginTimeOut());
		assertTrue(app().getSharedPreferences("userInfo", 0).getLong("loginDate", 0) > sixDaysAgo);
		// 604800001 ms is one week plus 1 ms, and the extra second keeps the check past the limit
		// however long the test takes to run.
		app().getSharedPreferences("userInfo", 0).edit().putLong("loginDate", System.currentTimeMillis() - 604800001L - 1000).commit();
		assertTrue(app().CheckLoginTimeOut());
		// Timing out also clears the stored user.
		assertNull(app().getUserInfo());
	}

	@Test
	public void calendarPadsToTheFirstOfTheMonthAndIgnoresPaddingTaps() throws Exception {
		MyCalendar calendar = new MyCalendar(Robolectric.buildActivity(Activity.class).setup().get());
		// 2027-01-01 is a Friday: five blank cells, whatever day of January is given.
		assertEquals(5 + 31, calendar.setTheDay(null, new SimpleDateFormat("yyyy-MM-dd").parse("2027-01-16")));
		List<CalendarVo> tapped = new ArrayList<CalendarVo>();
		// The listener collects every tap so the test can count the taps that get through.
		calendar.setOnDaySelectListener((position, view, vo) -> tapped.add(vo));
		GridView grid = calendar.findViewById(R.id.gv_calendar);
		// Position 0 is a blank cell and is ignored; position 5 is the first day, January 1.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 5, 0);
		assertEquals(1, tapped.size());
		assertEquals("2027-01-01", tapped.get(0).getYYYYMMDD());
	}

	@Test
	public void alipayAnswerIsParsed() {
		// Each field is the text between its braces, and empty braces give "".
		PayResult paid = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"&success=\"true\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("out_trade_no=\"1\"&success=\"true\"", paid.getResult());
		assertEquals("", paid.getMemo());
		PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
		assertEquals("6001", cancelled.getResultStatus());
		assertEquals("用户中途取消", cancelled.getMemo());
	}
}
