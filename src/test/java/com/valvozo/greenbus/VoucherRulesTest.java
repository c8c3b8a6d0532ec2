/*
 * Checks the voucher rules at two points: paying in BuyTicketActivity, through
 * BuyTicketActivityTest's helpers, and marking vouchers in MyWalletActivity, through reflection on
 * its private checkUser. Each voucher is worth 3, and its rule, minimum total and date range are
 * set relative to today. A voucher that passes lets payment go ahead, which under the test ends in
 * the cancelled-payment toast; a voucher that fails shows REFUSED.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvozo.greenbus.module.buyticket.ui.BuyTicketActivity;
import com.valvozo.greenbus.module.my.ui.MyWalletActivity;
import com.valvozo.greenbus.module.my.vo.MyWalletVo;

import java.lang.reflect.Method;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The voucher rules of BuyTicketActivity.pay and MyWalletActivity.checkUser. */
public class VoucherRulesTest extends AppTestCase {

	private static final String REFUSED = "不满足使用该代金券的条件！";

	/**
	 * The dates are today plus the given offsets, written as yyyy-MM-dd by LocalDate.toString.
	 */
	private static MyWalletVo voucher(int useDateRule, double useBaseJine, int startDay, int endDay) {
		MyWalletVo vo = new MyWalletVo();
		vo.setJine(3);
		vo.setUseDateRule(useDateRule);
		vo.setUseBaseJine(useBaseJine);
		vo.setStartTime(LocalDate.now().plusDays(startDay).toString());
		vo.setEndTime(LocalDate.now().plusDays(endDay).toString());
		return vo;
	}

	/** The toast of paying one day (8.0) of a line leaving at that time with the voucher. */
	private static String pay(String ticketStartTime, MyWalletVo vo) {
		// Opens the buy screen for a line leaving at that time, moves to next month and taps the
		// first day, so the total is 8.0.
		BuyTicketActivity buy = BuyTicketActivityTest.open(ticketStartTime);
		BuyTicketActivityTest.nextMonth(buy);
		BuyTicketActivityTest.tapDay(buy, true, 0);
		buy.findViewById(R.id.my_vouchers).performClick();
		Intent request = shadowOf(buy).getNextStartedActivityForResult().intent;
		// Hands the voucher back as the wallet's result, under result code 1.
		shadowOf(buy).receiveResult(request, 1, new Intent().putExtra("MyWalletVo", vo));
		// Clears old toasts, so the wait stops at the toast from this payment.
		ShadowToast.reset();
		buy.findViewById(R.id.alipay).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void payChecksTimeOfDayTotalAndDates() {
		login();
		// Rule 1 passes at 07:38 and fails at 18:10. Rule 2 with a minimum of 8 and dates ending
		// today passes at 18:10 but fails at 07:38. Rule 3 fails when its minimum of 10 is above
		// 8.0 or when its dates ended yesterday.
		assertEquals("您已取消支付", pay("07:38", voucher(1, 0, 0, 10)));
		assertEquals(REFUSED, pay("18:10", voucher(1, 0, 0, 10)));
		assertEquals("您已取消支付", pay("18:10", voucher(2, 8, -5, 0)));
		assertEquals(REFUSED, pay("07:38", voucher(2, 0, 0, 10)));
		assertEquals(REFUSED, pay("07:38", voucher(3, 10, 0, 10)));
		assertEquals(REFUSED, pay("07:38", voucher(3, 0, -10, -1)));
	}

	@Test
	public void walletMarksUnusableVouchers() throws Exception {
		login();
		// The wallet is opened in choose mode with a total of 8.0 and an 18:10 departure.
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, new Intent().putExtra("flag", true)
				.putExtra("price_num", 8.0).putExtra("ticketStartTime", "18:10")).setup().get();
		Method checkUser = MyWalletActivity.class.getDeclaredMethod("checkUser", MyWalletVo.class);
		checkUser.setAccessible(true);
		// isUsed true means checkUser marked the voucher unusable. Rule 2 with minimum 8 is
		// usable, and so is rule 3 started three days ago. Rule 1 at 18:10, rule 3 with minimum
		// 8.5, and rule 3 starting tomorrow are all unusable.
		assertFalse(((MyWalletVo) checkUser.invoke(wallet, voucher(2, 8, 0, 0))).isUsed());
		assertTrue(((MyWalletVo) checkUser.invoke(wallet, voucher(1, 0, 0, 10))).isUsed());
		assertTrue(((MyWalletVo) checkUser.invoke(wallet, voucher(3, 8.5, 0, 10))).isUsed());
		assertTrue(((MyWalletVo) checkUser.invoke(wallet, voucher(3, 0, 1, 10))).isUsed());
		assertFalse(((MyWalletVo) checkUser.invoke(wallet, voucher(3, 0, -3, 10))).isUsed());
	}
}
