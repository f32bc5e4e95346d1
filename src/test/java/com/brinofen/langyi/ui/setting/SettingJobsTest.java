/*
 * Exercises the settings screens under Robolectric: preference rows and their dialogs, the sliding
 * switches, the updater, the personal-info upload, feedback and contact backup. Small helpers read
 * a row by key from the screen's preference tree, read the latest alert dialog and its message,
 * scan the broadcasts the application has sent and name the next started activity. A test builds a
 * screen with buildActivity, clicks rows through TestSupport, then builds the started screen from
 * the recorded intent, so each screen gets its caller's extras. Server replies come over HTTP from
 * StandInServer, and stored choices are checked through CCPPreferences and SystemConfigPrefs.
 */
package com.brinofen.langyi.ui.setting;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinofen.langyi.PhoneProviders;
import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.core.GlobalConstance;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.base.preference.CCPPreference;
import com.brinofen.langyi.ui.base.preference.CheckBoxPreference;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.langyi.ui.plugin.bakup.ui.ContactSync;
import com.brinofen.langyi.ui.plugin.updater.AppUpdaterUI;
import com.brinofen.langyi.ui.plugin.updater.UpdaterService;
import com.brinofen.langyi.ui.plugin.webview.ui.tools.WebViewUI;
import com.brinofen.langyi.ui.plugin.whatsnew.WhatsNewUI;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.preference.SystemConfigPrefs;
import com.brinofen.langyi.utils.CCPNotificationManager;
import com.brinofen.langyi.ui.widget.CCPSwitchBtn;
import com.brinofen.langyi.utils.Global;
import com.brinofen.rtmx.R;
import com.brinofen.standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	/**
	 * Action of the broadcast that clearAllMessages waits for once the clear is confirmed.
	 */
	private static final String IM_RECEIVE = "com.brinofen.langyi.intent.CASIntent.INTENT_IM_RECIVE";

	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	/**
	 * The tests take a null result as proof that a row is hidden.
	 */
	private static Preference row(CCPPreference ui, String key) {
		return ui.getIPreferenceScreen().getBasePreference(key);
	}

	private static boolean checked(CCPPreference ui, String key) {
		// The key must name a CheckBoxPreference row, or the cast throws.
		return ((CheckBoxPreference) row(ui, key)).isChecked();
	}

	/**
	 * Each call consumes the next started intent, so two calls in a row read two different starts.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static AlertDialog dialog() {
		// Only the latest alert dialog is seen, so each check must follow the click that opened
		// it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static boolean dialogSays(String message) {
		// The null test covers the time before any dialog exists, and String.valueOf keeps a
		// dialog with no message from throwing.
		return dialog() != null && message.equals(String.valueOf(shadowOf(dialog()).getMessage()));
	}

	private static boolean broadcast(String action) {
		// Looks through every broadcast the application has sent during the test and stops at the
		// first one with the action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Confirms the clear-all dialog of the screen's "settings_reset" row. */
	private static void clearAllMessages(CCPPreference ui) {
		// The warning dialog must show first; the broadcast then marks that the clear has run.
		TestSupport.clickPref(ui, "settings_reset");
		assertTrue(dialogSays(ui.getString(R.string.settings_reset_warning)));
		TestSupport.ok();
		TestSupport.waitFor(() -> broadcast(IM_RECEIVE));
	}

	@Test
	public void settingsRowsOpenTheirScreens() {
		// The update flag is stored before the screen is built, so the about row shows its
		// new-version tip.
		SystemConfigPrefs.getSystemConfigPrefsEdit().putBoolean(SystemConfigPrefs.VERSION_UPDATE, true).commit();
		SettingUI ui = Robolectric.buildActivity(SettingUI.class).setup().get();
		// Renders the row with no convertView, into the list as parent, to reach the tip view.
		View about = row(ui, "settings_about_ccp").getView(null, (ViewGroup) ui.findViewById(android.R.id.list));
		assertEquals(View.VISIBLE, about.findViewById(R.id.ccp_view_pref_new_tips).getVisibility());
		TestSupport.clickPref(ui, "settings_account_info");
		// Each click is paired with next, which consumes the started intent before the following
		// click.
		assertEquals(SettingsAccountInfoUI.class.getName(), next(ui));
		TestSupport.clickPref(ui, "settings_notification_preference");
		assertEquals(SettingsNotificationUI.class.getName(), next(ui));
		TestSupport.clickPref(ui, "settings_about_ccp");
		assertEquals(SettingsAboutCCPUI.class.getName(), next(ui));
		TestSupport.clickPref(ui, "settings_about_system");
		assertEquals(SettingsAboutSystemUI.class.getName(), next(ui));
	}

	@Test
	public void notificationAndCallSettings() {
		SettingsNotificationUI ui = Robolectric.buildActivity(SettingsNotificationUI.class).setup().get();
		// New-message notices start out enabled.
		assertTrue(Global.getNewMessageNotifyFlags());
		TestSupport.clickPref(ui, "settings_sound");
		// Turning the sound off removes the ringtone row from the screen.
		assertNull(row(ui, "settings_notification_ringtone"));
		TestSupport.clickPref(ui, "settings_shake");
		// With a default of true, a false result can only come from a stored value.
		assertFalse(CCPPreferences.getSharedPreferences().getBoolean("settings_shake", true));
		TestSupport.clickPref(ui, "settings_active_time");
		assertEquals(SettingsActiveTimeUI.class.getName(), next(ui));
		// Switching new-message notices off hides both the sound and the active-time rows and
		// clears the flag.
		TestSupport.clickPref(ui, "settings_new_msg_notification");
		assertNull(row(ui, "settings_sound"));
		assertNull(row(ui, "settings_active_time"));
		assertFalse(Global.getNewMessageNotifyFlags());

		// The two dial modes work as a pair: choosing direct unchecks back-call and stores false
		// for it.
		assertTrue(checked(ui, "settings_dial_mod_backcall"));
		TestSupport.clickPref(ui, "settings_dial_mod_direct");
		assertTrue(checked(ui, "settings_dial_mod_direct"));
		assertFalse(checked(ui, "settings_dial_mod_backcall"));
		assertFalse(CCPPreferences.getSharedPreferences().getBoolean("settings_dial_mod_backcall", true));
		TestSupport.clickPref(ui, "settings_auto_acceptcall");
		assertTrue(checked(ui, "settings_auto_acceptcall"));
		assertTrue(CCPPreferences.getSharedPreferences().getBoolean("settings_auto_acceptcall", false));
		clearAllMessages(ui);
	}

	@Test
	public void activeTimeLimitsNewMessageNotices() {
		SettingsActiveTimeUI ui = Robolectric.buildActivity(SettingsActiveTimeUI.class).setup().get();
		// The begin time shows 08:00 and stays disabled until the full-day option is toggled.
		assertEquals("08:00", row(ui, "settings_active_begin_time").getSummary());
		assertFalse(row(ui, "settings_active_begin_time").isEnabled());
		TestSupport.clickPref(ui, "settings_active_time_full");
		assertTrue(row(ui, "settings_active_begin_time").isEnabled());
		// a half hour two hours from now: now is outside it
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
		int minute = 0;
		// The first pass sets the begin time to hour:00; minute is then 30, so the second pass
		// sets the end time to hour:30.
		for (String key : new String[] { "settings_active_begin_time", "settings_active_end_time" }) {
			TestSupport.clickPref(ui, key);
			TimePickerDialog picker = (TimePickerDialog) dialog();
			picker.updateTime(hour, minute);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			minute = 30;
		}
		assertEquals(String.format("%02d:30", hour), row(ui, "settings_active_end_time").getSummary());
		// The current time lies outside that window, so notices are off.
		assertFalse(Global.getNewMessageNotifyFlags());
	}

	@Test
	public void chosenRingtoneIsShownAndPlayed() {
		ActivityController<SettingsNotificationUI> screen = Robolectric.buildActivity(SettingsNotificationUI.class).setup();
		SettingsNotificationUI ui = screen.get();
		// Before any pick, the row shows the system-ringtone label.
		assertEquals(ui.getString(R.string.settings_notification_ringtone_sys), row(ui, "settings_notification_ringtone").getSummary());
		TestSupport.clickPref(ui, "settings_notification_ringtone");
		// The chooser is built from the intent the row started, and it in turn starts the system
		// ringtone picker.
		SettingsRingtoneUI chooser = Robolectric.buildActivity(SettingsRingtoneUI.class, shadowOf(ui).getNextStartedActivity()).setup().get();
		Intent picker = shadowOf(chooser).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// a sound the phone can play
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// it; this one is given a length of 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ui, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The picked URI comes back as the picker's result, and the chooser then finishes.
		shadowOf(chooser).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertTrue(chooser.isFinishing());
		// The screen is paused and resumed, as when the chooser closes over it, before its summary
		// is checked.
		screen.pause().resume();
		// The chooser stores a display name for the tone, and the row's summary must match it.
		String name = CCPPreferences.getSharedPreferences().getString(SettingsRingtoneUI.RINGTONE_NAME, null);
		assertNotNull(name);
		assertEquals(name, row(ui, "settings_notification_ringtone").getSummary());

		// A new-message notice shown after the pick carries the chosen tone as its sound.
		CCPNotificationManager.getInstance().showCustomNewMessageNotification(ui, "你好", "新消息", 0);
		NotificationManager manager = (NotificationManager) ui.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(tone, notice.sound);
	}

	@Test
	public void systemSettings() {
		SettingsAboutSystemUI ui = Robolectric.buildActivity(SettingsAboutSystemUI.class).setup().get();
		TestSupport.clickPref(ui, "settings_voice_play_mode");
		assertTrue(checked(ui, "settings_voice_play_mode"));
		assertTrue(CCPPreferences.getSharedPreferences().getBoolean("settings_voice_play_mode", false));
		TestSupport.clickPref(ui, "settings_auto_acceptcall");
		assertTrue(CCPPreferences.getSharedPreferences().getBoolean("settings_auto_acceptcall", false));
		TestSupport.clickPref(ui, "settings_bak_cbook");
		assertEquals(ContactSync.class.getName(), next(ui));
		clearAllMessages(ui);
	}

	@Test
	public void aboutChecksForAndDownloadsTheUpdate() throws Exception {
		TestSupport.signUp("13816000004");
		SettingsAboutCCPUI ui = Robolectric.buildActivity(SettingsAboutCCPUI.class).setup().get();
		// With the server at its default version, the update row is absent and a check reports
		// that the app is up to date.
		assertNull(row(ui, "funtion_update"));
		TestSupport.clickPref(ui, "funtion_check_update");
		TestSupport.waitFor(() -> dialogSays(ui.getString(R.string.updater_latest)));
		// latestVersion is a static on the server class, so finally puts it back for the other
		// tests.
		StandInServer.latestVersion = "1.1.0";
		try {
			TestSupport.clickPref(ui, "funtion_check_update");
			// A newer version swaps the check row for an update row that shows the version, and it
			// sets the update flag.
			TestSupport.waitFor(() -> row(ui, "funtion_update") != null);
			assertNull(row(ui, "funtion_check_update"));
			assertEquals("1.1.0", row(ui, "funtion_update").getSummary());
			assertTrue(SystemConfigPrefs.getSystemConfigPrefs().getBoolean(SystemConfigPrefs.VERSION_UPDATE, false));
			TestSupport.waitFor(() -> dialogSays("新版本 1.1.0"));
			// Confirming the new-version dialog starts AppUpdaterUI.
			TestSupport.ok();

			AppUpdaterUI updater = Robolectric.buildActivity(AppUpdaterUI.class, shadowOf(ui).getNextStartedActivity()).setup().get();
			assertEquals(updater.getString(R.string.updater_new_version, "1.1.0"),
					((TextView) updater.findViewById(R.id.updater_version)).getText().toString());
			TextView action = (TextView) updater.findViewById(R.id.updater_action);
			action.performClick();
			// Robolectric does not run started services, so the service is built from the recorded
			// intent and given one start command, with flags 0 and start id 1.
			Robolectric.buildService(UpdaterService.class, shadowOf(updater).getNextStartedService()).create().startCommand(0, 1);
			// The action label turns to install once the download has ended.
			TestSupport.waitFor(() -> updater.getString(R.string.updater_install).equals(action.getText().toString()));
			String path = SystemConfigPrefs.getSystemConfigPrefs().getString(SystemConfigPrefs.APK_UPDATER_PATH, null);
			// The stored path holds the downloaded file, whose body the server sends as "client
			// 1.1.0".
			assertEquals("client 1.1.0", new String(Files.readAllBytes(new File(path).toPath()), UTF_8));
			action.performClick();
			// The second click starts an activity whose data is the URI of that file.
			assertEquals(Uri.fromFile(new File(path)), shadowOf(updater).getNextStartedActivity().getData());
		} finally {
			StandInServer.latestVersion = "1.0.0";
		}
	}

	@Test
	public void whatsNewPagesEndWithTheButton() {
		SettingsAboutCCPUI about = Robolectric.buildActivity(SettingsAboutCCPUI.class).setup().get();
		TestSupport.clickPref(about, "funtion_about_ccp");
		Intent fromAbout = shadowOf(about).getNextStartedActivity();
		assertEquals(WhatsNewUI.class.getName(), fromAbout.getComponent().getClassName());
		WhatsNewUI back = Robolectric.buildActivity(WhatsNewUI.class, fromAbout).setup().get();
		// Opened from the about screen, the button reads as a back button.
		assertEquals(back.getString(R.string.whatsnew_back), ((TextView) back.findViewById(R.id.whatsnew_done)).getText().toString());

		// With the new_user extra, the button reads as a start button and stays invisible until
		// the last page.
		WhatsNewUI ui = Robolectric.buildActivity(WhatsNewUI.class, new Intent().putExtra("new_user", true)).setup().get();
		TextView done = (TextView) ui.findViewById(R.id.whatsnew_done);
		assertEquals(ui.getString(R.string.whatsnew_start), done.getText().toString());
		assertEquals(View.INVISIBLE, done.getVisibility());
		ViewPager pager = (ViewPager) ui.findViewById(R.id.whatsnew_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, done.getVisibility());
		done.performClick();
		assertTrue(ui.isFinishing());
	}

	/** The server's record of the number (its GetVOIPUserInfo answer). */
	private static String serverProfile(String mobile) throws Exception {
		// setDoOutput turns the request into a POST whose body is the number inside a mobilenum
		// element; the reply is read whole as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(GlobalConstance.HTTP_ADDRESS + "/GetVOIPUserInfo/" + mobile).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("<mobilenum>" + mobile + "</mobilenum>").getBytes(UTF_8));
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	/** Opens the row's editor, types the text and saves it; the screen gets the result. */
	private static void edit(ActivityController<SettingsPersonalInfoUI> screen, String key, Class<? extends EditSignatureUI> editorClass,
			String text) {
		TestSupport.clickPref(screen.get(), key);
		ShadowActivity.IntentForResult editor = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals(editorClass.getName(), editor.intent.getComponent().getClassName());
		EditSignatureUI ui = Robolectric.buildActivity(editorClass, editor.intent).setup().get();
		// the user selects what is there and types over it
		Editable content = ((EditText) ui.findViewById(R.id.content)).getText();
		content.replace(0, content.length(), text);
		// The assertion shows that the editor keeps the whole text it was given.
		assertEquals(text, content.toString());
		// Menu item 0 saves, and the editor must finish with RESULT_OK.
		shadowOf(ui).clickMenuItem(0);
		assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
		// The screen is paused, handed the result and resumed, in the same order as when the
		// editor closes over it.
		screen.pause();
		shadowOf(screen.get()).receiveResult(editor.intent, Activity.RESULT_OK, null);
		screen.resume();
	}

	@Test
	public void personalInfoIsKeptAndUploaded() throws Exception {
		String mobile = "13816000006";
		TestSupport.signUp(mobile);
		ActivityController<SettingsPersonalInfoUI> screen = Robolectric.buildActivity(SettingsPersonalInfoUI.class).setup();
		SettingsPersonalInfoUI ui = screen.get();
		assertEquals(mobile, row(ui, "settings_username").getSummary());

		TestSupport.clickPref(ui, "settings_sex");
		// Item 1 stores sex 1 for the number and shows that item's label.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(1, UserSipInfoStorage.getInstance().queryContactSex(mobile));
		assertEquals("女", row(ui, "settings_sex").getSummary());

		// The 30-character text must be kept whole by the editor; the next edit then replaces it.
		edit(screen, "settings_signature", EditSignatureUI.class, "a signature of 30 characters..");
		edit(screen, "settings_signature", EditSignatureUI.class, "天天向上");
		assertEquals("天天向上", row(ui, "settings_signature").getSummary());
		// The test polls the server's profile for the number until it holds the new signature.
		TestSupport.waitFor(() -> serverProfile(mobile).contains("天天向上"));
		edit(screen, "settings_name", SettingsModifyNameUI.class, "小明");
		assertEquals("小明", row(ui, "settings_name").getSummary());
		TestSupport.waitFor(() -> serverProfile(mobile).contains("小明"));

		TestSupport.clickPref(ui, "settings_change_avatar");
		((ViewGroup) dialog().findViewById(R.id.switcher_container)).getChildAt(0).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(ui).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		// A 120 by 120 bitmap comes back in the "data" extra as the picked photo.
		shadowOf(ui).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// the name's reply (same request key) may still be on its way and end the dialog first: wait for the photo itself
		TestSupport.waitFor(() -> ((HttpURLConnection) new URL(GlobalConstance.HTTP_ADDRESS + "/photo/" + mobile).openConnection())
				.getResponseCode() == 200);
		// The success toast is checked only after the photo is on the server.
		TestSupport.waitForToast(ui.getString(R.string.settings_upload_hd_avatar_success));
	}

	/** Drops the stored state of the number, as before the server's first answer about it. */
	private static void forgetState(String mobile) {
		// The per-user database file is named from the number.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("user_" + mobile + ".db");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Deleting all rows of contact_state leaves the storage with no state, as the assertion
		// checks.
		db.delete("contact_state", null, null);
		db.close();
		assertNull(UserSipInfoStorage.getInstance().queryContactState(mobile));
	}

	/** Without a stored state, the name editor opens empty and a picked avatar is still uploaded. */
	@Test
	public void personalInfoWithoutAStoredState() throws Exception {
		String mobile = "13816000016";
		TestSupport.signUp(mobile);
		// Waits for the first stored state, so that it is dropped after it arrives and not before.
		TestSupport.waitFor(() -> UserSipInfoStorage.getInstance().queryContactState(mobile) != null);
		forgetState(mobile);
		ActivityController<SettingsPersonalInfoUI> screen = Robolectric.buildActivity(SettingsPersonalInfoUI.class).setup();
		SettingsPersonalInfoUI ui = screen.get();
		// The name editor is opened and saved while no state is stored.
		edit(screen, "settings_name", SettingsModifyNameUI.class, "小明");
		assertEquals("小明", row(ui, "settings_name").getSummary());

		// The state is dropped again, so the avatar upload also starts without one.
		forgetState(mobile);
		TestSupport.clickPref(ui, "settings_change_avatar");
		((ViewGroup) dialog().findViewById(R.id.switcher_container)).getChildAt(0).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(ui).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		shadowOf(ui).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		TestSupport.waitFor(() -> ((HttpURLConnection) new URL(GlobalConstance.HTTP_ADDRESS + "/photo/" + mobile).openConnection())
				.getResponseCode() == 200);
	}

	@Test
	public void feedbackIsSent() {
		TestSupport.signUp("13816000007");
		SendFeedBackUI ui = Robolectric.buildActivity(SendFeedBackUI.class).setup().get();
		((EditText) ui.findViewById(R.id.content)).setText("通话很清楚");
		// Menu item 0 sends the feedback, and the OK of the success dialog finishes the screen.
		shadowOf(ui).clickMenuItem(0);
		TestSupport.waitFor(() -> dialogSays(ui.getString(R.string.settings_feedbackui_succ)));
		TestSupport.ok();
		assertTrue(ui.isFinishing());
	}

	@Test
	public void helpMoneyAndPrivacyPages() {
		SettingsAboutCCPUI ui = Robolectric.buildActivity(SettingsAboutCCPUI.class).setup().get();
		TestSupport.clickPref(ui, "settings_instructions");
		// These two intents are read from the application's shadow, unlike the rows that use the
		// screen's shadow.
		Intent money = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MoneyUI.class.getName(), money.getComponent().getClassName());
		// Building MoneyUI and HelpUI checks only that each starts with the intent it was given.
		Robolectric.buildActivity(MoneyUI.class, money).setup();
		TestSupport.clickPref(ui, "settings_feedback");
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HelpUI.class.getName(), help.getComponent().getClassName());
		Robolectric.buildActivity(HelpUI.class, help).setup();

		View footer = row(ui, "settings_about_ccp_footer").getView(null, (ViewGroup) ui.findViewById(android.R.id.list));
		// The privacy button sits in the view of the footer row, rendered the same way as the
		// about row earlier.
		footer.findViewById(R.id.terms_of_privacy_btn).performClick();
		Intent terms = shadowOf(ui).getNextStartedActivity();
		assertEquals(WebViewUI.class.getName(), terms.getComponent().getClassName());
		WebViewUI page = Robolectric.buildActivity(WebViewUI.class, terms).setup().get();
		View web = ((FrameLayout) page.findViewById(R.id.container)).getChildAt(0);
		// The WebView is the container's first child, and it must have loaded the agreement URL.
		assertEquals(ui.getString(R.string.url_agreement), shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
	}

	/** Taps the switch and lets its slide finish. */
	private static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		// A down and an up at (2, 2) with zero times; the one-second idle lets the switch finish
		// its slide before its state is read.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void switchScreensFollowTheirSwitches() {
		SettingCommonUI common = Robolectric.buildActivity(SettingCommonUI.class).setup().get();
		tap(common, R.id.switchview_mic);
		// Each tap flips the screen's field, and a second tap flips it back.
		assertFalse(common.switch_mic);
		tap(common, R.id.switchview_mic);
		assertTrue(common.switch_mic);
		SettingMyAccount account = Robolectric.buildActivity(SettingMyAccount.class).setup().get();
		tap(account, R.id.switchview_email);
		assertFalse(account.switch_email);
		SettingNewsRemindUI remind = Robolectric.buildActivity(SettingNewsRemindUI.class).setup().get();
		tap(remind, R.id.switchview_shake);
		assertFalse(remind.switch_shake);
	}

	/** Each switch screen shows the stored settings and stores what is switched. */
	@Test
	public void switchScreensShowAndKeepTheirSettings() {
		// Three switches are stored as off before any screen is built, so each screen must show
		// its stored value.
		CCPPreferences.getSharedPreferencesEditor().putBoolean(CCPPreferenceSettings.SETTINGS_MIC.getId(), false)
				.putBoolean(CCPPreferenceSettings.SETTINGS_QQ.getId(), false)
				.putBoolean(CCPPreferenceSettings.SETTINGS_NEWS_NOTICE.getId(), false).commit();
		SettingCommonUI common = Robolectric.buildActivity(SettingCommonUI.class).setup().get();
		assertFalse(((CCPSwitchBtn) common.findViewById(R.id.switchview_mic)).getSwitch());
		// Tapping a switch that starts on stores false for it; the getBoolean defaults of true
		// below prove that the value was written.
		tap(common, R.id.switchview_clear);
		SettingMyAccount account = Robolectric.buildActivity(SettingMyAccount.class).setup().get();
		assertFalse(((CCPSwitchBtn) account.findViewById(R.id.switchview_qq)).getSwitch());
		tap(account, R.id.switchview_phone);
		SettingNewsRemindUI remind = Robolectric.buildActivity(SettingNewsRemindUI.class).setup().get();
		assertFalse(((CCPSwitchBtn) remind.findViewById(R.id.switchview_news)).getSwitch());
		tap(remind, R.id.switchview_voice);

		assertFalse(CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_CLEAR.getId(), true));
		assertFalse(CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_PHONE.getId(), true));
		assertFalse(CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_VOICE_NOTICE.getId(), true));
	}

	private static void touch(View v, int action, float x) {
		// Every touch is at half the view's height, and x is the only coordinate that varies.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2, 0));
	}

	/** A slow sideways drag slides the switch off; a touch the parent cancels at once changes nothing. */
	@Test
	public void switchSlidesSidewaysAndIgnoresACancel() {
		SettingCommonUI ui = Robolectric.buildActivity(SettingCommonUI.class).setup().get();
		View mic = ui.findViewById(R.id.switchview_mic);
		// A down followed at once by a cancel must leave both the switch and the screen's field
		// on.
		touch(mic, MotionEvent.ACTION_DOWN, 2);
		touch(mic, MotionEvent.ACTION_CANCEL, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(((CCPSwitchBtn) mic).getSwitch());
		assertTrue(ui.switch_mic);

		// For a width of 100, the drag starts at 75, moves to 65 and then to 0.
		int width = mic.getWidth();
		assertTrue(width > 0);
		touch(mic, MotionEvent.ACTION_DOWN, width * 3 / 4);
		touch(mic, MotionEvent.ACTION_MOVE, width * 3 / 4 - 10);
		touch(mic, MotionEvent.ACTION_MOVE, 0);
		// The 400 ms pause before lifting makes the drag slow, and the switch then ends off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		touch(mic, MotionEvent.ACTION_UP, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(((CCPSwitchBtn) mic).getSwitch());
		assertFalse(ui.switch_mic);
	}

	/** Taps backup or restore and answers the password question. */
	private static void sync(ContactSync ui, int button, String pass) {
		// The button opens a dialog whose view is the password field.
		ui.findViewById(button).performClick();
		((EditText) shadowOf(dialog()).getView()).setText(pass);
		TestSupport.ok();
	}

	@Test
	public void contactsAreBackedUpAndRestored() {
		TestSupport.signUp("13816000010");
		// One contact is in the phone before the backup.
		PhoneProviders.add(1, "张三", "13900001616");

		ContactSync ui = Robolectric.buildActivity(ContactSync.class).setup().get();
		TextView log = (TextView) ui.findViewById(R.id.contact_sync_log);
		// A wrong password gives the wrong-password toast and no backup.
		sync(ui, R.id.contact_sync_backup, "wrong1");
		TestSupport.waitForToast(ui.getString(R.string.contact_sync_password_wrong));
		sync(ui, R.id.contact_sync_backup, TestSupport.PASSWORD);
		// Success shows as log text that starts with the operation's label followed by the success
		// word.
		TestSupport.waitFor(() -> log.getText().toString().startsWith(ui.getString(R.string.contact_sync_op_backup) + "成功"));

		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// All raw contacts are deleted, so only the restore can bring the contact back.
		resolver.delete(RawContacts.CONTENT_URI, null, null);
		sync(ui, R.id.contact_sync_restore, TestSupport.PASSWORD);
		TestSupport.waitFor(() -> log.getText().toString().startsWith(ui.getString(R.string.contact_sync_op_restore) + "成功"));
		try (Cursor back = resolver.query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null)) {
			// Exactly one phone row must be back, with the saved name and number.
			assertEquals(1, back.getCount());
			back.moveToFirst();
			assertEquals("张三", back.getString(0));
			assertEquals("13900001616", back.getString(1));
		}
	}
}
