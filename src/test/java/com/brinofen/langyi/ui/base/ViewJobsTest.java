/*
 * Every test runs against the five contacts setUp inserts through PhoneProviders; launcher()
 * reloads the contacts cache, signs up and waits until all five are cached before a tab is
 * inspected. Pad keys are found by walking the pad's view tree for a button label, letter-bar
 * touches are turned into y positions over 28 equal slots, and search highlights are read back as
 * start-end pairs of ForegroundColorSpan. After each simulated input the main looper is idled so
 * posted UI work runs before the assertions.
 */
package com.brinofen.langyi.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.PhoneProviders;
import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.core.ContactsCache;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.ui.ContactUI;
import com.brinofen.langyi.ui.DialTabUI;
import com.brinofen.langyi.ui.LauncherUI;
import com.brinofen.langyi.ui.base.preference.CheckBoxPreference;
import com.brinofen.langyi.ui.base.preference.IPreferenceScreen;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.setting.SettingsNotificationUI;
import com.brinofen.rtmx.R;

/**
 * The dial pad, the contact list's letter bar and a checkbox row, in the screens that hold them.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {

	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	@Before
	public void setUp() throws Exception {
		// 110 has a digit name, so the letter bar sorts it under # rather than a letter.
		PhoneProviders.add(1, "阿明", "13600000001");
		PhoneProviders.add(2, "白云", "13600000002");
		PhoneProviders.add(3, "张三", "13912345678");
		PhoneProviders.add(4, "赵丽", "13600000003");
		PhoneProviders.add(5, "110", "110");
	}

	@Test
	public void typingOnTheDialPadSearchesAndTheCallButtonDials() {
		// Direct dialing on and callback off, so the call key below starts ACTION_CALL.
		CCPPreferences.getSharedPreferences().edit().putBoolean("settings_dial_mod_backcall", false)
				.putBoolean("settings_dial_mod_direct", true).commit();
		LauncherUI launcher = launcher();
		// Tab 0 is the dial tab; its fragment view appears after setup, so it is polled.
		DialTabUI dial = (DialTabUI) launcher.getTabView(0);
		TestSupport.waitFor(() -> dial.getView() != null);
		InputPadView pad = (InputPadView) dial.getView().findViewById(R.id.dialpad_view);
		ListView list = ((CCPPullToRefreshListView) dial.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Each key's search runs on the pool, so the next key waits for its result (an older one could land last).
		// z=9 s=7: the initials of 张三, highlighted in its pinyin; 9 alone also finds 赵丽 and 白云 (yun).
		type(pad, "9");
		TestSupport.waitFor(() -> list.getAdapter() instanceof DialTabUI.ContactSeacherApapter && list.getAdapter().getCount() == 3);
		type(pad, "7");
		TestSupport.waitFor(() -> list.getAdapter() instanceof DialTabUI.ContactSeacherApapter && list.getAdapter().getCount() == 1);
		assertEquals("张三", ((SimpleContact) list.getAdapter().getItem(0)).getName());
		// In the pinyin "zhang san" z covers 0-1 and s covers 6-7, one space after the five
		// letters.
		assertEquals("[0-1, 6-7]", spans(list, R.id.tvPinyin));
		// Null presses the delete key: removing 7 brings back the three results for 9.
		type(pad, (String) null);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		type(pad, (String) null);
		// Deleting the last digit empties the pad and puts the call log adapter back.
		TestSupport.waitFor(() -> list.getAdapter() instanceof DialTabUI.CallLogApapter);
		assertEquals("", pad.getEditText().getText().toString());
		for (int i = 1; i <= 6; i++) {
			type(pad, "139123".substring(i - 1, i));
			String range = "[0-" + i + "]";
			// Each new digit widens the phone highlight to [0-i], a prefix match of 13912345678;
			// after 6 digits only 张三 remains.
			TestSupport.waitFor(() -> list.getAdapter() instanceof DialTabUI.ContactSeacherApapter && range.equals(spans(list, R.id.tvPhone)));
		}
		assertEquals(1, list.getAdapter().getCount());
		// Drains earlier starts so the call intent is the next one read.
		while (shadowOf(launcher).getNextStartedActivity() != null) {
		}
		// The call key is found by its label and dials the digits on the pad.
		type(pad, launcher.getString(R.string.ccp_view_dial_call));
		Intent call = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:139123", call.getAction() + " " + call.getData());
	}

	@Test
	public void theLetterBarSelectsItsSection() {
		LauncherUI launcher = launcher();
		ContactUI contacts = (ContactUI) launcher.getTabView(2);
		TestSupport.waitFor(() -> contacts.getView() != null);
		ListView list = ((CCPPullToRefreshListView) contacts.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Seven rows: two entrance rows above the five contacts.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 7);
		AlphabetScrollBar bar = (AlphabetScrollBar) contacts.getView().findViewById(R.id.address_scrollbar);
		// The touch positions are fractions of the bar's height, so it must have been laid out.
		assertTrue(bar.getHeight() > 0);
		// 阿明 白云 张三 赵丽 110, under the two entrance rows.
		touch(bar, 26);
		// Index 26 is Z (arrow 0, A 1 … Z 26); rows are 0-1 entrances, 2 阿明, 3 白云, 4 张三, 5 赵丽, 6
		// 110, so Z selects 张三 before 赵丽.
		assertEquals("张三", ((SimpleContact) list.getItemAtPosition(list.getSelectedItemPosition())).getName());
		touch(bar, 27);
		assertEquals("110", ((SimpleContact) list.getItemAtPosition(list.getSelectedItemPosition())).getName());
		// No contact under C: the list stays; the arrow goes to the top.
		touch(bar, 3);
		// C (index 3) has no contact, so the selection stays at 6 from the # touch.
		assertEquals(6, list.getSelectedItemPosition());
		touch(bar, 0);
		assertEquals(0, list.getSelectedItemPosition());
	}

	@Test
	public void aCheckboxStoresItsKeyBeforeTheScreenReadsIt() {
		SettingsNotificationUI ui = Robolectric.buildActivity(SettingsNotificationUI.class).setup().get();
		IPreferenceScreen screen = ui.getIPreferenceScreen();
		SharedPreferences prefs = CCPPreferences.getSharedPreferences();
		// Notifications are on at the start, so the sound row is present.
		assertTrue(prefs.getBoolean("settings_new_msg_notification", false));
		assertNotNull(screen.getBasePreference("settings_sound"));
		// The screen rebuilds itself from the stored value: the sound and shake rows go.
		TestSupport.clickPref(ui, "settings_new_msg_notification");
		assertFalse(prefs.getBoolean("settings_new_msg_notification", true));
		assertFalse(((CheckBoxPreference) screen.getBasePreference("settings_new_msg_notification")).isChecked());
		assertNull(screen.getBasePreference("settings_sound"));
		assertNull(screen.getBasePreference("settings_shake"));
		TestSupport.clickPref(ui, "settings_new_msg_notification");
		assertTrue(prefs.getBoolean("settings_new_msg_notification", false));
		assertNotNull(screen.getBasePreference("settings_sound"));
		// The shake row reads back the value it has just stored.
		TestSupport.clickPref(ui, "settings_shake");
		assertFalse(prefs.getBoolean("settings_shake", true));
		assertFalse(((CheckBoxPreference) screen.getBasePreference("settings_shake")).isChecked());
	}

	/** A signed-in user's launcher with the address book loaded. */
	private static LauncherUI launcher() {
		// Reloaded before sign-up so the cache is filled from the rows setUp inserted.
		CASApplication.getInstance().reloadContacts();
		LauncherUI launcher = TestSupport.signUpAndOpenLauncher("13800080001");
		TestSupport.waitFor(() -> ContactsCache.getInstance().getContacts() != null
				&& ContactsCache.getInstance().getContacts().size() == 5);
		return launcher;
	}

	/** Presses the keys with these labels; null is the delete key. */
	private static void type(View pad, String... keys) {
		for (String k : keys) {
			key(pad, k).performClick();
		}
		// The looper is idled once after all keys, not after each press.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View key(View v, String label) {
		// A null label matches the first ImageButton, the delete key; any other label matches a
		// Button with exactly that text.
		if (label == null ? v instanceof ImageButton : v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return v;
		}
		// Depth-first over the children, so the first match in layout order wins; null when
		// nothing matches.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View k = key(((ViewGroup) v).getChildAt(i), label);
			if (k != null) {
				return k;
			}
		}
		return null;
	}

	/** The highlighted ranges of the first result row's text view. */
	private static String spans(ListView list, int id) {
		// Builds row 0 fresh from the adapter, so the check does not depend on list layout.
		Spanned text = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText();
		List<String> s = new ArrayList<String>();
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			// Each highlight becomes "start-end", and the list prints as "[0-1, 6-7]".
			s.add(text.getSpanStart(span) + "-" + text.getSpanEnd(span));
		}
		return s.toString();
	}

	/** Touches the bar's letter at index (of the arrow, A..Z, #) and lets go. */
	private static void touch(View bar, int index) {
		long t = SystemClock.uptimeMillis();
		// The bar holds 28 equal slots (arrow, A to Z, #); y is the slot's centre, e.g. index 26
		// on a 560-pixel bar gives 26.5 × 560 / 28 = 530.
		float y = (index + 0.5f) * bar.getHeight() / 28;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		// Down and up at the same point, so the selection comes from that slot.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
