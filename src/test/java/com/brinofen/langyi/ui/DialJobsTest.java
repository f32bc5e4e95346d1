/*
 * Drives the launcher's dial tab and call screens under Robolectric, with accounts signed up
 * through TestSupport and contacts from PhoneProviders. The dial mode comes from boolean flags in
 * CCPPreferences, set before each dial; dial() types the number into the pad and clicks the call
 * button by its label. startCore runs the core service by hand to register the voice SDK, and the
 * call tests need that online device. Started activities are read back from the application's
 * shadow rather than launched, and each test ends with assertions on intents, adapter contents,
 * toasts or the local call log.
 */
package com.brinofen.langyi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.function.IntConsumer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinofen.langyi.PhoneProviders;
import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.core.ContactsCache;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.model.list.CallsListItem;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.service.HSCoreService;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.base.CCPPullToRefreshListView;
import com.brinofen.langyi.ui.base.InputPadView;
import com.brinofen.langyi.ui.contact.ContactDetailActivity;
import com.brinofen.langyi.ui.pay.ToPayActivity;
import com.brinofen.langyi.ui.plugin.webview.ui.tools.WebViewUI;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.voipcall.CallInActivity;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.rtmx.R;
import com.brinofen.standin.server.StandInServer;

/**
 * Issue 12: the main screen, dialling in each mode, the call log, dial-pad search, the ad banner
 * and VoIP calls, through the real screens with the server and SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class DialJobsTest {

	/**
	 * The application context, set again before each test.
	 */
	private Context app;

	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the core service the main screen started: it registers the SDK. */
	static Device startCore() {
		Intent service;
		// Discards the start intents of other services until HSCoreService's own start is reached.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !HSCoreService.class.getName().equals(service.getComponent().getClassName())) {
		}
		// Only create() runs, with no start command; registration is then awaited by polling the
		// helper's device until it reports ONLINE.
		Robolectric.buildService(HSCoreService.class, service).create();
		TestSupport.waitFor(() -> RLVoiceHelper.getInstance().getDevice() != null
				&& RLVoiceHelper.getInstance().getDevice().isOnline() == Device.State.ONLINE);
		return RLVoiceHelper.getInstance().getDevice();
	}

	private static DialTabUI dialTab(LauncherUI launcher) {
		// Unlike the contacts helper, this neither switches tabs nor waits, as the launcher starts
		// on page 0.
		return (DialTabUI) launcher.getTabView(0);
	}

	private static ListView list(DialTabUI dial) {
		return ((CCPPullToRefreshListView) dial.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static void dial(LauncherUI launcher, String number) {
		View tab = dialTab(launcher).getView();
		((InputPadView) tab.findViewById(R.id.dialpad_view)).getEditText().setText(number);
		// The call button is found by its label text, not by id.
		TestSupport.click(tab, launcher.getString(R.string.ccp_view_dial_call));
		TestSupport.waitFor(() -> true);
	}

	private Intent nextStarted() {
		// Takes the next recorded started activity from the application's shadow, or null once
		// none remain; the drain loops below depend on that null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void tabsSwipeAndOverflowMenu() {
		LauncherUI launcher = TestSupport.signUpAndOpenLauncher("13812000001");
		assertEquals(0, launcher.mCustomViewPager.getCurrentItem());
		// a swipe to the next page, then a tap on the contacts tab
		ViewPager pager = launcher.mCustomViewPager;
		long t = SystemClock.uptimeMillis();
		// Five x positions from 80% down to 10% of the width, 20 ms apart, make a leftward swipe
		// near the bottom edge.
		float[] xs = { 0.8f, 0.7f, 0.5f, 0.3f, 0.1f };
		for (int i = 0; i < xs.length; i++) {
			// The first event is a down, the last an up, and the ones between are moves.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, pager.getWidth() * xs[i],
					pager.getHeight() - 5, 0);
			pager.dispatchTouchEvent(e);
			e.recycle();
		}
		// Idling one second of fake time lets the page scroll settle before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, pager.getCurrentItem());
		((ViewGroup) launcher.mLauncherUITabView.getChildAt(0)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, pager.getCurrentItem());

		launcher.mTopMoreActionView.performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		((ListView) menu.getContentView()).performItemClick(null, 1, 1);
		assertEquals(ToPayActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void dialInEachMode() {
		TestSupport.signUp("13812000002");
		// The controller is kept so the launcher's lifecycle can be cycled later in this test.
		ActivityController<LauncherUI> controller = Robolectric.buildActivity(LauncherUI.class).setup();
		LauncherUI launcher = controller.get();
		// Call-back needs the SDK online, so the core service runs before the first dial.
		startCore();
		// call-back is the default mode: the cloud takes the call
		dial(launcher, "13912340002");
		TestSupport.waitForToast("回拨成功,请耐心等待");
		// A successful call-back leaves the pad empty.
		assertEquals("", ((InputPadView) dialTab(launcher).getView().findViewById(R.id.dialpad_view))
				.getEditText().getText().toString());
		// with auto-answer on, the cloud's ring is answered once (one hook-key press and release),
		// also after leaving the app and coming back
		CCPPreferences.getSharedPreferences().edit().putBoolean("settings_auto_acceptcall", true).commit();
		controller.pause().stop().restart().start().resume();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, app.getString(R.string.global_huibo_phone));
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())).count());
		// Empties the recorded started activities, so nextStarted below reads only what the next
		// dial starts.
		shadowOf(launcher).clearNextStartedActivities();

		// network call: off Wi-Fi the user confirms first, then the call screen dials
		CCPPreferences.getSharedPreferences().edit().putBoolean("settings_dial_mod_backcall", false)
				.putBoolean("settings_dial_mod_auto", true).commit();
		dial(launcher, "13912340002");
		// Confirms the prompt shown when the device is off Wi-Fi.
		TestSupport.ok();
		Intent call = nextStarted();
		assertEquals(CallInActivity.class.getName(), call.getComponent().getClassName());
		// The dialled number reaches the call screen under Device.CALLER.
		assertEquals("13912340002", call.getStringExtra(Device.CALLER));

		// direct: the phone's own dialler
		CCPPreferences.getSharedPreferences().edit().putBoolean("settings_dial_mod_auto", false)
				.putBoolean("settings_dial_mod_direct", true).commit();
		dial(launcher, "13912340002");
		Intent direct = nextStarted();
		assertEquals(Intent.ACTION_CALL, direct.getAction());
		assertEquals("tel:13912340002", direct.getDataString());
	}

	@Test
	public void callLogShowDeleteAddAndViewContact() {
		PhoneProviders.add(7, "李雷", "13700000007");
		LauncherUI launcher = TestSupport.signUpAndOpenLauncher("13812000003");
		SQLiteManager.getInstance().insertVoipCall("13700000007", "80010000007", 2, 30);
		SQLiteManager.getInstance().insertVoipCall("13600000006", "80010000006", 1, 12);
		// This broadcast makes the dial tab read its call log again.
		app.sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.ACTION_CALL_LOG_INIT"));
		DialTabUI dial = dialTab(launcher);
		ListView list = list(dial);
		TestSupport.waitFor(() -> dial.mAdapter.getCount() == 2);
		// The test does not assert the order of the two entries, so the stored contact's index is
		// found by number; the unknown one is 1 - known.
		int known = dial.mAdapter.getItem(0).getPhoneNum().equals("13700000007") ? 0 : 1;
		assertEquals("李雷", dial.mAdapter.getItem(known).getName());

		int headers = list.getHeaderViewsCount();
		// Calls the long-click listener directly, passing the list position shifted by the header
		// count and the unshifted position as the id.
		IntConsumer longClick = pos -> list.getOnItemLongClickListener().onItemLongClick(list, null, pos + headers, pos);
		longClick.accept(known);
		TestSupport.choose(launcher.getString(R.string.menu_item_view_contact));
		Intent view = nextStarted();
		assertEquals(ContactDetailActivity.class.getName(), view.getComponent().getClassName());
		// 7 is the raw contact id passed to PhoneProviders.add above.
		assertEquals(7L, view.getLongExtra("rawContactId", 0));

		longClick.accept(1 - known);
		TestSupport.choose(launcher.getString(R.string.menu_item_add_contact));
		// The unknown number goes into the system's insert-contact intent as its phone extra.
		assertEquals("13600000006", nextStarted().getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));

		// Kept from before the delete, so its absence from the adapter can be checked afterwards.
		CallsListItem unknown = dial.mAdapter.getItem(1 - known);
		longClick.accept(1 - known);
		TestSupport.choose(launcher.getString(R.string.menu_item_del_record));
		TestSupport.ok();
		assertEquals(1, dial.mAdapter.getCount());
		assertEquals(-1, dial.mAdapter.getPosition(unknown));
	}

	@Test
	public void dialPadSearchesPinyinAndNumbers() {
		PhoneProviders.add(8, "张三", "13500000008");
		PhoneProviders.add(9, "王五", "13400000009");
		LauncherUI launcher = TestSupport.signUpAndOpenLauncher("13812000004");
		// The search needs both contacts in the in-memory cache first.
		TestSupport.waitFor(() -> ContactsCache.getInstance().getContacts() != null
				&& ContactsCache.getInstance().getContacts().size() == 2);
		DialTabUI dial = dialTab(launcher);
		ListView list = list(dial);
		EditText digits = ((InputPadView) dial.getView().findViewById(R.id.dialpad_view)).getEditText();
		// initials, full pinyin, mixed, then a part of a number: the matched part is highlighted
		for (String[] c : new String[][] { { "97", "ZS" }, { "94264726", "ZhangSan" }, { "942647", "ZhangS" },
				{ "0009", "0009" } }) {
			// from the call log each time, so that the wait below sees this key's result
			digits.setText("");
			TestSupport.waitFor(() -> list.getAdapter() instanceof DialTabUI.CallLogApapter);
			digits.setText(c[0]);
			// The only key string starting with 0 is the number search, and it expects the contact
			// whose number contains 0009.
			boolean byNumber = c[0].startsWith("0");
			TestSupport.waitFor(() -> list.getAdapter() instanceof DialTabUI.ContactSeacherApapter
					&& list.getAdapter().getCount() == 1
					&& (byNumber ? "王五" : "张三").equals(((SimpleContact) list.getAdapter().getItem(0)).getName()));
			View row = list.getAdapter().getView(0, null, list);
			// A number search highlights inside the phone text view; the others highlight inside
			// the pinyin view.
			Spanned text = (Spanned) ((TextView) row.findViewById(byNumber ? R.id.tvPhone : R.id.tvPinyin)).getText();
			StringBuilder lit = new StringBuilder();
			// Concatenates the text under every ForegroundColorSpan in the order getSpans returns
			// them, so a split highlight such as Zhang plus S reads as one string.
			for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
				lit.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
			}
			assertEquals(c[1], lit.toString());
		}
		// no match: the new-contact and SMS offers
		digits.setText("11111");
		// No contact matches 11111, so the empty-result view must exist and be visible.
		TestSupport.waitFor(() -> dial.getView().findViewById(R.id.list_item_dial_search_nullview) != null
				&& dial.getView().findViewById(R.id.list_item_dial_search_nullview).getVisibility() == View.VISIBLE);
		// Clearing the pad must bring back the call log adapter.
		digits.setText("");
		TestSupport.waitFor(() -> list.getAdapter() instanceof DialTabUI.CallLogApapter);
	}

	@Test
	public void callLogReloadDuringASearchKeepsTheResults() {
		PhoneProviders.add(8, "张三", "13500000008");
		LauncherUI launcher = TestSupport.signUpAndOpenLauncher("13812000008");
		TestSupport.waitFor(() -> ContactsCache.getInstance().getContacts() != null
				&& ContactsCache.getInstance().getContacts().size() == 1);
		DialTabUI dial = dialTab(launcher);
		ListView list = list(dial);
		((InputPadView) dial.getView().findViewById(R.id.dialpad_view)).getEditText().setText("97");
		TestSupport.waitFor(() -> list.getAdapter() instanceof DialTabUI.ContactSeacherApapter
				&& list.getAdapter().getCount() == 1);
		// a call ends during the search: the call log is read again
		SQLiteManager.getInstance().insertVoipCall("13600000006", "80010000006", 1, 12);
		app.sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.ACTION_CALL_LOG_INIT"));
		// The reload counts as done once the call log adapter holds the new entry, even though the
		// list shows the search adapter.
		TestSupport.waitFor(() -> dial.mAdapter.getCount() == 1);
		// the results stay, and a tap opens the contact
		assertTrue(list.getAdapter() instanceof DialTabUI.ContactSeacherApapter);
		// Drains earlier started activities so the next read is the one the tap starts.
		while (nextStarted() != null) {
		}
		list.performItemClick(null, 0, 0);
		Intent view = nextStarted();
		assertEquals(ContactDetailActivity.class.getName(), view.getComponent().getClassName());
		// 8 is the raw contact id given to PhoneProviders.add above.
		assertEquals(8L, view.getLongExtra("rawContactId", 0));
	}

	@Test
	public void adBannerOpensItsPage() {
		LauncherUI launcher = TestSupport.signUpAndOpenLauncher("13812000005");
		ImageView ad = (ImageView) dialTab(launcher).getView().findViewById(R.id.imageview);
		// Both visibility and a drawable are required, so a visible but empty banner fails.
		TestSupport.waitFor(() -> ad.getVisibility() == View.VISIBLE && ad.getDrawable() != null);
		ad.performClick();
		Intent page = nextStarted();
		assertEquals(WebViewUI.class.getName(), page.getComponent().getClassName());
		// Only the ending of the page URL is checked.
		assertTrue(page.getStringExtra("rawUrl").endsWith("/advert"));
	}

	@Test
	public void incomingVoipCallAnswerHangUpAndReject() throws Exception {
		TestSupport.signUpAndOpenLauncher("13812000006");
		Device device = startCore();
		// The first round answers and then hangs up, the second rejects; each must reach the
		// released state and close the screen.
		for (boolean answer : new boolean[] { true, false }) {
			device.incomingCall(app, "80019999999", Device.CallType.VOICE);
			Intent ring = nextStarted();
			assertEquals(CallInActivity.class.getName(), ring.getComponent().getClassName());
			// The ring intent is replayed into a real CallInActivity.
			CallInActivity screen = Robolectric.buildActivity(CallInActivity.class, ring).setup().get();
			TextView state = (TextView) screen.findViewById(R.id.callin_state_tv);
			assertEquals(screen.getString(R.string.callin_incoming), state.getText().toString());
			if (answer) {
				screen.findViewById(R.id.callin_answer_btn).performClick();
				TestSupport.waitFor(() -> screen.getString(R.string.callin_talking).equals(state.getText().toString()));
				assertEquals(View.VISIBLE, screen.findViewById(R.id.callin_hangup_btn).getVisibility());
				screen.findViewById(R.id.callin_hangup_btn).performClick();
			} else {
				screen.findViewById(R.id.callin_reject_btn).performClick();
			}
			TestSupport.waitFor(() -> screen.getString(R.string.callin_released).equals(state.getText().toString()));
			// the screen closes a moment later
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Checked after one second of fake time has been idled.
			assertTrue(screen.isFinishing());
		}
		List<CallsListItem> log = SQLiteManager.getInstance().getVoipCallsLog(0, false);
		// Both calls, the answered one and the rejected one, must be in the log.
		assertEquals(2, log.size());
		// newest first: the rejected call is missed, the answered one incoming
		assertEquals(3, log.get(0).getCallType());
		assertEquals(1, log.get(1).getCallType());
	}

	@Test
	public void failedCallBackFallsBackAndRegistersTheSdkAgain() {
		LauncherUI launcher = TestSupport.signUpAndOpenLauncher("13812000007");
		// Opening the launcher alone leaves no device before the core service runs.
		assertNull(RLVoiceHelper.getInstance().getDevice());
		// without an online SDK the call-back fails at once and the app server's call-back is asked
		dial(launcher, "13912340007");
		TestSupport.waitFor(() -> RLVoiceHelper.getInstance().getDevice() != null
				&& RLVoiceHelper.getInstance().getDevice().isOnline() == Device.State.ONLINE);
		assertEquals("回拨失败,调用备用回拨方式", ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1:" + StandInServer.getPort(), CCPPreferences.getSharedPreferences().getString("rest_ip", null));
		// the next call-back goes through the SDK again
		dial(launcher, "13912340007");
		TestSupport.waitForToast("回拨成功,请耐心等待");
	}
}
