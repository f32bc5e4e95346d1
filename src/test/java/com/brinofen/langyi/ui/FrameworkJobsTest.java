/*
 * Robolectric tests that drive real screens and check how server replies and errors reach the
 * user, plus the launcher's overflow menu. The balance activity and the dial tab fragment are both
 * driven through UICallback, so showsErrors can run the same error cases on either. Every check
 * that depends on background work polls with TestSupport.waitFor or waitForToast before it
 * asserts. The menu test takes each started activity from the launcher's shadow and builds that
 * screen with the intent it was given.
 */
package com.brinofen.langyi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.core.UICallback;
import com.brinofen.langyi.core.tools.ServerException;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.pay.MobileNetPayUI;
import com.brinofen.langyi.ui.pay.ToPayActivity;
import com.brinofen.langyi.ui.setting.BalanceUI;
import com.brinofen.langyi.ui.setting.SettingsAboutCCPUI;
import com.brinofen.langyi.ui.setting.SettingsAccountInfoUI;
import com.brinofen.langyi.ui.setting.SettingsNotificationUI;
import com.brinofen.rtmx.R;

@RunWith(RobolectricTestRunner.class)
public class FrameworkJobsTest {

	/**
	 * The rule wraps every test method, so each test starts from the state TestSupport.lifecycle()
	 * prepares.
	 */
	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	@Test
	public void resultsReachTheScreenOrShowTheirText() {
		// Signs up a fresh number so the screens below run as a signed-in user.
		TestSupport.signUp("13800007002");
		// A "000000" reply of the server reaches onUpdateUI of a screen ...
		BalanceUI balance = Robolectric.buildActivity(BalanceUI.class).setup().get();
		// The reply arrives asynchronously, so the summary of the "bill_main" row is polled;
		// String.valueOf turns a still-null summary into "null" instead of throwing.
		TestSupport.waitFor(() -> "0.00".equals(String.valueOf(
				balance.getIPreferenceScreen().getBasePreference("bill_main").getSummary())));
		showsErrors(balance);

		// ... and of a tab, a BaseFragment: the dial tab's advert (101040) shows its image.
		LauncherUI launcher = Robolectric.buildActivity(LauncherUI.class).setup().get();
		// The fragment is attached and its view created after setup returns, so both the lookup
		// and getView are polled; dialTab rescans the fragment list on each call.
		TestSupport.waitFor(() -> dialTab(launcher) != null && dialTab(launcher).getView() != null);
		DialTabUI dial = dialTab(launcher);
		// The advert image is set only once its reply has been handled, so the drawable is polled.
		TestSupport.waitFor(() -> ((ImageView) dial.findViewById(R.id.imageview)).getDrawable() != null);
		showsErrors(dial);
	}

	/** Another code shows its text: a mapped one, else the server's with the code. */
	private static void showsErrors(UICallback screen) {
		// This Document is built by hand and passed straight to onProcess, standing in for a reply
		// with a failing code.
		Document doc = new Document();
		doc.setRespCode("100005");
		doc.setRespDesc("请求格式错误");
		screen.onProcess(doc);
		// An unmapped code shows the description followed by the code in brackets, here
		// "请求格式错误[100005]".
		TestSupport.waitForToast("请求格式错误[100005]");
		// This Document has no description, so the expected text is read from the
		// errmsg_card_wrong resource rather than written out.
		Document card = new Document();
		card.setRespCode("112201");
		screen.onProcess(card);
		String mapped = RuntimeEnvironment.getApplication().getString(R.string.errmsg_card_wrong);
		TestSupport.waitForToast(mapped);
		// An error passed through onError shows only the exception's message, with neither code
		// attached.
		screen.onError("301000", new ServerException("账号不存在", "100001"));
		TestSupport.waitForToast("账号不存在");
	}

	@Test
	public void coreServiceToastShowsItsText() {
		// onShowToast is called directly on the activity; the toast must carry exactly the text
		// passed in.
		StartCASActivity start = Robolectric.buildActivity(StartCASActivity.class).setup().get();
		start.onShowToast("服务器正在维护");
		TestSupport.waitForToast("服务器正在维护");
	}

	/**
	 * Returns the first DialTabUI among the launcher's support fragments, or null while none is
	 * attached, which the waitFor above relies on.
	 */
	private static DialTabUI dialTab(LauncherUI launcher) {
		for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialTabUI) {
				return (DialTabUI) f;
			}
		}
		return null;
	}

	@Test
	public void overflowMenuRowsOpenTheirScreens() {
		LauncherUI launcher = TestSupport.signUpAndOpenLauncher("13800007001");
		// The more-actions view is assigned after setup, so it is polled before being clicked.
		TestSupport.waitFor(() -> launcher.mTopMoreActionView != null);
		// Index matches menu row and row 0 is skipped; screens has seven entries, so row 7 ("退出")
		// falls into the dialog branch.
		String[] titles = { null, "话费充值", "流量充值", "余额查询", launcher.getString(R.string.circle_info_setting), "设置",
				"关于", "退出" };
		Class<?>[] screens = { null, ToPayActivity.class, MobileNetPayUI.class, BalanceUI.class,
				SettingsAccountInfoUI.class, SettingsNotificationUI.class, SettingsAboutCCPUI.class };
		for (int row = 1; row < titles.length; row++) {
			// The menu is opened again for each row because the click at the end of the loop
			// dismisses it.
			launcher.mTopMoreActionView.performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			ListView list = (ListView) menu.getContentView();
			// The row view is built from the adapter, so its title can be checked without laying
			// out the list.
			View view = list.getAdapter().getView(row, null, list);
			assertEquals(titles[row], ((TextView) view.findViewById(R.id.title)).getText().toString());
			// Drains activities started earlier so the next read returns only the one this row's
			// click starts.
			while (shadowOf(launcher).getNextStartedActivity() != null) {
			}
			list.performItemClick(view, row, 0);
			assertFalse(menu.isShowing());
			if (row < screens.length) {
				Intent next = shadowOf(launcher).getNextStartedActivity();
				assertEquals(screens[row].getName(), next.getComponent().getClassName());
				// The target is set up with the exact intent the launcher sent, so its start with
				// those extras is exercised.
				Robolectric.buildActivity(screens[row].asSubclass(Activity.class), next).setup();
				TestSupport.waitFor(() -> true);
			} else {
				// The last row asks whether to log out or to exit.
				assertTrue(ShadowDialog.getLatestDialog().isShowing());
				assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.menu_logout) != null);
			}
		}
	}
}
