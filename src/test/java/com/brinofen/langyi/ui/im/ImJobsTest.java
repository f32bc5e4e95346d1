/*
 * Exercises the messaging screens by injecting incoming messages through
 * RLVoiceHelper.onReceiveInstanceMessage and checking the results in the SQLite store, list
 * adapters, notifications and started intents. Each test logs an account in through TestSupport
 * and builds the chat, launcher, settings, file browser, gallery or notice activities with
 * Robolectric. Results between activities are relayed by hand with receiveResult, because no
 * activity is really started. Sending and storing run off the test thread, so most checks poll a
 * condition with TestSupport.waitFor. The static helpers build message payloads and timestamps,
 * read stored history and conversations, and pull the next started intent of a given class.
 */
package com.brinofen.langyi.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.platformtools.FileOperation;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.im.IMConversation;
import com.brinofen.langyi.model.im.IMessageDetail;
import com.brinofen.langyi.model.im.ImageMsgInfoEntry;
import com.brinofen.langyi.model.im.ImgInfo;
import com.brinofen.langyi.sqlite.ImgInfoStorage;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.sqlite.UserSettingInfoStorage;
import com.brinofen.langyi.ui.CommunicationUI;
import com.brinofen.langyi.ui.LauncherUI;
import com.brinofen.langyi.ui.base.im.ChatFooterPanel;
import com.brinofen.langyi.ui.chatroom.ChatroomUI;
import com.brinofen.langyi.ui.group.GroupInfoUI;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.setting.tools.SettingsPrefKeyTools;
import com.brinofen.langyi.utils.EmoticonUtil;
import com.brinofen.langyi.utils.Global;
import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMDismissGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMInviterMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.rtmx.R;

/** The messaging jobs through the real screens; messages arrive through RLVoiceHelper as the SDK hands them on. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

	/** The other side of the one-to-one chats, a VoIP account; its messages name it 张三. */
	private static final String PEER = "80019991401";

	/**
	 * Every test method runs inside the resource returned by TestSupport.lifecycle.
	 */
	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	/** Signs the number up through the app's own screens, then registers the SDK device as HSCoreService does. */
	private static void logIn(String mobile) {
		TestSupport.signUp(mobile);
		TestSupport.registerSdk();
	}

	/**
	 * Read fresh on each call, so it follows whichever account logged in last; the group notice
	 * tests save the admin's account before switching back.
	 */
	private static String me() {
		return Global.clientInfo().getVoipAccount();
	}

	/**
	 * pairs is a flat key and value list, for example ("k","v") adds "k":"v" after the name and
	 * mobile; an odd count fails on its last key.
	 */
	private static String userData(String name, String mobile, String... pairs) throws Exception {
		JSONObject o = new JSONObject().put("contact_user", name).put("user_mobile", mobile);
		for (int i = 0; i < pairs.length; i += 2) {
			o.put(pairs[i], pairs[i + 1]);
		}
		return o.toString();
	}

	/** The SDK's time of a message sent ago milliseconds before now. */
	private static String now(long ago) {
		// Formatted in the default time zone, with no zone in the text; ago 60000 dates a message
		// one minute before now.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - ago));
	}

	private static void receive(String sender, String receiver, String text) throws Exception {
		receive(sender, receiver, text, 0);
	}

	/** A text message from sender to receiver (this account, or a group), as the SDK delivers it. */
	private static void receive(String sender, String receiver, String text, long ago) throws Exception {
		// The nanoTime string serves as a message id that differs on each call within a run.
		RLVoiceHelper.getInstance().onReceiveInstanceMessage(new IMTextMsg(String.valueOf(System.nanoTime()), now(ago),
				sender, receiver, text, userData("张三", "13800149999")));
	}

	/** An attachment from PEER: the SDK fetches it from url into the app's folder. */
	private static void receiveFile(String url, String name) throws Exception {
		// The extension is the text after the last dot: "a1b2c3.jpg" gives "jpg", and a name with
		// no dot gives the whole name, since lastIndexOf returns -1. The original name travels in
		// the user data under the file_name key.
		RLVoiceHelper.getInstance().onReceiveInstanceMessage(new IMAttachedMsg(String.valueOf(System.nanoTime()), now(0),
				PEER, me(), url, name.substring(name.lastIndexOf('.') + 1), false, userData("张三", "13800149999", "com.brinofen.langyi.file_name", name)));
	}

	private static ActivityController<ChattingUI> chat(String recipients, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChattingUI.class).putExtra("recipients", recipients)
				.putExtra("contact_user", name);
		// setup takes the activity through create, start and resume; the controller is returned so
		// a test can pause it later.
		return Robolectric.buildActivity(ChattingUI.class, i).setup();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.chatting_list);
	}

	private static View row(ListView list, int position) {
		// A null convertView inflates a fresh row on each call, so the row reflects the adapter's
		// current data, not what is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<IMessageDetail> stored(String contactId) {
		// Reads up to 20 messages of the contact's session; the tests index the result from the
		// earliest message.
		return SQLiteManager.getInstance().queryIMessageList(SQLiteManager.getInstance().querySessionIdByContactId(contactId), 20, null);
	}

	private static IMConversation conversation(String contactId) {
		// Long.MAX_VALUE as the paging bound takes the first page of 20 conversations; returns
		// null when the contact has none.
		for (IMConversation c : SQLiteManager.getInstance().querySessionForPage(20, String.valueOf(Long.MAX_VALUE))) {
			if (c.getContactId().equals(contactId)) {
				return c;
			}
		}
		return null;
	}

	/** The next activity started of this class, skipping the others. */
	private static Intent started(Activity from, Class<?> c) {
		// Consumes started intents until one of class c appears; any skipped intent is lost, and
		// none left fails the test.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError(c.getSimpleName() + " not started");
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static void waitToast(int id) {
		TestSupport.waitForToast(RuntimeEnvironment.getApplication().getString(id));
	}

	/** The launcher on its conversation tab. */
	private static CommunicationUI conversations(LauncherUI launcher) {
		// The second child of the top tab bar is the conversation tab; its fragment is looked up
		// after the click has been processed.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.laucher_tab_top)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		TestSupport.waitFor(() -> true);
		for (Object f : launcher.getSupportFragmentManager().getFragments()) {
			if (f instanceof CommunicationUI) {
				return (CommunicationUI) f;
			}
		}
		throw new AssertionError("no conversation tab");
	}

	/** An 800 x 600 JPEG photo. */
	private static File writeImage(File file) throws IOException {
		// A blank RGB image; its 800-pixel width is what the gallery test checks to tell full size
		// from the thumbnail.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private static File writeText(File file, String text) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
		return file;
	}

	@Test
	public void conversationListShowsUnreadCountsAndDeletes() throws Exception {
		logIn("13800140001");
		receive(PEER, me(), "你好");
		receive(PEER, me(), "在吗");
		LauncherUI launcher = Robolectric.buildActivity(LauncherUI.class).setup().get();
		// Both messages are received before the launcher exists, so the list must show them when
		// it first loads.
		ListView list = (ListView) conversations(launcher).getView().findViewById(R.id.communication_list);
		// Two rows after one peer's messages: the peer's row is at position 1.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		View row = row(list, 1);
		assertEquals("张三", text(row, R.id.communication_name));
		assertEquals("在吗", text(row, R.id.communication_snippet));
		// The unread count is 2, one for each message received while no chat was open.
		assertEquals("2", text(row, R.id.communication_unread));

		list.performItemClick(row, 1, 1);
		Intent open = started(launcher, ChattingUI.class);
		assertEquals(PEER, open.getStringExtra("recipients"));
		assertEquals(SQLiteManager.getInstance().querySessionIdByContactId(PEER), open.getLongExtra("thread_id", 0));

		// A long press asks for confirmation; deleting removes the session, and a session id of 0
		// means none is stored.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		TestSupport.ok();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(0, SQLiteManager.getInstance().querySessionIdByContactId(PEER));
	}

	@Test
	public void chatShowsHistoryAndSendsTextAndEmoji() throws Exception {
		logIn("13800140002");
		receive(PEER, me(), "你好");
		ChattingUI chat = chat(PEER, "张三").get();
		ListView list = list(chat);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("你好", text(row(list, 0), R.id.chatting_content));
		// Opening the chat marks the peer's messages read.
		TestSupport.waitFor(() -> conversation(PEER).getUnreadCount() == 0);

		ChatFooterPanel footer = (ChatFooterPanel) chat.findViewById(R.id.chatting_footer);
		ViewGroup bar = (ViewGroup) footer.getChildAt(0);
		footer.getEditText().setText("晚上见");
		// Child 2 of the input bar sends; the status view shows until the stored message reaches
		// send status 1, then hides.
		bar.getChildAt(2).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.chatting_status).getVisibility());
		TestSupport.waitFor(() -> stored(PEER).get(1).getSendStatus() == 1);
		TestSupport.waitFor(() -> row(list, 1).findViewById(R.id.chatting_status).getVisibility() == View.GONE);
		assertEquals("", footer.getEditText().getText().toString());

		// Child 0 toggles the emoticon grid shown as the footer's second child; cell 0 inserts the
		// first emoticon's text.
		bar.getChildAt(0).performClick();
		GridView grid = (GridView) footer.getChildAt(1);
		assertEquals(View.VISIBLE, grid.getVisibility());
		grid.performItemClick(null, 0, 0);
		String emoji = EmoticonUtil.getEmoticons().get(0);
		assertEquals(emoji, footer.getEditText().getText().toString());
		bar.getChildAt(2).performClick();
		TestSupport.waitFor(() -> stored(PEER).size() == 3 && stored(PEER).get(2).getSendStatus() == 1);
		assertEquals(emoji, stored(PEER).get(2).getMessageBody());
		// The emoticon text becomes both the stored body and the conversation's recent message.
		assertEquals(emoji, conversation(PEER).getRecentMessage());
	}

	@Test
	public void chatSendsAnImageAndAFile() throws Exception {
		logIn("13800140003");
		// The external storage root is where the files written here become visible in the file
		// browser.
		File root = Environment.getExternalStorageDirectory();
		writeImage(new File(root, "photo.jpg"));
		writeText(new File(root, "notes.txt"), "会议纪要");
		ChattingUI chat = chat(PEER, "张三").get();
		for (String name : new String[] { "photo.jpg", "notes.txt" }) {
			chat.findViewById(R.id.chatting_more).performClick();
			// Item 0 of the dialog opened by the more button starts the file browser; a click on a
			// file finishes the browser with its result.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Intent pick = started(chat, FileBrowserActivity.class);
			FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, pick).setup().get();
			ListView files = (ListView) browser.findViewById(R.id.file_browser_list);
			int at = -1;
			for (int i = 0; i < files.getAdapter().getCount(); i++) {
				// Keeps the index of the entry equal to the file name; each pass of the outer loop
				// picks one of the two files.
				at = name.equals(files.getAdapter().getItem(i)) ? i : at;
			}
			files.performItemClick(null, at, at);
			assertTrue(browser.isFinishing());
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
		}
		TestSupport.waitFor(() -> stored(PEER).size() == 2 && stored(PEER).get(0).getSendStatus() == 1
				&& stored(PEER).get(1).getSendStatus() == 1);
		// The image goes once it is zipped, so it may come second.
		int at = stored(PEER).get(0).getMessageType() == 4 ? 0 : 1;
		IMessageDetail image = stored(PEER).get(at);
		// Type 4 is an image and type 2 a file; the big image and the thumbnail are both written
		// under the image folder.
		assertEquals(4, image.getMessageType());
		ImgInfo info = ImgInfoStorage.getInstance().getImgInfo(image.getMessageId());
		assertTrue(new File(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getBigImgPath())).exists());
		assertTrue(new File(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getThumbImgPath())).exists());
		assertEquals(View.VISIBLE, row(list(chat), at).findViewById(R.id.chatting_image).getVisibility());
		IMessageDetail file = stored(PEER).get(1 - at);
		assertEquals(2, file.getMessageType());
		assertEquals("notes.txt", file.getMessageBody());
		// The file message keeps the path of the original file rather than a copy.
		assertEquals(new File(root, "notes.txt").getAbsolutePath(), file.getFileLocalPath());
	}

	@Test
	public void groupChatNamesTheSenderAndClosesWhenLeft() throws Exception {
		logIn("13800140004");
		// A group id as receiver makes this a group chat; only received rows show the sender's
		// name.
		String group = "g8001401";
		receive(PEER, group, "大家好");
		ChattingUI chat = chat(group, "讨论组").get();
		ListView list = list(chat);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals("张三", text(row, R.id.chatting_name));
		assertEquals("大家好", text(row, R.id.chatting_content));

		ChatFooterPanel footer = (ChatFooterPanel) chat.findViewById(R.id.chatting_footer);
		footer.getEditText().setText("收到");
		((ViewGroup) footer.getChildAt(0)).getChildAt(2).performClick();
		TestSupport.waitFor(() -> stored(group).size() == 2 && stored(group).get(1).getSendStatus() == 1);
		// The name view is hidden on the account's own message.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.chatting_name).getVisibility());

		// In a group chat, menu id 0 opens the group's details; a result with EXTRA_QUIT true
		// closes the chat.
		shadowOf(chat).clickMenuItem(0);
		Intent info = started(chat, GroupInfoUI.class);
		assertEquals(group, info.getStringExtra("group_id"));
		shadowOf(chat).receiveResult(info, Activity.RESULT_OK, new Intent().putExtra(GroupInfoUI.EXTRA_QUIT, true));
		assertTrue(chat.isFinishing());
	}

	@Test
	public void receivedMessageIsListedBadgedAndNotifiedUnlessItsChatIsOpen() throws Exception {
		logIn("13800140005");
		LauncherUI launcher = Robolectric.buildActivity(LauncherUI.class).setup().get();
		ListView list = (ListView) conversations(launcher).getView().findViewById(R.id.communication_list);
		// Received while the launcher is open, so the list, the tab badge and a notification must
		// all update.
		receive(PEER, me(), "你好");
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("1", text(row(list, 1), R.id.communication_unread));
		TextView badge = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) launcher.findViewById(R.id.laucher_tab_top))
				.getChildAt(0)).getChildAt(1)).getChildAt(1);
		TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		assertEquals(1, notifications().size());
		// The notification text is the message body.
		assertEquals("你好", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		((NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		ChattingUI chat = chat(PEER, "张三").get();
		// dated by the sender's clock, earlier than the one shown: listed by its date
		receive(PEER, me(), "在吗", 60000);
		TestSupport.waitFor(() -> list(chat).getAdapter().getCount() == 2);
		// A message dated earlier than the one already shown is listed first.
		assertEquals("在吗", text(row(list(chat), 0), R.id.chatting_content));
		// No notification is posted while that peer's chat is open, and its messages are marked
		// read.
		assertEquals(0, notifications().size());
		TestSupport.waitFor(() -> conversation(PEER).getUnreadCount() == 0);
	}

	@Test
	public void chatSettingsMuteStickAndClearTheHistory() throws Exception {
		logIn("13800140006");
		receive(PEER, me(), "你好", 60000);
		ActivityController<ChattingUI> controller = chat(PEER, "张三");
		ChattingUI chat = controller.get();
		TestSupport.waitFor(() -> list(chat).getAdapter().getCount() == 1);
		shadowOf(chat).clickMenuItem(0);
		Intent open = started(chat, SingleChatInfoUI.class);
		SingleChatInfoUI info = Robolectric.buildActivity(SingleChatInfoUI.class, open).setup().get();
		// Clicking each row flips a per-contact setting: new message notices off, sticky top on.
		info.findViewById(R.id.single_chat_new_msg).performClick();
		info.findViewById(R.id.single_chat_sticky_top).performClick();
		assertFalse(UserSettingInfoStorage.getInstance().getUserSetting(PEER).newMsgNotification);
		assertTrue(UserSettingInfoStorage.getInstance().getUserSetting(PEER).stickyTop);

		info.findViewById(R.id.single_chat_clear).performClick();
		// Clearing asks for confirmation and confirms with a toast; the cleared state reaches the
		// chat only through the result relayed after back.
		TestSupport.ok();
		waitToast(R.string.single_chat_cleared);
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(info.isFinishing());
		shadowOf(chat).receiveResult(open, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		TestSupport.waitFor(() -> true);
		assertEquals(0, list(chat).getAdapter().getCount());
		assertTrue(stored(PEER).isEmpty());
		// The conversation stays, but with no recent message.
		assertNull(conversation(PEER).getRecentMessage());

		// Sticky: first in the list though older; muted: no notification once the chat is closed.
		controller.pause();
		receive("80019991402", me(), "新朋友");
		// The sticky conversation stays first although the other contact's message is newer; that
		// unmuted contact gets one notification.
		assertEquals(PEER, SQLiteManager.getInstance().querySessionForPage(20, String.valueOf(Long.MAX_VALUE)).get(0).getContactId());
		assertEquals(1, notifications().size());
		((NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		receive(PEER, me(), "还在吗");
		// The muted peer gets none.
		assertEquals(0, notifications().size());
	}

	/** Runs a request of the app's ContactService and returns its reply. */
	@Test
	public void groupNoticesAcceptAndRejectInvitations() throws Exception {
		logIn("13800140007");
		// The second account creates two groups and invites the first account's mobile to each;
		// every call must return the success code.
		logIn("13800140008");
		String admin = me();
		String[] groups = new String[2];
		for (int i = 0; i < 2; i++) {
			Document created = TestSupport.call(cb -> ContactService.getInstance().doCreateGroup(cb, "群组", 0, "", 1));
			assertEquals("000000", created.getRespCode());
			// The reply object of a successful create is the new group's id.
			groups[i] = (String) created.getObject();
			String group = groups[i];
			assertEquals("000000", TestSupport.call(cb -> ContactService.getInstance()
					.doInviteGroupMembers(cb, group, "", "0", "13800140007")).getRespCode());
		}
		// Back as the invitee, an invitation message from the admin arrives for each group; the
		// wait ends once the second group's details are stored.
		logIn("13800140007");
		for (String group : groups) {
			RLVoiceHelper.getInstance().onReceiveInstanceMessage(new IMInviterMsg(String.valueOf(System.nanoTime()), now(0), group, admin, ""));
		}
		TestSupport.waitFor(() -> SQLiteManager.getInstance().queryGroupName(groups[1]) != null);
		SystemMsgActivity notices = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.system_msg_list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 holds the first group, as accepting it makes that group joined.
		View row = row(list, 1);
		assertEquals("群组", text(row, R.id.system_msg_group));
		row.findViewById(R.id.system_msg_accept).performClick();
		waitToast(R.string.system_msg_accepted);
		assertTrue(SQLiteManager.getInstance().isJoinGroup(groups[0]));
		assertEquals(1, list.getAdapter().getCount());

		// The remaining row is the second group; rejecting it leaves it unjoined and empties the
		// list.
		row(list, 0).findViewById(R.id.system_msg_reject).performClick();
		waitToast(R.string.system_msg_rejected);
		assertFalse(SQLiteManager.getInstance().isJoinGroup(groups[1]));
		assertEquals(0, list.getAdapter().getCount());

		// the admin dismisses the group joined: its notice shows while the screen is open
		RLVoiceHelper.getInstance().onReceiveInstanceMessage(new IMDismissGroupMsg(String.valueOf(System.nanoTime()), now(0), groups[0], admin, ""));
		// A dismiss notice for the joined group is added to the list while the screen is open.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
	}

	/** A group the server doesn't know fails its detail query; a later group's notice still gets its details. */
	@Test
	public void groupNoticesGoOnAfterAGroupIsNotFound() throws Exception {
		logIn("13800140010");
		logIn("13800140011");
		String admin = me();
		String group = (String) TestSupport.call(cb -> ContactService.getInstance().doCreateGroup(cb, "讨论组", 0, "", 1)).getObject();
		logIn("13800140010");
		// The first id is one the server does not know; its detail query fails before the real
		// group's invitation arrives.
		for (String id : new String[] { "g1", group }) {
			RLVoiceHelper.getInstance().onReceiveInstanceMessage(new IMInviterMsg(String.valueOf(System.nanoTime()), now(0), id, admin, ""));
		}
		// The real group's name being stored shows the later notice was still handled.
		TestSupport.waitFor(() -> "讨论组".equals(SQLiteManager.getInstance().queryGroupName(group)));
	}

	/** Received files whose name has no extension, or that come with none set, are stored as files. */
	@Test
	public void receivedFilesWithoutAnExtensionAreStoredAsFiles() throws Exception {
		logIn("13800140012");
		String url = "file://" + writeText(new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt"), "计划").getAbsolutePath();
		// Both attachments point at the same file: one name has no extension and an empty
		// extension is passed, the other has an extension but null is passed.
		for (String[] file : new String[][] { { "README", "" }, { "plan.txt", null } }) {
			RLVoiceHelper.getInstance().onReceiveInstanceMessage(new IMAttachedMsg(String.valueOf(System.nanoTime()), now(0),
					PEER, me(), url, file[1], false, userData("张三", "13800149999", "com.brinofen.langyi.file_name", file[0])));
		}
		assertEquals(2, stored(PEER).size());
		for (IMessageDetail file : stored(PEER)) {
			assertEquals(2, file.getMessageType());
			// The stored extension comes from the file name: "txt" for plan.txt, empty for README.
			assertEquals("plan.txt".equals(file.getMessageBody()) ? "txt" : "", file.getFileExt());
		}
	}

	@Test
	public void chatImageShowsFullSizeAndAReceivedFileOpens() throws Exception {
		logIn("13800140009");
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		String picture = "file://" + writeImage(new File(dir, "sent.jpg")).getAbsolutePath();
		ChattingUI chat = chat(PEER, "张三").get();
		// A received attachment with an image extension is shown as an image row.
		receiveFile(picture, "a1b2c3.jpg");
		ListView list = list(chat);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.chatting_image).getVisibility());
		list.performItemClick(row, 0, 0);
		Intent view = started(chat, ImageGalleryUI.class);
		// The gallery intent carries the message's image entry, whose thumbnail has already been
		// written.
		ImageMsgInfoEntry entry = (ImageMsgInfoEntry) view.getSerializableExtra("ccp@chatting_message");
		assertTrue(new File(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, entry.getThumbImgPath())).exists());
		ImageGalleryUI gallery = Robolectric.buildActivity(ImageGalleryUI.class, view).setup().get();
		ImageView image = (ImageView) gallery.findViewById(R.id.image_gallery_image);
		// The gallery shows the full 800-pixel image, not the thumbnail; a tap on it closes the
		// gallery.
		assertEquals(800, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		image.performClick();
		assertTrue(gallery.isFinishing());

		receiveFile("file://" + writeText(new File(dir, "plan.txt"), "计划").getAbsolutePath(), "plan.txt");
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(row(list, 1), 1, 1);
		Intent open = shadowOf(chat).getNextStartedActivity();
		// A plain file opens with ACTION_VIEW and a text/plain type pointing at the stored copy of
		// its contents.
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertEquals("计划", new String(Files.readAllBytes(Paths.get(open.getData().getPath())), "UTF-8"));

		// a voice message plays on the earpiece when the setting says so, else on the speaker
		receiveFile("file://" + writeText(new File(dir, "hello.amr"), "amr").getAbsolutePath(), "hello.amr");
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		// Registering a duration for the stored voice file lets the shadow MediaPlayer prepare and
		// play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stored(PEER).get(2).getFileLocalPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		for (boolean earpiece : new boolean[] { true, false }) {
			CCPPreferences.getSharedPreferences().edit().putBoolean(SettingsPrefKeyTools.SETTINGS_VOICE_PLAY_MODE, earpiece).commit();
			list.performItemClick(row(list, 2), 2, 2);
			// The voice play setting true selects the voice call stream, false the music stream.
			assertEquals(earpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC,
					shadowOf(FileAccessor.getMediaPlayer()).getTheAudioStreamType());
		}

		// a voice room invitation opens the room titled by its inviter
		RLVoiceHelper.getInstance().onReceiveInstanceMessage(new IMTextMsg(String.valueOf(System.nanoTime()), now(0), PEER, me(),
				"邀请", userData("张三", "13800149999", "com.brinofen.langyi.message_type", "0", "com.ccp.phone.interphone.confNo", "700003")));
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
		list.performItemClick(row(list, 3), 3, 3);
		Intent join = started(chat, ChatroomUI.class);
		assertEquals(PEER, join.getStringExtra("chatroom_creator"));
		// The room name is built from the inviter and must not contain "null".
		assertFalse(join.getStringExtra("chatroom_name").contains("null"));
	}
}
