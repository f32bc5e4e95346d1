/*
 * Robolectric tests of the account flows: first start, sign-up with an SMS code, password login,
 * login with the remembered number, password reset and change, moving to a new phone number, code
 * autofill from an incoming SMS, logout and exit, and being kicked off by another login. Each flow
 * walks the screens in order: open waits for the previous activity to start the next one, checks
 * its class and builds it with that intent. Codes are read from StandInServer after the screen
 * asked for them. Sign-in state is read from SETTINGS_REGIST_ISACTIVE through isActive and the
 * current user from Global.clientInfo(); logInAgain ends several flows the same way.
 */
package com.brinofen.langyi.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.ui.KillOffUI;
import com.brinofen.langyi.ui.LauncherUI;
import com.brinofen.langyi.ui.RegisterCASActivity;
import com.brinofen.langyi.ui.StartCASActivity;
import com.brinofen.langyi.ui.account.mobile.MobileInputUI;
import com.brinofen.langyi.ui.account.mobile.MobileVerifyUI;
import com.brinofen.langyi.ui.base.CCPFormInputView;
import com.brinofen.langyi.ui.plugin.MainSubMenuHelper;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.setting.SettingUI;
import com.brinofen.langyi.ui.setting.SettingsAccountInfoUI;
import com.brinofen.langyi.utils.GenerateUtils;
import com.brinofen.langyi.utils.Global;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.rtmx.R;
import com.brinofen.standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	@Test
	public void firstStartShowsTheWelcomeChoice() {
		LauncherUI launcher = Robolectric.buildActivity(LauncherUI.class).setup().get();
		TestSupport.waitFor(() -> true);
		ViewGroup content = (ViewGroup) launcher.findViewById(android.R.id.content);
		// With no signed-in account the first child of the launcher's content frame is
		// WelcomeSelectView.
		assertTrue(content.getChildAt(0) instanceof WelcomeSelectView);
	}

	@Test
	public void registerWithTheCodeFromTheService() {
		StartCASActivity start = Robolectric.buildActivity(StartCASActivity.class).setup().get();
		// With the number field empty the click shows the input_filter toast.
		start.findViewById(R.id.login_btn).performClick();
		// The toast is posted to the main looper, so it is run before the latest toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(start.getString(R.string.input_filter), ShadowToast.getTextOfLatestToast());
		((EditText) start.findViewById(R.id.login_mobile_et)).setText("1234");
		// A four-digit number fails the format check and shows a different message.
		start.findViewById(R.id.login_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(start.getString(R.string.regbymobile_reg_mobile_format_err_msg), ShadowToast.getTextOfLatestToast());

		((EditText) start.findViewById(R.id.login_mobile_et)).setText("13800000001");
		start.findViewById(R.id.login_btn).performClick();
		// A valid number starts RegisterCASActivity synchronously, so no waiting is needed before
		// reading the intent.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(RegisterCASActivity.class.getName(), next.getComponent().getClassName());
		RegisterCASActivity reg = Robolectric.buildActivity(RegisterCASActivity.class, next).setup().get();
		reg.findViewById(R.id.auth_code_sms).performClick();
		TestSupport.waitFor(() -> StandInServer.getSmsCode("13800000001") != null);
		((EditText) reg.findViewById(R.id.auth_code)).setText(StandInServer.getSmsCode("13800000001"));
		((EditText) reg.findViewById(R.id.regbymobilereg_pass_et)).setText("abc123");
		reg.findViewById(R.id.login_btn).performClick();
		// Registration is complete once the active flag is stored as true.
		TestSupport.waitFor(() -> CCPPreferences.getSharedPreferences()
				.getBoolean(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), false));
		assertEquals(LauncherUI.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13800000001", Global.clientInfo().getUserid());
		// After a restart the launcher builds the main tabs at once.
		LauncherUI again = Robolectric.buildActivity(LauncherUI.class).setup().get();
		// Because the active flag is now stored, a new launcher builds the tab view during setup
		// instead of showing the welcome choice.
		assertNotNull(again.mLauncherUITabView);
		assertFalse(again.isFinishing());
	}

	@Test
	public void logInWithNumberAndPassword() {
		TestSupport.signUp("13811000003");
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		// The login button stays disabled while the fields are empty.
		assertFalse(login.findViewById(R.id.login_btn).isEnabled());
		// CCPFormInputView wraps its EditText; getFormInputEditView returns the inner field that
		// is typed into.
		EditText password = ((CCPFormInputView) login.findViewById(R.id.login_password_et)).getFormInputEditView();
		((CCPFormInputView) login.findViewById(R.id.login_account_auto)).getFormInputEditView().setText("13811000003");
		password.setText("wrong1");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password only shows a toast and starts no activity.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(shadowOf(login).getNextStartedActivity());

		// Retrying on the same screen with TestSupport.PASSWORD must finish it, start LauncherUI
		// and set the active flag.
		password.setText(TestSupport.PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.waitFor(login::isFinishing);
		assertEquals(LauncherUI.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(isActive());
		assertEquals("13811000003", Global.clientInfo().getUserid());
	}

	@Test
	public void logInAgainWithTheRememberedNumber() throws Exception {
		// No remembered number: the screen closes at once.
		assertTrue(Robolectric.buildActivity(LoginHistoryUI.class).setup().get().isFinishing());
		TestSupport.signUp("13811000004");
		// With the account still stored but the active flag cleared, the screen below shows the
		// remembered number instead of finishing.
		CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, false, true);
		LoginHistoryUI history = Robolectric.buildActivity(LoginHistoryUI.class).setup().get();
		// The remembered number is shown with the "+86 " prefix.
		assertEquals("+86 13811000004", ((TextView) history.findViewById(R.id.login_account_auto)).getText().toString());
		logInAgain(history, TestSupport.PASSWORD);
	}

	@Test
	public void forgotPasswordSetsANewOne() {
		TestSupport.signUp("13811000005");
		LoginHistoryUI history = Robolectric.buildActivity(LoginHistoryUI.class).setup().get();
		history.findViewById(R.id.login_foget_btn).performClick();
		// The forget button raises a chooser; item 1 starts MobileInputUI with purpose 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent next = shadowOf(history).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("mobile_input_purpose", 0));
		MobileInputUI input = Robolectric.buildActivity(MobileInputUI.class, next).setup().get();
		// The input screen is checked with an empty field, then "1234", then an unregistered
		// number, before the signed-up one goes through.
		input.findViewById(R.id.login_btn).performClick();
		TestSupport.waitForToast(input.getString(R.string.input_filter));
		type(input, R.id.login_mobile_et, "1234");
		input.findViewById(R.id.login_btn).performClick();
		TestSupport.waitForToast(input.getString(R.string.regbymobile_reg_mobile_format_err_msg));
		type(input, R.id.login_mobile_et, "13811000599");
		input.findViewById(R.id.login_btn).performClick();
		// 13811000599 was never signed up, so the screen rejects it.
		TestSupport.waitForToast(input.getString(R.string.mobile_input_not_regist));

		type(input, R.id.login_mobile_et, "13811000005");
		input.findViewById(R.id.login_btn).performClick();
		MobileVerifyUI verify = open(input, MobileVerifyUI.class);
		// Without a code the verify screen only shows a tip.
		verify.findViewById(R.id.mobile_verify_next).performClick();
		TestSupport.waitForToast(verify.getString(R.string.verify_seccode_tip));
		type(verify, R.id.mobile_verify_code, StandInServer.getSmsCode("13811000005"));
		verify.findViewById(R.id.mobile_verify_next).performClick();
		// peek leaves the intent queued for open() below; the copy is kept to pair the result with
		// its request.
		Intent setPwdIntent = shadowOf(verify).peekNextStartedActivity();
		assertTrue(setPwdIntent.getBooleanExtra("set_password", false));
		RegByMobileSetPwdUI setPwd = open(verify, RegByMobileSetPwdUI.class);
		setPassword(setPwd, "new123", "new123");
		// Matching passwords of enough length finish the set-password screen at once.
		assertTrue(setPwd.isFinishing());
		// Robolectric does not deliver results by itself, so the set-password result is handed to
		// the verify screen as the reply to that request.
		shadowOf(verify).receiveResult(setPwdIntent, Activity.RESULT_OK, shadowOf(setPwd).getResultIntent());

		TestSupport.waitForToast(verify.getString(R.string.mobile_verify_pwd_reset));
		// The verify screen then opens the remembered-number screen, where only the new password
		// is tried.
		logInAgain(open(verify, LoginHistoryUI.class), "new123");
	}

	@Test
	public void changePasswordWithTheOldOne() {
		TestSupport.signUp("13811000006");
		SettingsAccountInfoUI account = Robolectric.buildActivity(SettingsAccountInfoUI.class).setup().get();
		TestSupport.clickPref(account, "settings_independent_password");
		// The row with key settings_independent_password opens the set-password screen with the
		// current number filled in.
		RegByMobileSetPwdUI setPwd = open(account, RegByMobileSetPwdUI.class);
		assertEquals("13811000006", ((TextView) setPwd.findViewById(R.id.username_tv)).getText().toString());
		// Three rejected pairs follow, mismatched, three characters, Chinese characters, each
		// raising its own alert and leaving the screen open.
		setPassword(setPwd, "pwd123", "pwd124");
		assertDialog(setPwd, R.string.regbymobile_reg_setpwd_alert_diff);
		setPassword(setPwd, "pw1", "pw1");
		assertDialog(setPwd, R.string.regbymobile_reg_setpwd_alert_more_byte);
		setPassword(setPwd, "密码一二三", "密码一二三");
		assertDialog(setPwd, R.string.verify_password_using_chinese);
		assertFalse(setPwd.isFinishing());

		setPassword(setPwd, "pwd123", "pwd123");
		TestSupport.waitFor(setPwd::isFinishing);
		// The stored value is GenerateUtils.cryptosPass of the new password, not the plain text.
		assertEquals(GenerateUtils.cryptosPass("pwd123"), CCPPreferences.getSharedPreferences()
				.getString(CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE.getId(), null));
	}

	@Test
	public void changeTheBoundNumber() throws Exception {
		TestSupport.signUp("13811000007");
		SettingsAccountInfoUI account = Robolectric.buildActivity(SettingsAccountInfoUI.class).setup().get();
		TestSupport.clickPref(account, "settings_modify_phonenumber");
		// The unbind screen shows the current number in a read-only field.
		UnbindMobileUI unbind = open(account, UnbindMobileUI.class);
		assertEquals("13811000007", ((TextView) unbind.findViewById(R.id.mobilephone_et)).getText().toString());
		// Next without a code shows a toast and stays on the screen.
		unbind.findViewById(R.id.reg_next).performClick();
		TestSupport.waitForToast("验证码不能为空");
		unbind.findViewById(R.id.getcode_btn).performClick();
		TestSupport.waitForToast("获取验证码成功");
		type(unbind, R.id.validatecode_et, StandInServer.getSmsCode("13811000007"));
		unbind.findViewById(R.id.reg_next).performClick();
		// Once the old number's code is accepted the unbind screen finishes and starts
		// BindNewMobileUI.
		TestSupport.waitFor(unbind::isFinishing);

		BindNewMobileUI bind = open(unbind, BindNewMobileUI.class);
		bind.findViewById(R.id.getcode_btn).performClick();
		// Asking for a code before a new number is typed shows a toast.
		TestSupport.waitForToast("新的手机号码不能为空");
		type(bind, R.id.mobilephone_et, "13811000077");
		bind.findViewById(R.id.reg_next).performClick();
		TestSupport.waitForToast("验证码不能为空");
		bind.findViewById(R.id.getcode_btn).performClick();
		TestSupport.waitForToast("获取验证码成功");
		type(bind, R.id.validatecode_et, StandInServer.getSmsCode("13811000077"));
		bind.findViewById(R.id.reg_next).performClick();
		TestSupport.waitFor(bind::isFinishing);
		// Binding switches the signed-in user id to the new number.
		assertEquals("13811000077", Global.clientInfo().getUserid());

		// The new number is the one remembered for the next login.
		CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, false, true);
		// Clearing the active flag above lets the remembered-number screen show which number was
		// stored.
		LoginHistoryUI history = Robolectric.buildActivity(LoginHistoryUI.class).setup().get();
		assertEquals("+86 13811000077", ((TextView) history.findViewById(R.id.login_account_auto)).getText().toString());
		logInAgain(history, TestSupport.PASSWORD);
	}

	@Test
	public void bindTheNumberTypedWithPrefixAndSpaces() {
		TestSupport.signUp("13811000010");
		// the old number is verified and the new one has its code, as the screens before do it
		TestSupport.call(c -> ContactService.getInstance().doRegister(c, "13811000010", 0));
		// Each TestSupport.call returns only after its callback has run, so the steps happen in
		// order.
		TestSupport.call(c -> ContactService.getInstance().doVerifyOldNumber(c, StandInServer.getSmsCode("13811000010")));
		TestSupport.call(c -> ContactService.getInstance().doRegister(c, "13811000011", 0));
		BindNewMobileUI bind = Robolectric.buildActivity(BindNewMobileUI.class).setup().get();
		// The number is typed with "+86" and spaces; the stored user id is the plain eleven
		// digits, so the screen strips both.
		type(bind, R.id.mobilephone_et, "+86 138 1100 0011");
		type(bind, R.id.validatecode_et, StandInServer.getSmsCode("13811000011"));
		bind.findViewById(R.id.reg_next).performClick();
		TestSupport.waitFor(bind::isFinishing);
		assertEquals("13811000011", Global.clientInfo().getUserid());
	}

	@Test
	public void codeSmsFillsTheCodeField() {
		// The number reaches MobileVerifyUI under the SETTINGS_REGIST_MOBILE key.
		Intent intent = new Intent().putExtra(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(), "13811000012");
		MobileVerifyUI verify = Robolectric.buildActivity(MobileVerifyUI.class, intent).setup().get();
		// the code comes under the second keyword
		receiveSms("您的校验码为246810，五分钟内有效");
		// The six digits are taken out of the message body and written into the code field.
		assertEquals("246810", ((EditText) verify.findViewById(R.id.mobile_verify_code)).getText().toString());
	}

	/** A message arrives in the SMS inbox. */
	private static void receiveSms(String body) {
		// Only body and date are stored; the screen reads the code from the body.
		ContentValues sms = new ContentValues();
		sms.put("body", body);
		sms.put("date", System.currentTimeMillis());
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// notifyChange on the inserted row's URI wakes observers of the inbox; idle then runs
		// their posted work.
		resolver.notifyChange(resolver.insert(Uri.parse("content://sms/inbox"), sms), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logOutAndExit() {
		TestSupport.signUp("13811000008");
		LauncherUI launcher = Robolectric.buildActivity(LauncherUI.class).setup().get();
		// Cleared so the relaunch intent read below is the one the exit button starts.
		shadowOf(launcher).clearNextStartedActivities();
		MainSubMenuHelper menu = new MainSubMenuHelper(launcher);
		menu.tryShow();
		// Position 7 is the last menu row, whose click raises the logout-or-exit dialog.
		menu.onItemClick(null, null, 7, 0);
		// Exit stores the fully-exit flag as true and starts the launcher again.
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_exit).performClick();
		Intent relaunch = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LauncherUI.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_FULLY_EXIT.getId(), false));
		LauncherUI reopened = Robolectric.buildActivity(LauncherUI.class, relaunch).setup().get();
		// The relaunched launcher sees the flag and finishes at once.
		assertTrue(reopened.isFinishing());
		// Default true here proves the flag was written back as false, not removed.
		assertFalse(CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_FULLY_EXIT.getId(), true));

		SettingUI settings = Robolectric.buildActivity(SettingUI.class).setup().get();
		TestSupport.clickPref(settings, "settings_logout");
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_logout).performClick();
		// Logout ends by killing the process, which ShadowProcess records instead of doing.
		TestSupport.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(isActive());
		// The next start asks for the password of the remembered number.
		LauncherUI next = Robolectric.buildActivity(LauncherUI.class).setup().get();
		// After logout the launcher finishes and starts LoginHistoryUI.
		assertTrue(next.isFinishing());
		assertEquals(LoginHistoryUI.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void kickedOffByAnotherLogin() {
		TestSupport.signUp("13811000009");
		// A KICKEDOFF disconnect clears the active flag and starts KillOffUI from the application
		// context.
		RLVoiceHelper.getInstance().onDisconnect(DeviceListener.Reason.KICKEDOFF);
		assertFalse(isActive());
		Intent kill = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(KillOffUI.class.getName(), kill.getComponent().getClassName());
		KillOffUI killOff = Robolectric.buildActivity(KillOffUI.class, kill).setup().get();
		killOff.findViewById(R.id.kill_off_btn).performClick();
		// Default true proves the button stored the kick-off flag as false.
		assertFalse(CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_KICKOFF.getId(), true));
		LoginHistoryUI history = open(killOff, LoginHistoryUI.class);
		logInAgain(history, TestSupport.PASSWORD);
	}

	/** Logs in on the remembered-number screen and lands on the main screen. */
	private static void logInAgain(LoginHistoryUI history, String password) {
		type(history, R.id.login_password_et, password);
		history.findViewById(R.id.login_btn).performClick();
		// A correct password finishes the screen, so waiting for it to finish is the sign the
		// login went through.
		TestSupport.waitFor(history::isFinishing);
		assertEquals(LauncherUI.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		assertTrue(isActive());
	}

	private static boolean isActive() {
		// Default false, so a missing key counts as signed out.
		return CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), false);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the screen the activity starts and builds it. */
	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Polls with peek so the intent stays queued for the get on the next line.
		TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails at once if a different screen was started.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Types both entries and presses the finish item. */
	private static void setPassword(RegByMobileSetPwdUI setPwd, String password, String again) {
		type(setPwd, R.id.regbymobilereg_pass_et, password);
		type(setPwd, R.id.regbymobilereg_pass_again_et, again);
		// Menu item 0 is the finish action that checks and submits both entries.
		shadowOf(setPwd).clickMenuItem(0);
	}

	private static void assertDialog(Activity activity, int message) {
		// The latest dialog is used, so one shown for an earlier pair would fail the isShowing
		// check after it is dismissed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
		// Dismissed so the next call finds only a dialog raised after this one.
		dialog.dismiss();
	}
}
