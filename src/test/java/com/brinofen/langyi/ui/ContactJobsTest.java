/*
 * Drives the launcher's contacts tab under Robolectric, with contacts written into a test address
 * book through PhoneProviders, and checks what the screens show and which intents they start. The
 * helpers open tab index 2, find the ListView inside its pull-to-refresh wrapper and shift every
 * contact position past the list's header views, so counts and row lookups never include headers.
 * Each test signs an account up first, either together with opening the launcher or before
 * building LauncherUI itself. The lifecycle rule from TestSupport wraps every test, and touches
 * are synthesised as single MotionEvents sent straight to the target view.
 */
package com.brinofen.langyi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.PhoneProviders;
import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.core.tools.ContactPhotoLoader;
import com.brinofen.langyi.model.AccountInfo;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.conference.Interphone;
import com.brinofen.langyi.service.HSCoreService;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.base.CCPMaskLayout;
import com.brinofen.langyi.ui.base.CCPPullToRefreshListView;
import com.brinofen.langyi.ui.chatroom.ChatroomUI;
import com.brinofen.langyi.ui.contact.BizContactEntranceView;
import com.brinofen.langyi.ui.contact.ChatroomContactEntranceView;
import com.brinofen.langyi.ui.contact.ContactDetailActivity;
import com.brinofen.langyi.ui.enterprise.EnterpriseActivity;
import com.brinofen.langyi.ui.group.GroupActivity;
import com.brinofen.langyi.ui.im.ChattingUI;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.talkroom.TalkRoomUI;
import com.brinofen.langyi.ui.voipcall.CallInActivity;
import com.brinofen.langyi.utils.Global;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.interphone.InterphoneInviteMsg;
import com.brinofen.rtmx.R;

/**
 * Issue 13: the contacts tab with its letter index, which contacts use the app, a contact's
 * details and actions, and the two header entries; contacts are put into a test address book.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/**
	 * Set-up and tear-down from TestSupport.lifecycle run around every test in this class.
	 */
	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	/**
	 * Switches the launcher to tab 2, then waits, because getView() can still be null right after
	 * the switch and every helper below dereferences it.
	 */
	private static ContactUI contactTab(LauncherUI launcher) {
		launcher.ctrlViewTab(2);
		ContactUI tab = (ContactUI) launcher.getTabView(2);
		TestSupport.waitFor(() -> tab.getView() != null);
		return tab;
	}

	/**
	 * The refreshable view is the inner ListView; header views occupy its first positions, ahead
	 * of the contacts.
	 */
	private static ListView list(ContactUI tab) {
		return ((CCPPullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Waits until the list shows count contacts below its headers. */
	private static ListView waitForContacts(ContactUI tab, int count) {
		// With h header views, the wait passes only when the adapter holds h + count entries. For
		// example, two headers and four contacts need an adapter count of 6.
		ListView list = list(tab);
		TestSupport.waitFor(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
		return list;
	}

	private static View row(ListView list, int position) {
		// Builds the row afresh through the adapter with no recycled view, so rows that are not
		// laid out on screen can be read too. Contact position 0 maps to adapter position h, the
		// first entry after the headers.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static void touch(View v, int action, float y) {
		// Down time and event time are both now, at x = 10 and the given y in the view's own
		// coordinates. The event is recycled after dispatch because MotionEvent.obtain takes it
		// from a pool.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void browseContactsWithTheLetterIndex() {
		PhoneProviders.add(21, "安娜", "13500000021");
		PhoneProviders.add(22, "白云", "13500000022");
		PhoneProviders.add(23, "王五", "13500000023");
		PhoneProviders.add(24, "Wendy", "13500000024");
		PhoneProviders.add(25, "无号码");
		ContactUI tab = contactTab(TestSupport.signUpAndOpenLauncher("13813000001"));
		// the contact without a number is left out; A, B and W start their groups
		ListView list = waitForContacts(tab, 4);
		// Expected order of the rows, and the letter heading each one shows.
		String[] names = { "安娜", "白云", "王五", "Wendy" };
		// Null means the heading view must be hidden, as Wendy shares W with the row above it.
		String[] letters = { "A", "B", "W", null };
		for (int i = 0; i < names.length; i++) {
			View row = row(list, i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
			TextView catalog = (TextView) row.findViewById(R.id.contactitem_catalog);
			// A visible heading is compared by its text and a hidden one as null, so a heading
			// that shows where it should not fails the test.
			assertEquals(letters[i], catalog.getVisibility() == View.VISIBLE ? catalog.getText().toString() : null);
		}
		// touching W on the index jumps to the first W contact
		View bar = tab.getView().findViewById(R.id.address_scrollbar);
		// Middle of slice 23 of 28 equal slices of the bar's height. For a bar 560 px high, that
		// is 23.5 * 560 / 28 = 470 px; the test takes this slice as W.
		float y = (23 + 0.5f) * bar.getHeight() / 28;
		// A down followed by an up at the same y, as a tap.
		touch(bar, MotionEvent.ACTION_DOWN, y);
		touch(bar, MotionEvent.ACTION_UP, y);
		// The first W contact is contact position 2 after the headers; either scrolling it to the
		// top or selecting it satisfies the wait.
		TestSupport.waitFor(() -> list.getFirstVisiblePosition() == 2 + list.getHeaderViewsCount()
				|| list.getSelectedItemPosition() == 2 + list.getHeaderViewsCount());
	}

	@Test
	public void letterIndexTouchedBeforeTheContactsHaveLoaded() {
		PhoneProviders.add(26, "安娜", "13500000026");
		// Only signs up here, so the executor override below is in place before the launcher is
		// built and starts its load.
		TestSupport.signUp("13813000006");
		// the contact load is held back: no AsyncTask runs from here on
		ShadowPausedAsyncTask.overrideExecutor(task -> {
		});
		ContactUI tab = contactTab(Robolectric.buildActivity(LauncherUI.class).setup().get());
		View bar = tab.getView().findViewById(R.id.address_scrollbar);
		// Middle of slice 1 of 28 on the index bar.
		float y = (1 + 0.5f) * bar.getHeight() / 28;
		touch(bar, MotionEvent.ACTION_DOWN, y);
		touch(bar, MotionEvent.ACTION_UP, y);
		// With nothing loaded there is nothing to jump to, and the test passes only if the touch
		// neither throws nor scrolls the list.
		assertEquals(0, list(tab).getFirstVisiblePosition());
	}

	/** Signs friend up and gives the account a nickname, signature and photo through the app. */
	private static void friend(String mobile) {
		TestSupport.signUp(mobile);
		// An 8 x 8 red bitmap, encoded as PNG, becomes the account's icon bytes; PNG ignores the
		// quality argument of 100.
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		AccountInfo info = new AccountInfo();
		info.setDisplayName("小明");
		info.setSignature("天天向上");
		info.setIcon(png.toByteArray());
		// The save runs while the friend is the signed-up account, before the test signs up its
		// own account.
		TestSupport.call(callback -> ContactService.getInstance().doSaveAccountInfo(callback, info));
	}

	@Test
	public void pullToRefreshShowsWhoUsesTheApp() {
		// One contact whose number is the friend's account, and one with no account.
		PhoneProviders.add(31, "韩梅梅", "13813000002");
		PhoneProviders.add(32, "路人", "13500000032");
		friend("13813000002");
		ContactUI tab = contactTab(TestSupport.signUpAndOpenLauncher("13813000003"));
		ListView list = waitForContacts(tab, 2);
		// The test does not assert the order of the two names, so the friend's row is found by its
		// name; the other row is 1 - friendRow.
		int friendRow = "韩梅梅".equals(((TextView) row(list, 0).findViewById(R.id.tv_name)).getText()) ? 0 : 1;
		// Before any refresh, the friend is not yet known as an app user, so the badge is
		// INVISIBLE.
		assertEquals(View.INVISIBLE, row(list, friendRow).findViewById(R.id.iv_isregister).getVisibility());

		View pull = tab.getView().findViewById(R.id.pull_refresh_list);
		// A drag from y 10 to 600 in two moves, then a release, pulls the list down far enough to
		// start its refresh.
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 300);
		touch(pull, MotionEvent.ACTION_MOVE, 600);
		touch(pull, MotionEvent.ACTION_UP, 600);
		// The refresh counts as done once the friend's number has a VoIP entry in local storage.
		TestSupport.waitFor(() -> UserSipInfoStorage.getInstance().isExistVoipByPhone("13813000002"));
		assertEquals("小明", Global.getDisplayName("13813000002"));
		// the photo is fetched by the core service
		Intent photos = null;
		// Drains every recorded service start and keeps the last one whose action is
		// ACTION_GET_PHOTO; all other starts are discarded.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			photos = HSCoreService.ACTION_GET_PHOTO.equals(i.getAction()) ? i : photos;
		}
		// Robolectric records service starts without running them, so the photo fetch is run by
		// hand with that intent.
		Robolectric.buildService(HSCoreService.class, photos).create().startCommand(0, 1);
		TestSupport.waitFor(() -> UserSipInfoStorage.getInstance().queryPhoto("13813000002") != null);
		// the list shows the badge and the photo for the friend only
		Bitmap gray = Global.getCacheBitmap("icon_touxiang_persion_gray");
		TestSupport.waitFor(() -> ((BitmapDrawable) ((CCPMaskLayout) row(list, friendRow)
				.findViewById(R.id.contact_avatar_iv)).getContentView().getDrawable()).getBitmap() != gray);
		assertEquals(View.VISIBLE, row(list, friendRow).findViewById(R.id.iv_isregister).getVisibility());
		// The contact without an account keeps no badge after the refresh.
		assertEquals(View.INVISIBLE, row(list, 1 - friendRow).findViewById(R.id.iv_isregister).getVisibility());
	}

	/** A stored photo already of the avatar's 50 x 50: scaling hands back the same bitmap, which must stay drawable. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aStoredPhotoOfAvatarSizeStaysDrawable() {
		PhoneProviders.add(61, "赵六", "13813000061");
		TestSupport.signUp("13813000006");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Stored before the launcher is built, so the first list load already finds the photo and
		// no fetch is involved.
		UserSipInfoStorage.getInstance().updateContactStatePhoto("13813000061", "md5", png.toByteArray());
		ListView list = waitForContacts(contactTab(Robolectric.buildActivity(LauncherUI.class).setup().get()), 1);
		Bitmap gray = Global.getCacheBitmap("icon_touxiang_persion_gray");
		TestSupport.waitFor(() -> ((BitmapDrawable) ((CCPMaskLayout) row(list, 0).findViewById(R.id.contact_avatar_iv))
				.getContentView().getDrawable()).getBitmap() != gray);
		assertFalse(((BitmapDrawable) ((CCPMaskLayout) row(list, 0).findViewById(R.id.contact_avatar_iv))
				.getContentView().getDrawable()).getBitmap().isRecycled());
		// the loader of the group member lists, as the core service starts it for a fetched photo
		ContactPhotoLoader.getInstance().load("13813000061");
		TestSupport.waitFor(() -> ContactPhotoLoader.getInstance().getPhoto("13813000061") != null);
		// The loader's copy, made from the same stored bytes, must also still be usable after the
		// row has drawn its own.
		assertFalse(ContactPhotoLoader.getInstance().getPhoto("13813000061").isRecycled());
	}

	@Test
	public void contactDetailShowsAndActs() {
		// Two numbers for one contact plus an email row; all three are expected on the detail
		// page.
		PhoneProviders.add(41, "李华", "13813000041", "13500000041");
		PhoneProviders.row(41, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "lihua@example.com");
		LauncherUI launcher = TestSupport.signUpAndOpenLauncher("13813000004");
		// Marks the first number as an app user with a VoIP account and a signature, stored
		// directly instead of through a refresh.
		ContactState.Entry state = new ContactState.Entry();
		state.setMobile("13813000041");
		state.setSipaccount("80010000041");
		state.setSignature("好好学习");
		ArrayList<ContactState.Entry> states = new ArrayList<ContactState.Entry>();
		states.add(state);
		UserSipInfoStorage.getInstance().addContactState(states);
		ListView list = waitForContacts(contactTab(launcher), 1);
		// Clicks the first contact after the headers. The intent it records is then replayed into
		// a real ContactDetailActivity, since Robolectric does not start activities itself.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(launcher).getNextStartedActivity();
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
		View root = detail.findViewById(R.id.contact_details);
		for (String shown : new String[] { "13813000041", "13500000041", "lihua@example.com" }) {
			// TestSupport.find looks for a view under root by its text; the text itself serves as
			// the failure message.
			assertNotNull(shown, TestSupport.find(root, shown));
		}
		assertEquals("李华", ((TextView) detail.findViewById(R.id.contact_nameTv)).getText().toString());
		assertEquals("好好学习", ((TextView) detail.findViewById(R.id.x_mood)).getText().toString());

		// SMS: two numbers, so a choice first
		detail.findViewById(R.id.sms_chat).performClick();
		TestSupport.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "13500000041");
		// The SMS goes to the picked number through an smsto: URI.
		assertEquals("smsto:13500000041", shadowOf(detail).getNextStartedActivity().getDataString());
		// IM and video go to the VoIP account
		detail.findViewById(R.id.im_chat).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChattingUI.class.getName(), chat.getComponent().getClassName());
		// The chat recipient is the VoIP account from the stored state, not either phone number.
		assertEquals("80010000041", chat.getStringExtra("recipients"));
		detail.findViewById(R.id.video_chat).performClick();
		Intent video = shadowOf(detail).getNextStartedActivity();
		assertEquals(CallInActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(Device.CallType.VIDEO, video.getSerializableExtra(Device.CALLTYPE));
		// dial, here in the direct mode
		CCPPreferences.getSharedPreferences().edit().putBoolean("settings_dial_mod_backcall", false)
				.putBoolean("settings_dial_mod_direct", true).commit();
		detail.findViewById(R.id.net_phone_chat).performClick();
		// Dialling also asks which number to use; picking the first one yields a tel: URI for it.
		TestSupport.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "13813000041");
		assertEquals("tel:13813000041", shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void contactDetailShowsTypesBeyondItsListsAsUnknown() {
		PhoneProviders.add(42, "王芳", "13500000042");
		PhoneProviders.row(42, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "wangfang@example.com");
		// types the label lists don't have, as another app may store them
		ContentValues type = new ContentValues();
		// One update per MIME type writes the given number into DATA2 of every row with that type.
		// Phone rows get 21 and email rows get 5.
		for (String[] t : new String[][] { { CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "21" },
				{ CommonDataKinds.Email.CONTENT_ITEM_TYPE, "5" } }) {
			type.put(ContactsContract.Data.DATA2, Integer.parseInt(t[1]));
			RuntimeEnvironment.getApplication().getContentResolver().update(ContactsContract.Data.CONTENT_URI, type,
					ContactsContract.Data.MIMETYPE + " = ?", new String[] { t[0] });
		}
		// Opened straight from an intent carrying the raw contact id as a long, with no launcher
		// involved.
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent().putExtra("rawContactId", 42L)).setup().get();
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.contact_info);
		// One row per data item: the phone number and the email.
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < 2; i++) {
			// Both rows must show the contact_unknown string as their type label.
			assertEquals(detail.getString(R.string.contact_unknown),
					((TextView) rows.getChildAt(i).findViewById(R.id.contact_detail_typeTv)).getText().toString());
		}
	}

	@Test
	public void contactDetailAutoAnswersTheCallBackAfterComingBack() {
		PhoneProviders.add(43, "赵六", "13500000043");
		// Auto-answer is switched on before the activity exists.
		CCPPreferences.getSharedPreferences().edit().putBoolean("settings_auto_acceptcall", true).commit();
		// A full pause, stop, restart and resume cycle, so the check covers coming back to the
		// screen.
		Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("rawContactId", 43L)).setup()
				.pause().stop().restart().start().resume();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));
		// another caller keeps ringing; the call-back is answered (one hook-key press and release)
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000043");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING,
				RuntimeEnvironment.getApplication().getString(R.string.global_huibo_phone));
		// Exactly two MEDIA_BUTTON broadcasts over all broadcasts so far, which means the first
		// caller's ring pressed no key.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())).count());
	}

	@Test
	public void headerEntriesOpenGroupsEnterpriseAndRooms() {
		LauncherUI launcher = TestSupport.signUpAndOpenLauncher("13813000005");
		// With zero contacts the list holds only headers, but the wait still requires the adapter
		// to be set.
		ListView list = waitForContacts(contactTab(launcher), 0);
		BizContactEntranceView biz = null;
		ChatroomContactEntranceView rooms = null;
		// Each header view is rebuilt through the adapter and matched by type; if a type appears
		// more than once, the last match wins.
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View header = list.getAdapter().getView(i, null, list);
			biz = header instanceof BizContactEntranceView ? (BizContactEntranceView) header : biz;
			rooms = header instanceof ChatroomContactEntranceView ? (ChatroomContactEntranceView) header : rooms;
		}
		// Entrances inside the biz header are found and clicked by their label text.
		TestSupport.click(biz, launcher.getString(R.string.entrance_groups));
		assertEquals(GroupActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		TestSupport.click(biz, launcher.getString(R.string.entrance_enterprise));
		assertEquals(EnterpriseActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		// an invitation into a talk room adds its row; a tap joins it
		assertEquals(0, rooms.getChildCount());
		// Gives the helper a main-looper handler before the message arrives, so whatever it posts
		// runs on the looper the test idles.
		RLVoiceHelper.getInstance().setHandler(new Handler(Looper.getMainLooper()));
		RLVoiceHelper.getInstance().onReceiveInterphoneMsg(new InterphoneInviteMsg("700001", "80010000051", "2024-01-01 10:00:00"));
		// An effectively final copy for the lambdas below, since rooms is reassigned inside the
		// loop.
		ChatroomContactEntranceView shown = rooms;
		TestSupport.waitFor(() -> shown.getChildCount() == 1);
		shown.getChildAt(0).performClick();
		Intent join = shadowOf(launcher).getNextStartedActivity();
		assertEquals(TalkRoomUI.class.getName(), join.getComponent().getClassName());
		// The conference number from the invitation reaches the talk room under this extra key.
		assertEquals("700001", join.getStringExtra("com.ccp.phone.interphone.confNo"));

		// a voice room invitation in a chat adds its row too; the room it opens is titled by the inviter
		RLVoiceHelper.getInstance().onReceiveInstanceMessage(new IMTextMsg("m700002", "2024-01-01 10:00:00", "80019990052",
				Global.clientInfo().getVoipAccount(), "邀请", "{\"com.brinofen.langyi.message_type\":\"0\",\"com.ccp.phone.interphone.confNo\":\"700002\"}"));
		TestSupport.waitFor(() -> shown.getChildCount() == 2);
		// Row order is not fixed. If child 0's tag has type 1, child 1 is clicked; otherwise child
		// 0 is clicked.
		shown.getChildAt(((Interphone) shown.getChildAt(0).getTag()).getType() == 1 ? 1 : 0).performClick();
		Intent room = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ChatroomUI.class.getName(), room.getComponent().getClassName());
		assertEquals("80019990052", room.getStringExtra("chatroom_creator"));
		// Rejects a room name built from a missing value that printed as null.
		assertFalse(room.getStringExtra("chatroom_name").contains("null"));
	}
}
