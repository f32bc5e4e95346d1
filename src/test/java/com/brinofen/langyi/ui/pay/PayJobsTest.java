/*
 * Drives the pay and billing screens under Robolectric, signing up a fresh number in each test and
 * checking what each screen shows, enables, starts or toasts. Server answers come from
 * StandInServer, which a test seeds before it opens a screen, and PayTask's result is switched on
 * for the one Alipay success case. A screen started by a click is read back from the shadow's next
 * started intent and then opened with that intent, so each step sees the extras the previous
 * screen put there. The type helper writes into the EditText nested in a form row.
 */
package com.brinofen.langyi.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.ui.setting.BalanceUI;
import com.brinofen.langyi.ui.setting.BillInfoUI;
import com.brinofen.langyi.ui.setting.ReChargeHistoryUI;
import com.brinofen.rtmx.R;
import com.brinofen.standin.server.StandInServer;

import me.maxwin.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	/**
	 * The lifecycle rule from TestSupport runs around every test in the class.
	 */
	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	/**
	 * The id names the form row, not the field; R.id.edittext is then looked up inside that row.
	 */
	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id).findViewById(R.id.edittext)).setText(text);
	}

	@Test
	public void rechargeByCardPassword() {
		TestSupport.signUp("13817000001");
		ReChargeUI ui = TestSupport.open(ReChargeUI.class, null);
		assertEquals("13817000001", ((TextView) ui.findViewById(R.id.tv_charge_phonenum)).getText().toString());
		View button = ui.findViewById(R.id.next_btn);
		// Spaces alone must leave the button disabled, while nine digits enable it.
		type(ui.getWindow().getDecorView(), R.id.et_charge_kami, "  ");
		assertFalse(button.isEnabled());
		type(ui.getWindow().getDecorView(), R.id.et_charge_kami, "123456789");
		assertTrue(button.isEnabled());
		button.performClick();
		// The stand-in knows no card, so the recharge is refused and the screen says so.
		TestSupport.waitForToast("卡密错误!");
	}

	@Test
	public void choosePackageAndPayEachWayEndsUnpaid() {
		TestSupport.signUp("13817000002");
		ToPayActivity pay = TestSupport.open(ToPayActivity.class, null);
		ListView list = (ListView) pay.findViewById(R.id.listview);
		// The package list is filled after the screen opens, so the test waits for all five rows
		// before any click.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// Row 0 leads to the card-password recharge screen rather than to a payment choice.
		list.performItemClick(null, 0, 0);
		assertEquals(ReChargeUI.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		// Row 2 is the package priced at 30, and its intent is handed to ChoosePayTypeActivity
		// below.
		list.performItemClick(null, 2, 2);
		Intent next = shadowOf(pay).getNextStartedActivity();
		ChoosePayTypeActivity choose = TestSupport.open(ChoosePayTypeActivity.class, next);
		assertEquals("您需要支付 30元", ((TextView) choose.findViewById(R.id.amount_tv)).getText().toString());
		assertEquals(View.VISIBLE, choose.findViewById(R.id.ll_cardpay).getVisibility());

		choose.findViewById(R.id.ll_alipay).performClick();
		TestSupport.waitForToast("支付失败");
		// With the paid flag on, the same click ends in the success toast; the flag is set back to
		// false so the later steps see the default failure.
		PayTask.setPaidForTest(true);
		choose.findViewById(R.id.ll_alipay).performClick();
		TestSupport.waitForToast("支付成功");
		PayTask.setPaidForTest(false);

		// The bank plugin is another app that is not installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		choose.findViewById(R.id.ll_bankpay).performClick();
		TestSupport.waitForToast(choose.getString(R.string.upomp_plugin_missing));

		// The second card row starts MobileCardPayUI with cardtype "1" and the chosen packageId
		// "2".
		choose.findViewById(R.id.ll_cardpay2).performClick();
		Intent card = shadowOf(choose).getNextStartedActivity();
		assertEquals("1", card.getStringExtra("cardtype"));
		assertEquals("2", card.getStringExtra("packageId"));
		MobileCardPayUI cardUi = TestSupport.open(MobileCardPayUI.class, card);
		View form = cardUi.getWindow().getDecorView(), button = cardUi.findViewById(R.id.next_btn);
		type(form, R.id.et_charge_card, "1111222233334444");
		// The card number alone leaves the button disabled; both fields are needed.
		assertFalse(button.isEnabled());
		type(form, R.id.et_charge_kami, "555566667777");
		assertTrue(button.isEnabled());
		button.performClick();
		TestSupport.waitForToast("卡密错误!");
	}

	@Test
	public void mobileDataRecharge() {
		TestSupport.signUp("13817000003");
		MobileNetPayUI ui = TestSupport.open(MobileNetPayUI.class, null);
		assertEquals("13817000003", ((TextView) ui.findViewById(R.id.tv_charge_phonenum)).getText().toString());
		View button = ui.findViewById(R.id.next_btn);
		// Unlike ReChargeUI, this button starts disabled before any typing, and four digits are
		// enough for the click to reach the server.
		assertFalse(button.isEnabled());
		type(ui.getWindow().getDecorView(), R.id.et_charge_kami, "8888");
		button.performClick();
		TestSupport.waitForToast("卡密错误!");
	}

	@Test
	public void balance() {
		TestSupport.signUp("13817000004");
		// One charge of 30 makes the main balance summary "30.00", while the other two rows stay
		// at zero.
		StandInServer.addCharge("13817000004", 30, "1");
		BalanceUI balance = TestSupport.open(BalanceUI.class, null);
		// The summaries are filled once the server answers, so the test waits on the first one
		// before it reads the others.
		TestSupport.waitFor(() -> "30.00".equals(String.valueOf(
				balance.getIPreferenceScreen().getBasePreference("bill_main").getSummary())));
		assertEquals("0.00", String.valueOf(balance.getIPreferenceScreen().getBasePreference("bill_letter").getSummary()));
		assertEquals("0", String.valueOf(balance.getIPreferenceScreen().getBasePreference("bill_days").getSummary()));
	}

	@Test
	public void billsForADateRangeArePaged() throws Exception {
		TestSupport.signUp("13817000006");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// The two bills are two years apart: the later one falls in the range picked below, and
		// the earlier one lies before it.
		StandInServer.addBill("13817000006", day.parse("2025-06-01").getTime(), "13900000001", 65, 0.6);
		StandInServer.addBill("13817000006", day.parse("2023-06-01").getTime(), "13900000002", 10, 0.1);
		BalanceUI balance = TestSupport.open(BalanceUI.class, null);
		ListView rows = (ListView) balance.findViewById(android.R.id.list);
		// Position 3 of the balance list opens the bill history.
		rows.performItemClick(null, 3, 3);
		Intent next = shadowOf(balance).getNextStartedActivity();
		assertEquals(BillInfoUI.class.getName(), next.getComponent().getClassName());

		BillInfoUI bills = TestSupport.open(BillInfoUI.class, next);
		// A query with no range picked gives a toast that asks for one.
		bills.findViewById(R.id.bu_chaxun).performClick();
		TestSupport.waitForToast("请先选择查询的时间范围");
		// The start year is set to the year of the first bill and the end year to one below it, so
		// the end precedes the start and the query is refused.
		pick(bills, R.id.re_start, 2025);
		pick(bills, R.id.re_end, 2024);
		bills.findViewById(R.id.bu_chaxun).performClick();
		TestSupport.waitForToast("结束时间必须大于开始时间");
		// The end year is moved past the start year, so the range holds only the first bill; month
		// and day stay as the picker had them.
		pick(bills, R.id.re_end, 2026);
		bills.findViewById(R.id.bu_chaxun).performClick();
		// Of the two bills only the one of 2025 is in the range; the next page comes back empty.
		XListView list = (XListView) bills.findViewById(R.id.xListView);
		// There are three rows: a leading row at index 0, the single bill at 1 and the load-more
		// row at 2.
		TestSupport.waitFor(() -> list.getCount() == 3);
		View bill = list.getAdapter().getView(1, null, list);
		assertEquals("13900000001", ((TextView) bill.findViewById(R.id.tv_callee)).getText().toString());
		assertEquals("65", ((TextView) bill.findViewById(R.id.tv_duration)).getText().toString());
		assertEquals("0.60", ((TextView) bill.findViewById(R.id.tv_cost)).getText().toString());
		TextView more = TestSupport.find(list.getAdapter().getView(2, null, list), TextView.class);
		// The footer text switches to a loading label and goes back once the next page has
		// arrived.
		more.performClick();
		assertEquals("正在加载...", more.getText().toString());
		TestSupport.waitFor(() -> "查看更多".equals(more.getText().toString()));
		// The latest toast is still the earlier range error, so the empty page adds no toast and
		// the row count stays at 3.
		assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getCount());
	}

	/** Opens the date-time picker of the row, sets the date's year and confirms. */
	private static void pick(BillInfoUI ui, int row, int year) {
		// Clicking the row opens an AlertDialog that holds a DatePicker; only the year changes.
		ui.findViewById(row).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = TestSupport.find(dialog.getWindow().getDecorView(), DatePicker.class);
		picker.updateDate(year, picker.getMonth(), picker.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the dialog to close keeps the next pick from taking this dialog as the
		// latest one.
		TestSupport.waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void rechargeHistoryIsPaged() {
		TestSupport.signUp("13817000005");
		// There are twelve charges, of 10 up to 21; only the first has type "0" and all the others
		// have "1".
		for (int i = 0; i < 12; i++) {
			StandInServer.addCharge("13817000005", 10 + i, i == 0 ? "0" : "1");
		}
		ReChargeHistoryUI ui = TestSupport.open(ReChargeHistoryUI.class, null);
		XListView list = (XListView) ui.findViewById(R.id.xListView);
		// A page holds ten charges, so the count is a leading row, ten charges and the load-more
		// row.
		TestSupport.waitFor(() -> list.getCount() == 2 + 10);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("10.00", ((TextView) first.findViewById(R.id.tv_money)).getText().toString());
		// Type "0" shows the first label, and type "1" at index 2 shows the second.
		assertEquals("计时", ((TextView) first.findViewById(R.id.tv_type)).getText().toString());
		assertEquals("包月", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_type)).getText().toString());
		// Index 11 is the load-more row; after it is clicked the count is 2 + 12, and index 12
		// holds the last charge, 10 + 11 = 21.00.
		TestSupport.find(list.getAdapter().getView(11, null, list), TextView.class).performClick();
		TestSupport.waitFor(() -> list.getCount() == 2 + 12);
		assertEquals("21.00", ((TextView) list.getAdapter().getView(12, null, list).findViewById(R.id.tv_money)).getText().toString());
	}
}
