package com.brinofen.langyi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactsCache;
import com.brinofen.langyi.core.GlobalConstance;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.core.UICallback;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.LauncherUI;
import com.brinofen.langyi.ui.RegisterCASActivity;
import com.brinofen.langyi.ui.StartCASActivity;
import com.brinofen.langyi.ui.base.preference.CCPPreference;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.langyi.ui.plugin.applet.ChatroomMemberSyncHelper;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.Global;
import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.rtmx.R;
import com.brinofen.standin.server.StandInServer;

/**
 * Test support: a fresh start for each test (the server stand-in, the app's singletons and the
 * phone's address book), signing up through the app's screens, waiting for the app's background
 * work (its requests run on pool threads and post their replies to the main looper), and the
 * screen steps the job tests share.
 */
public final class TestSupport {

	/** The password of the accounts signUp makes. */
	public static final String PASSWORD = "abc123";

	private TestSupport() {
	}

	/**
	 * The rule each test class holds. Each test gets a new application, but the classes stay
	 * loaded for the whole sandbox: before the test, the server stand-in starts empty again (on
	 * the same port), the singletons an earlier test's application left (SDK device, voice helper,
	 * contact cache, account database, group member updates on the way) are dropped, and an empty
	 * address book and call log are installed. After it, the AsyncTasks the test started end while
	 * its application is still there: one ending later posts its result into the next test's
	 * start, where the old application can't take it.
	 */
	public static ExternalResource lifecycle() {
		return new ExternalResource() {
			@Override
			protected void before() throws IOException {
				StandInServer.stop();
				CCPCall.shutdown();
				RLVoiceHelper.getInstance().release();
				ContactsCache.getInstance().stop();
				SQLiteManager.getInstance().destroy();
				ChatroomMemberSyncHelper.getInstance().cancel();
				PhoneProviders.install();
				startServer();
			}

			@Override
			protected void after() {
				ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
				waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
				shadowOf(Looper.getMainLooper()).idle();
			}
		};
	}

	/**
	 * Starts the server stand-in on a free loopback port (the same one again for each test) and
	 * points the app at it through the preferences app_ip and hide_ip.
	 */
	public static String startServer() throws IOException {
		String address = "http://127.0.0.1:" + StandInServer.start(StandInServer.getPort());
		CCPPreferences.getSharedPreferences().edit().putString("app_ip", address)
				.putString("hide_ip", address).commit();
		// The app reads app_ip once per process into this field; the preferences above are new
		// for each test, the field is not.
		GlobalConstance.HTTP_ADDRESS = address;
		return address;
	}

	/**
	 * Signs the number up (or in again) through the start and registration screens with the code
	 * the stand-in sends, password PASSWORD; the screens it started and its toasts are cleared.
	 */
	public static void signUp(String mobile) {
		String oldCode = StandInServer.getSmsCode(mobile);
		StartCASActivity start = Robolectric.buildActivity(StartCASActivity.class).setup().get();
		((EditText) start.findViewById(R.id.login_mobile_et)).setText(mobile);
		start.findViewById(R.id.login_btn).performClick();
		RegisterCASActivity reg = Robolectric.buildActivity(RegisterCASActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		reg.findViewById(R.id.auth_code_sms).performClick();
		waitFor(() -> StandInServer.getSmsCode(mobile) != null && !StandInServer.getSmsCode(mobile).equals(oldCode));
		((EditText) reg.findViewById(R.id.auth_code)).setText(StandInServer.getSmsCode(mobile));
		((EditText) reg.findViewById(R.id.regbymobilereg_pass_et)).setText(PASSWORD);
		reg.findViewById(R.id.login_btn).performClick();
		waitFor(() -> Global.IsActive && Global.clientInfo() != null && mobile.equals(Global.clientInfo().getUserid()));
		shadowOf(reg).clearNextStartedActivities();
		ShadowToast.reset();
	}

	/** Signs mobile up, then opens the main screen; what its first start opened (what's new) is cleared. */
	public static LauncherUI signUpAndOpenLauncher(String mobile) {
		signUp(mobile);
		LauncherUI launcher = Robolectric.buildActivity(LauncherUI.class).setup().get();
		waitFor(() -> true);
		shadowOf(launcher).clearNextStartedActivities();
		return launcher;
	}

	/**
	 * Signs up the friend, then the user, who gets the friend's VoIP account as a contact state
	 * (as a contact refresh stores it); returns the friend's VoIP account.
	 */
	public static String signUpWithFriend(String mobile, String friendMobile) {
		signUp(friendMobile);
		ContactState.Entry friend = new ContactState.Entry();
		friend.setMobile(friendMobile);
		friend.setSipaccount(Global.clientInfo().getVoipAccount());
		signUp(mobile);
		ArrayList<ContactState.Entry> entries = new ArrayList<ContactState.Entry>();
		entries.add(friend);
		UserSipInfoStorage.getInstance().addContactState(entries);
		return friend.getSipaccount();
	}

	/** Runs the main looper until the condition holds, for at most thirty seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/**
	 * Registers the SDK device of the signed-in account as HSCoreService does; the helper of an
	 * earlier login is dropped first, as logout does.
	 */
	public static void registerSdk() {
		RLVoiceHelper.getInstance().release();
		CASApplication.getInstance().setRlVoiceHelper(null);
		CASApplication.getInstance().initVoipHelper();
		waitFor(() -> RLVoiceHelper.getInstance().getDevice() != null);
	}

	/** Runs a request of the core service and waits for its reply; an error fails the test. */
	public static Document call(Consumer<UICallback> request) {
		Object[] reply = new Object[1];
		request.accept(new UICallback() {
			public void onProcess(Document doc) {
				reply[0] = doc;
			}

			public void onError(String requestKey, Exception e) {
				reply[0] = new AssertionError(requestKey, e);
			}

			public void showConnectionProgress(int index, String label) {
			}

			public void closeConnectionProgress() {
			}

			public void notifyProgress(String label, int percent) {
			}
		});
		waitFor(() -> reply[0] != null);
		if (reply[0] instanceof AssertionError) {
			throw (AssertionError) reply[0];
		}
		return (Document) reply[0];
	}

	/** Opens the screen and lets it settle. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		waitFor(() -> true);
		return a;
	}

	/** Waits until the latest toast shows the text. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The first view under v showing text, or null. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first view of the class under v (v itself included), or null. */
	public static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Clicks the first view under root showing text. */
	public static void click(View root, CharSequence text) {
		View v = find(root, text.toString());
		assertNotNull("no view shows " + text, v);
		v.performClick();
	}

	/** Taps the row with the key, as on the list. */
	public static void clickPref(CCPPreference ui, String key) {
		ListView list = (ListView) ui.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + key);
	}

	/** Presses OK on the dialog showing now. */
	public static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an entry of the list dialog showing now. */
	public static void choose(CharSequence item) {
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(item));
	}
}
