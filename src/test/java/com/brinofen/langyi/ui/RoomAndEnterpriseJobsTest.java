/*
 * Robolectric tests of the voice room, talk room and enterprise directory screens, and of the
 * voice helper and enterprise book calls they rely on. Both room tests go through openRoom, which
 * signs up a user with a friend, registers the SDK, picks the friend in CapabilityMembers for the
 * given type and opens the room activity the picker starts. The directory test starts
 * HSCoreService by hand from the intent its menu item queued, because Robolectric records started
 * services instead of running them. Asynchronous results are awaited with TestSupport.waitFor
 * before each assertion.
 */
package com.brinofen.langyi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.model.enterprise.EnterpriseBook;
import com.brinofen.langyi.service.HSCoreService;
import com.brinofen.langyi.ui.chatroom.ChatroomUI;
import com.brinofen.langyi.ui.enterprise.EnterpriseActivity;
import com.brinofen.langyi.ui.enterprise.EnterpriseContactDetailActivity;
import com.brinofen.langyi.ui.talkroom.TalkRoomUI;
import com.brinofen.rtmx.R;

@RunWith(RobolectricTestRunner.class)
public class RoomAndEnterpriseJobsTest {

	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	/** Job 5: a voice room with a picked contact; its creator removes the contact and dismisses the room. */
	@Test
	public void voiceRoom() {
		// Type 2 leads the picker to ChatroomUI; openRoom fails if another activity is started.
		Activity ui = openRoom("13815000051", "13815000052", 2, ChatroomUI.class);
		ListView members = (ListView) ui.findViewById(R.id.simple_list);
		// Members arrive asynchronously, so the count is polled until both rows are present.
		TestSupport.waitFor(() -> members.getAdapter().getCount() == 2);
		((ChatroomUI) ui).onItemLongClick(members, null, 1, 1);
		// After the long press on row 1, TestSupport.ok() answers the prompt it raised; the list
		// then shrinks to one row.
		TestSupport.ok();
		TestSupport.waitFor(() -> members.getAdapter().getCount() == 1);
		// Menu item 2 dismisses the room, after which the activity finishes.
		shadowOf(ui).clickMenuItem(2);
		TestSupport.waitFor(ui::isFinishing);
	}

	/** Job 6: a talk room: hold to speak, release, leave. */
	@Test
	public void talkRoom() {
		// Type 1 leads the picker to TalkRoomUI.
		Activity ui = openRoom("13815000061", "13815000062", 1, TalkRoomUI.class);
		ListView members = (ListView) ui.findViewById(R.id.simple_list);
		TestSupport.waitFor(() -> members.getAdapter().getCount() == 2);
		// The room's result intent carries the conference number under this extra; it stays in
		// CASApplication.interphoneIds while the room is open.
		String confNo = shadowOf(ui).getResultIntent().getStringExtra("com.ccp.phone.interphone.confNo");
		assertTrue(CASApplication.interphoneIds.contains(confNo));
		View speak = ui.findViewById(R.id.simple_list_button);
		TextView status = (TextView) ui.findViewById(R.id.simple_list_tips);
		// Holding the speak button asks to talk; the status ends with talkroom_speaking formatted
		// with an empty argument, so endsWith accepts any text in front of it.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TestSupport.waitFor(() -> status.getText().toString().endsWith(ui.getString(R.string.talkroom_speaking, "")));
		// Releasing must bring back the idle text exactly.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		TestSupport.waitFor(() -> ui.getString(R.string.talkroom_idle).equals(status.getText().toString()));
		// Back finishes the room synchronously and removes its conference number from
		// interphoneIds.
		ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ui.isFinishing());
		assertFalse(CASApplication.interphoneIds.contains(confNo));
	}

	/** Job 7: the directory downloads (101031), one department level per screen, then an employee's detail. */
	@Test
	public void enterpriseDirectory() {
		TestSupport.signUp("13815000071");
		EnterpriseActivity top = TestSupport.open(EnterpriseActivity.class, null);
		// Clearing recorded services makes getNextStartedService return the one menu item 0
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		shadowOf(top).clickMenuItem(0);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is built from the queued intent and onStartCommand is called with flags 0
		// and start id 1, which runs the download.
		Robolectric.buildService(HSCoreService.class, service).create().startCommand(0, 1);
		ListView list = (ListView) top.findViewById(R.id.simple_list);
		// The top screen lists one department row once the download is in.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// Clicking a department starts another EnterpriseActivity for the next level down.
		EnterpriseActivity sub = TestSupport.open(EnterpriseActivity.class, shadowOf(top).getNextStartedActivity());
		ListView subList = (ListView) sub.findViewById(R.id.simple_list);
		TestSupport.waitFor(() -> subList.getAdapter().getCount() == 3);
		// Row 2 of the three rows opens the detail screen of the employee checked below.
		subList.performItemClick(null, 2, 2);
		Activity detail = TestSupport.open(EnterpriseContactDetailActivity.class, shadowOf(sub).getNextStartedActivity());
		assertEquals("张明", ((TextView) detail.findViewById(R.id.contact_nameTv)).getText().toString());
		assertEquals("总经理", ((TextView) detail.findViewById(R.id.contact_numer)).getText().toString());
		// With rawContactId 99 the detail screen finishes during setup.
		assertTrue(TestSupport.open(EnterpriseContactDetailActivity.class, new Intent().putExtra("rawContactId", 99L)).isFinishing());
	}

	/** The rooms' SDK started with no account signed in fails: no device, and the screens hear of it. */
	@Test
	public void sdkWithoutAccountReportsDisconnect() {
		// No sign-up precedes this call, so the SDK starts without an account.
		RLVoiceHelper.getInstance().registerCCP();
		// Polls the broadcasts Robolectric recorded for the disconnect action.
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.brinofen.langyi.intent.CASIntent.INTENT_DISCONNECT_CCP".equals(i.getAction())));
		assertNull(RLVoiceHelper.getInstance().getDevice());
	}

	/** The enterprise book's own download reaches its caller with the directory. */
	@Test
	public void enterpriseBookDownloads() {
		TestSupport.signUp("13815000072");
		// The result of TestSupport.call is what reached the callback, here the enterprise book.
		EnterpriseBook book = (EnterpriseBook) TestSupport.call(cb -> ContactService.getInstance().doGetEnterpriseBook(cb));
		// The same first employee appears as on the detail screen in enterpriseDirectory.
		assertEquals(3, book.getDataList().size());
		assertEquals("张明", book.getEmployeeDataList().get(0).getDisplayName());
	}

	/**
	 * Signs up the friend and the user, gives the user the friend's VoIP account as a contact
	 * state, starts the device, picks the friend in CapabilityMembers of the type and opens the room.
	 */
	private static Activity openRoom(String mobile, String friendMobile, int type, Class<? extends Activity> room) {
		TestSupport.signUpWithFriend(mobile, friendMobile);
		TestSupport.registerSdk();

		CapabilityMembers picker = TestSupport.open(CapabilityMembers.class, new Intent().putExtra("capability_type", type));
		ListView people = (ListView) picker.findViewById(R.id.simple_list);
		// The adapter is null until the picker loads its people; one row, the friend, is expected.
		TestSupport.waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
		people.setItemChecked(0, true);
		// Menu item 0 confirms the checked row and starts the room.
		shadowOf(picker).clickMenuItem(0);
		Intent intent = shadowOf(picker).getNextStartedActivity();
		assertEquals(room.getName(), intent.getComponent().getClassName());
		// The room is built with the picker's own intent, so it receives the picked contact and
		// type.
		return TestSupport.open(room, intent);
	}
}
