/*
 * Drives the wallet screens against the test server. The first test browses the vouchers and then
 * the expired ones. The second test opens the wallet from the ticket purchase to pick a voucher
 * and checks how that choice, or a cancel, changes the amount due.
 */
package com.valvozo.greenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.greenbus.module.buyticket.ui.BuyTicketActivity;
import com.valvozo.greenbus.module.my.ui.MyOverdueWalletActivity;
import com.valvozo.greenbus.module.my.ui.MyWalletActivity;
import com.valvozo.greenbus.module.my.vo.MyWalletVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class WalletTest extends AppTestCase {

	/**
	 * The list's adapter is a HeaderViewListAdapter, so position counts header rows the same way
	 * the ListView does.
	 */
	private static String status(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.status_tv)).getText().toString();
	}

	@Test
	public void walletAndExpiredVouchers() {
		login();
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		ListView list = wallet.findViewById(R.id.list_view);
		// The count of five includes header and footer rows. The wait lets the voucher list load
		// before any row is read.
		waitUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("未使用", status(list, 1));
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// Clicking the row at the last adapter position should start the expired-vouchers screen,
		// whose intent is then read back from the shadow.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		Intent expired = shadowOf(wallet).getNextStartedActivity();
		MyOverdueWalletActivity overdue = Robolectric.buildActivity(MyOverdueWalletActivity.class, expired).setup().get();
		ListView old = overdue.findViewById(R.id.list_view);
		waitUntil(() -> old.getAdapter().getCount() == 2);
		// Position 1 is the first voucher after the header row, and its getJine() must be 3.0.
		assertEquals(3.0, ((MyWalletVo) old.getItemAtPosition(1)).getJine(), 0);
	}

	@Test
	public void voucherChosenForABuyLowersTheAmountDue() {
		login();
		// These helpers pick two days of next month, so the amount due before any voucher is 16.0,
		// as the last check confirms.
		BuyTicketActivity buy = BuyTicketActivityTest.open("07:38");
		BuyTicketActivityTest.nextMonth(buy);
		BuyTicketActivityTest.tapDay(buy, true, 0);
		BuyTicketActivityTest.tapDay(buy, true, 1);
		buy.findViewById(R.id.my_vouchers).performClick();
		ShadowActivity.IntentForResult request = shadowOf(buy).getNextStartedActivityForResult();
		// A true flag opens the wallet as a voucher picker. In that mode, rows show 可用 or 不可用
		// instead of the 未使用 seen in the first test.
		assertTrue(request.intent.getBooleanExtra("flag", false));

		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, request.intent).setup().get();
		ListView list = wallet.findViewById(R.id.list_view);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("可用", status(list, 1));
		assertEquals("不可用", status(list, 2));
		assertEquals("不可用", status(list, 3));
		// Tapping a row marked 不可用 must keep the wallet open. Only the usable row finishes it with
		// a result.
		clickRow(list, 2);
		assertFalse(wallet.isFinishing());
		clickRow(list, 1);
		assertTrue(wallet.isFinishing());
		// The wallet was built apart from the buying screen, so its result code and intent are
		// handed to that screen by hand.
		shadowOf(buy).receiveResult(request.intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
		// Worked example: the 5.0 voucher takes the 16.0 due down to 11.0.
		assertEquals("5.0", text(buy, R.id.use_vouchers_tv));
		assertEquals("11.0", text(buy, R.id.need_pay_tv));

		// A fresh picker that is cancelled returns no intent. The amount due then goes back to the
		// full 16.0, which drops the voucher chosen before.
		MyWalletActivity none = Robolectric.buildActivity(MyWalletActivity.class, request.intent).setup().get();
		none.findViewById(R.id.btn_cancel).performClick();
		shadowOf(buy).receiveResult(request.intent, shadowOf(none).getResultCode(), null);
		assertEquals("16.0", text(buy, R.id.need_pay_tv));
	}
}
