/*
 * onCreate works out the recipient, thread id and title, wires up the list, footer, voice button
 * and more-actions dialog, and requests the newest history page. Each request goes through
 * ContactService and is answered in onUpdateUI, keyed by its request code; there it updates
 * mMessages, the only data MessageAdapter draws. A send calls the device through send(), and
 * storeMessage then saves the message as sending and appends it. Its result arrives later through
 * mSdkHandler, which is re-registered on each resume, and onSendResult updates storage and the
 * row. onResume and onPause set and clear the in-front preference, and pausing also cancels any
 * recording in progress.
 */
package com.brinofen.langyi.ui.im;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.platformtools.FileOperation;
import com.brinofen.langyi.core.tools.IMessageHelper;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.group.IMMember;
import com.brinofen.langyi.model.im.IMessageDetail;
import com.brinofen.langyi.model.im.IMessageDetailFactory;
import com.brinofen.langyi.model.im.ImageMsgInfoEntry;
import com.brinofen.langyi.model.im.ImgInfo;
import com.brinofen.langyi.sqlite.ImgInfoStorage;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.base.im.ChatFooterPanel;
import com.brinofen.langyi.ui.group.GroupInfoUI;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.setting.tools.SettingsPrefKeyTools;
import com.brinofen.langyi.utils.DateUtil;
import com.brinofen.langyi.utils.GenerateUtils;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.TextUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.langyi.utils.UserData;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rtmx.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The chat with one contact or with a group ("recipients", the peer's VoIP account or a group id
 * starting with "g"). It shows the history page by page and marks it read; it sends text and
 * emoticons, images, files and voice through the SDK device and stores what it sends, and
 * RLVoiceHelper reports each send result. While it is open its chat raises no notification, and
 * arriving messages are added to the list.
 */
public class ChattingUI extends CASActivity implements ChatFooterPanel.OnChatFooterPanelListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnTouchListener {

	/**
	 * These codes only need to differ from one another; onActivityResult tells the results apart
	 * by them.
	 */
	private static final int REQUEST_CODE_CHAT_INFO = 1;
	private static final int REQUEST_CODE_FILE = 2;
	private static final int REQUEST_CODE_CHATROOM = 3;
	private static final int REQUEST_CODE_TALK_ROOM = 4;

	/** Messages of a history page (SQLiteManager answers 101022 with up to 20). */
	private static final int PAGE_SIZE = 20;

	/** Send state while the message is on its way; RLVoiceHelper then stores 1 (sent) or 0 (failed). */
	private static final int SEND_STATUS_SENDING = 2;

	/** A new time line is shown after this gap between two messages. */
	private static final long TIME_LINE_GAP = 5 * 60 * 1000;

	/**
	 * Stored session id of this chat. While it is 0 or less, loading history and marking messages
	 * read are skipped, and it is looked up again after a send, an arrival or a reload from chat
	 * info.
	 */
	private long mThreadId;
	private String mRecipients;
	/**
	 * Used as the title and as the contact name stored on each sent message.
	 */
	private String mContactUser;
	/**
	 * Decided once from the recipient. It chooses group detail or single-chat info, whether rows
	 * name the sender, and how getMembers builds its list.
	 */
	private boolean mIsGroup;

	private ListView mListView;
	private Button mVoiceButton;
	/**
	 * Held oldest first: history pages are inserted at the front, sent messages are appended at
	 * the end, and the adapter reads positions straight from this list.
	 */
	private final ArrayList<IMessageDetail> mMessages = new ArrayList<IMessageDetail>();
	private final MessageAdapter mAdapter = new MessageAdapter();
	/**
	 * Decoded thumbnails by message id, kept while the screen lives. A null entry records a failed
	 * decode so it is not tried again.
	 */
	private final HashMap<String, Bitmap> mThumbnails = new HashMap<String, Bitmap>();
	/**
	 * True from a history request until its page arrives, so scrolling cannot request the same
	 * page twice.
	 */
	private boolean mLoading;
	/**
	 * Whether the last page was full, meaning older messages may still exist.
	 */
	private boolean mHasMore;

	/** The voice message being recorded, null when none, and its file. */
	private String mRecordingId;
	private String mRecordingPath;

	/** Where the image picked last is zipped to before it is sent. */
	private String mZipImagePath;

	/** SDK events that RLVoiceHelper hands to the screen in front. */
	private final Handler mSdkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Anything other than a Bundle counts as no data, so a send result without a Bundle is
			// ignored.
			Bundle data = msg.obj instanceof Bundle ? (Bundle) msg.obj : null;
			// The send result shares its code with a chat room's speak option, which carries no message.
			if (msg.what == RLVoiceHelper.WHAT_ON_SEND_MEDIAMSG_RES && data != null
					&& data.containsKey("com.ccp.phone.mediamsg")) {
				// Bundle.getInt gives 0 when the reason is absent, and onSendResult treats 0 as
				// success.
				InstanceMsg sent = (InstanceMsg) data.getSerializable("com.ccp.phone.mediamsg");
				onSendResult(sent.getMsgId(), data.getInt("com.ccp.phone.reason"));
			} else if (msg.what == RLVoiceHelper.WHAT_ON_RECORD_TIMEOUT) {
				// The device stopped at its time limit, so the message is stored as if the button
				// had been released.
				stopRecording(false);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.chatting_ui;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mRecipients = intent.getStringExtra("recipients");
		// A group id is recognized by its form alone, so this is known before anything is loaded.
		mIsGroup = TextUtil.isGroupContact(mRecipients);
		mThreadId = intent.getLongExtra("thread_id", 0);
		// Callers may leave out the thread id; 0 or less means the stored session is looked up
		// instead.
		if (mThreadId <= 0) {
			mThreadId = SQLiteManager.getInstance().querySessionIdByContactId(mRecipients);
		}
		// The name: as the caller gave it, else the stored name, the mobile, the account.
		mContactUser = intent.getStringExtra("contact_user");
		if (TextUtils.isEmpty(mContactUser)) {
			mContactUser = Global.getContactDisplayName(mRecipients);
		}
		if (TextUtils.isEmpty(mContactUser)) {
			mContactUser = intent.getStringExtra("user_mobile");
		}
		if (TextUtils.isEmpty(mContactUser)) {
			mContactUser = mRecipients;
		}
		setActionBarTitle(mContactUser);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return true;
			}
		});
		setActionMenuItem(0, getString(R.string.chatting_info), new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Both screens open with REQUEST_CODE_CHAT_INFO, so onActivityResult can act on
				// their quit and reload flags.
				if (mIsGroup) {
					CCPAppManager.doViewGroupDetailForResult(ChattingUI.this, mRecipients, mContactUser,
							REQUEST_CODE_CHAT_INFO);
				} else {
					CCPAppManager.doViewSingleChatInfo(ChattingUI.this, mRecipients, REQUEST_CODE_CHAT_INFO);
				}
				return true;
			}
		});

		mListView = (ListView) findViewById(R.id.chatting_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(mListView);
		((ChatFooterPanel) findViewById(R.id.chatting_footer)).setOnChatFooterPanelListener(this);
		mVoiceButton = (Button) findViewById(R.id.chatting_voice);
		mVoiceButton.setOnTouchListener(this);
		findViewById(R.id.chatting_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});
		// onReceiveBroadcast handles arriving messages and removal from a group.
		registerReceiver(new String[] { "com.brinofen.langyi.intent.CASIntent.INTENT_IM_RECIVE",
				"com.brinofen.langyi.intent.CASIntent.INTENT_REMOVE_FROM_GROUP" });
		// Long.MAX_VALUE asks for the newest page, since every message is older than that.
		loadHistory(Long.MAX_VALUE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is set on every resume, so this screen's send results and record timeouts
		// reach it even after another screen has taken it over.
		RLVoiceHelper.getInstance().setHandler(mSdkHandler);
		// IMessageHelper raises no notification for the chat in front.
		GenerateUtils.savePreference(CCPPreferenceSettings.SETTING_CHATTING_CONTACTID, mRecipients);
		// Messages that arrived while the chat was paused are marked read when it returns.
		setRead();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the mark lets notifications for this chat resume; stopRecording(true) then
		// drops any unfinished voice message along with its file.
		GenerateUtils.savePreference(CCPPreferenceSettings.SETTING_CHATTING_CONTACTID, "");
		stopRecording(true);
	}

	/** The page of messages older than time. */
	private void loadHistory(long time) {
		// A chat with no stored session has no history, so mLoading stays false and scrolling
		// stays free.
		if (mThreadId > 0) {
			mLoading = true;
			ContactService.getInstance().loadIMessageByThread(this, mThreadId, time);
		}
	}

	private void setRead() {
		if (mThreadId > 0) {
			ContactService.getInstance().doSetIMessageTextThreadRead(this, mThreadId, mRecipients);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onUpdateUI(Document document) throws Exception {
		String key = document.getRequestKey();
		if ("101022".equals(key)) {
			ArrayList<IMessageDetail> page = (ArrayList<IMessageDetail>) document.getDataList();
			// On the first page the view jumps to the newest message. Otherwise it keeps the row
			// that was on top: with 20 shown and a page of 20 arriving, the old top row moves to
			// position 20, which is selected.
			boolean first = mMessages.isEmpty();
			// A page under 20 means the oldest message has been reached. A page of exactly 20 may
			// still be the last, and then one more request comes back empty.
			mHasMore = page.size() >= PAGE_SIZE;
			// The page is inserted at index 0 because it is older than every message already
			// shown.
			mMessages.addAll(0, page);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(first ? mMessages.size() - 1 : page.size());
			mLoading = false;
		} else if ("101034".equals(key)) {
			// The shown messages again with the new ones: arrival order and dates may differ.
			mMessages.clear();
			mMessages.addAll((ArrayList<IMessageDetail>) document.getDataList());
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mMessages.size() - 1);
		} else if ("201034".equals(key)) {
			// This answers the delete from the context menu; removeAll matches entries by
			// IMessageDetail.equals against the returned list.
			mMessages.removeAll(document.getDataList());
			mAdapter.notifyDataSetChanged();
		} else if ("201024".equals(key)) {
			// A null object means zipping failed. Otherwise the zipped file is compressed, and
			// that answer, 201028, carries the ImgInfo sent below.
			if (document.getObject() == null) {
				ToastUtil.showMessage(R.string.chatting_image_failed);
			} else {
				ContactService.getInstance().doCompressChattingImage(this, mZipImagePath);
			}
		} else if ("201028".equals(key)) {
			sendImage((ImgInfo) document.getObject());
		}
	}

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		String action = intent.getAction();
		// Only messages for this chat are handled; a missing extra simply fails the equals check.
		if ("com.brinofen.langyi.intent.CASIntent.INTENT_IM_RECIVE".equals(action)
				&& mRecipients.equals(intent.getStringExtra("recipients"))) {
			// The first arriving message may have just created the session.
			if (mThreadId <= 0) {
				mThreadId = SQLiteManager.getInstance().querySessionIdByContactId(mRecipients);
			}
			// While older pages are still unloaded, the reload starts just before the oldest shown
			// message, so the shown range stays the same: an oldest date of 1000 gives 999. Once
			// everything is loaded, 0 reloads the whole thread.
			long from = mMessages.isEmpty() || !mHasMore ? 0 : mMessages.get(0).getDateCreated() - 1;
			ContactService.getInstance().loadNewIMessageByThread(this, mThreadId, from);
			setRead();
		} else if ("com.brinofen.langyi.intent.CASIntent.INTENT_REMOVE_FROM_GROUP".equals(action)
				&& mRecipients.equals(intent.getStringExtra("group_id"))) {
			ToastUtil.showMessage(R.string.chatting_removed_from_group);
			finish();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This runs only when the list comes to rest with the top row visible, more messages may
		// exist, and no page is pending. The oldest shown date then bounds the next page.
		if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && mHasMore && !mLoading
				&& !mMessages.isEmpty()) {
			loadHistory(mMessages.get(0).getDateCreated());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	// ---------------------------------------------------------------- sending

	@Override
	public void onSendText(String text) {
		// Plain text goes as type 1, the same type a voice-room invitation uses.
		sendText(text, 1, userData());
	}

	/**
	 * The user data every message carries, which the receiving side reads: the sender's name and
	 * mobile, then the given key-value pairs.
	 */
	private String userData(String... pairs) {
		JSONObject data = new JSONObject();
		try {
			String mobile = Global.clientInfo().getUserid();
			String name = Global.getDisplayName(mobile);
			data.put("contact_user", TextUtils.isEmpty(name) ? mobile : name);
			data.put("user_mobile", mobile);
			// The condition i + 1 < length drops a trailing key with no value: ("a","1","b") puts
			// only a=1.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				data.put(pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	/**
	 * Hands the message to the SDK device and returns its id, or null when there is no device.
	 */
	private String send(String text, String file, String userData) {
		// Without a device nothing is sent or stored, and every caller checks for the null.
		if (!checkeDeviceHelper()) {
			ToastUtil.showMessage(R.string.chatting_not_connected);
			return null;
		}
		// Callers pass either a text or a file path, with the other one null.
		return getDeviceHelper().sendInstanceMessage(mRecipients, text, file, userData);
	}

	private void sendText(String text, int type, String userData) {
		String msgId = send(text, null, userData);
		if (msgId != null) {
			// The message is stored only after the device accepted it and returned an id; text
			// carries duration 0.
			storeMessage(msgId, type, text, null, userData, 0);
		}
	}

	/** An attachment is stored with its file name as the text, as the receiving side does. */
	private void sendFile(int type, String path, String userData, int duration) {
		String msgId = send(null, path, userData);
		if (msgId != null) {
			// The file name, such as "report.pdf", becomes the body, and the full path stays as
			// the local path so onItemClick can preview the file.
			storeMessage(msgId, type, new File(path).getName(), path, userData, duration);
		}
	}

	/** The zipped image; the message keeps its thumbnail as "THUMBNAIL://" + its id. */
	private void sendImage(ImgInfo info) {
		// getBigImgPath is treated here as a name inside the image folder and is turned into a
		// full path for sending.
		String userData = userData("com.brinofen.langyi.file_name", info.getBigImgPath());
		String msgId = send(null, FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getBigImgPath()),
				userData);
		if (msgId != null) {
			// The ImgInfo is stored under the message id so getThumbnail, onItemClick and resend
			// can find it again.
			info.setMsgId(msgId);
			ImgInfoStorage.getInstance().insertImageInfo(info);
			storeMessage(msgId, 4, info.getBigImgPath(), "THUMBNAIL://" + msgId, userData, 0);
		}
	}

	/** Stores a sent message as on its way and shows it. */
	private void storeMessage(String msgId, int type, String body, String path, String userData, int duration) {
		// The factory builds an incoming-style message, so the box and send state set next are
		// what make it an outgoing row. The extension is taken only when there is a path.
		IMessageDetail m = IMessageDetailFactory.newReceiveIMInstance(msgId, type, null, mRecipients, mContactUser, body,
				System.currentTimeMillis(), userData, null, path, path == null ? null : VoiceUtil.getExtensionName(path),
				duration);
		m.setBox(2);
		m.setSendStatus(SEND_STATUS_SENDING);
		// Inserting may create the session, so the thread id is looked up afterwards if it is
		// still unknown.
		SQLiteManager.getInstance().insertIMessage(m, 2);
		if (mThreadId <= 0) {
			mThreadId = SQLiteManager.getInstance().querySessionIdByContactId(mRecipients);
		}
		m.setThreadId(mThreadId);
		mMessages.add(m);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mMessages.size() - 1);
	}

	/**
	 * RLVoiceHelper stored the result already, but the message may have been stored after that, so
	 * it is written again. A cancelled voice message (230007) was never stored.
	 */
	private void onSendResult(String msgId, int reason) {
		if (reason == 230007) {
			return;
		}
		// Reason 0 becomes state 1 (sent). Any other reason becomes 0, which shows as failed and
		// offers Resend.
		int state = reason == 0 ? 1 : 0;
		SQLiteManager.getInstance().setIMessageSendStatus(msgId, state);
		for (IMessageDetail m : mMessages) {
			if (m.getMessageId() != null && m.getMessageId().equals(msgId)) {
				m.setSendStatus(state);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/** A failed message goes again, as a new message in place of the old one. */
	private void resend(IMessageDetail m) {
		// The old message is deleted first, so storage and the list end up holding only the new
		// one, which gets a fresh id from the device.
		SQLiteManager.getInstance().deleteIMessage(m.getMessageId());
		mMessages.remove(m);
		mAdapter.notifyDataSetChanged();
		// Images are sent again from their stored ImgInfo, types 1 and 10 resend the body as text,
		// and every other type resends the local file with its duration.
		if (m.getMessageType() == 4) {
			sendImage(ImgInfoStorage.getInstance().getImgInfo(m.getMessageId()));
		} else if (m.getMessageType() == 1 || m.getMessageType() == 10) {
			sendText(m.getMessageBody(), m.getMessageType(), m.getUserData());
		} else {
			sendFile(m.getMessageType(), m.getFileLocalPath(), m.getUserData(), m.getDuration());
		}
	}

	/** Hold to talk: pressing starts a voice message, lifting sends it. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the button's own touch handling in place.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startRecording();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			stopRecording(false);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancelled gesture throws the recording away instead of sending it.
			stopRecording(true);
		}
		return false;
	}

	private void startRecording() {
		if (!checkeDeviceHelper()) {
			ToastUtil.showMessage(R.string.chatting_not_connected);
			return;
		}
		// If no file path can be made, no recording starts.
		mRecordingPath = IMessageHelper.getFilePath(FileAccessor.IMESSAGE_VOICE, mRecipients, "amr");
		if (mRecordingPath != null) {
			mRecordingId = getDeviceHelper().startVoiceRecording(mRecipients, mRecordingPath, false,
					userData("com.brinofen.langyi.file_name", new File(mRecordingPath).getName()));
		}
		// The label changes only when the device returned an id; without one, stopRecording
		// returns at once.
		if (mRecordingId != null) {
			mVoiceButton.setText(R.string.chatting_voice_release);
		}
	}

	private void stopRecording(boolean cancel) {
		// Release, cancel, timeout and pause all end here when nothing is recording.
		if (mRecordingId == null) {
			return;
		}
		mVoiceButton.setText(R.string.chatting_voice_press);
		if (cancel) {
			getDeviceHelper().cancelVoiceRecording();
			// A cancelled recording leaves neither a file nor a stored message.
			new File(mRecordingPath).delete();
		} else {
			getDeviceHelper().stopVoiceRecording();
			File file = new File(mRecordingPath);
			// Stored under the id the device gave at the start, so the later send result for that
			// id finds this row. The duration is read from the file.
			storeMessage(mRecordingId, 3, file.getName(), mRecordingPath,
					userData("com.brinofen.langyi.file_name", file.getName()), TextUtil.calculateVoiceTime(mRecordingPath));
		}
		// Cleared so that a second stop, such as a timeout after release, does nothing.
		mRecordingId = null;
	}

	/** A file or image to send, a voice room or a talk room with this chat's members. */
	private void showMoreDialog() {
		CharSequence[] items = { getString(R.string.chatting_send_file), getString(R.string.popu_new_conference),
				getString(R.string.popu_new_intephone) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes items: 0 is a file, 1 a voice room, anything else a talk room.
				if (which == 0) {
					CCPAppManager.doStartFileSelectAction(ChattingUI.this, REQUEST_CODE_FILE);
				} else if (which == 1) {
					CCPAppManager.doCreateChatroomFromChatting(ChattingUI.this, getMembers(), mRecipients, mContactUser,
							REQUEST_CODE_CHATROOM);
				} else {
					CCPAppManager.doCreateTalkRoomFromChattingUI(ChattingUI.this, getMembers(), mRecipients,
							mContactUser, REQUEST_CODE_TALK_ROOM);
				}
			}
		}).show();
	}

	/** The other members' VoIP accounts, comma separated. */
	private String getMembers() {
		// In a single chat the only other member is the peer.
		if (!mIsGroup) {
			return mRecipients;
		}
		StringBuilder members = new StringBuilder();
		List<IMMember> list = SQLiteManager.getInstance().queryGroupMembersByGroupId(mRecipients);
		for (IMMember member : list) {
			// The user's own account is left out: members A, self and B give "A,B".
			if (!Global.clientInfo().getVoipAccount().equals(member.getVoipAccount())) {
				members.append(members.length() == 0 ? "" : ",").append(member.getVoipAccount());
			}
		}
		return members.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or a result without data changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_CHAT_INFO) {
			// The quit flag closes the chat. The reload flag re-reads the session, empties the
			// list and loads the newest page again.
			if (data.getBooleanExtra(GroupInfoUI.EXTRA_QUIT, false)) {
				finish();
			} else if (data.getBooleanExtra(GroupInfoUI.EXTRA_RELOAD, false)) {
				mThreadId = SQLiteManager.getInstance().querySessionIdByContactId(mRecipients);
				mMessages.clear();
				mAdapter.notifyDataSetChanged();
				loadHistory(Long.MAX_VALUE);
			}
		} else if (requestCode == REQUEST_CODE_FILE) {
			String path = data.getStringExtra(FileBrowserActivity.EXTRA_FILE_PATH);
			if (FileOperation.isImage(VoiceUtil.getExtensionName(path))) {
				// Images go zipped into the image folder as JPEG, then get their thumbnail.
				String name = FileAccessor.getFileNameMD5((path + System.currentTimeMillis()).getBytes()) + ".jpg";
				mZipImagePath = FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, name);
				// The answer arrives as 201024 in onUpdateUI, which goes on to compression.
				ContactService.getInstance().doZIPimage(this, path, mZipImagePath);
			} else {
				// Any other file goes as type 2, with its name in the user data.
				sendFile(2, path, userData("com.brinofen.langyi.file_name", new File(path).getName()), 0);
			}
		} else if (requestCode == REQUEST_CODE_CHATROOM || requestCode == REQUEST_CODE_TALK_ROOM) {
			// The room opened from the chat hands back its number; the chat carries the invitation
			// (message type "1" is a talk room, "0" a voice room).
			String confNo = data.getStringExtra("com.ccp.phone.interphone.confNo");
			// Without a room number no invitation is sent.
			if (!TextUtils.isEmpty(confNo)) {
				boolean talkRoom = requestCode == REQUEST_CODE_TALK_ROOM;
				String text = getString(talkRoom ? R.string.chatting_invite_talk_room : R.string.chatting_invite_chatroom);
				String userData = userData("com.brinofen.langyi.message_type", talkRoom ? "1" : "0",
						"com.ccp.phone.interphone.confNo", confNo);
				// A talk-room invitation is type 10 and a voice-room one type 1; onItemClick reads
				// the type back to choose which room to join.
				sendText(text, talkRoom ? 10 : 1, userData);
			}
		}
	}

	// ---------------------------------------------------------------- the list

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IMessageDetail m = mMessages.get(position);
		String confNo = UserData.getInstance().getResultByKey(m.getUserData(), "com.ccp.phone.interphone.confNo");
		if (m.getMessageType() == 4) {
			ImgInfo info = ImgInfoStorage.getInstance().getImgInfo(m.getMessageId());
			if (info != null) {
				CCPAppManager.startChattingImageViewAction(this,
						new ImageMsgInfoEntry(m.getMessageId(), info.getThumbImgPath(), info.getBigImgPath()));
			}
		} else if (m.getMessageType() == 2 && (m.getBox() == 2 || m.getSendStatus() == 1)) {
			// A file opens when this user sent it, or otherwise when its state is 1.
			CCPAppManager.doViewFilePrevieIntent(this, m.getFileLocalPath());
		} else if (m.getMessageType() == 3) {
			playVoice(m.getFileLocalPath());
		} else if (m.getBox() == 1 && !TextUtils.isEmpty(confNo)) {
			// Only received invitations join a room: type 10 a talk room, any other type a voice
			// room tied to this chat.
			if (m.getMessageType() == 10) {
				CCPAppManager.doJoinTalkRoom(this, confNo);
			} else {
				CCPAppManager.doJoinChatroomAction(this, confNo, mRecipients);
			}
		}
	}

	private void playVoice(String path) {
		// Any clip already playing is stopped first, so tapping another voice message switches to
		// it.
		FileAccessor.stopMedia();
		try {
			MediaPlayer player = FileAccessor.getMediaPlayer();
			player.reset();
			// The voice-play setting picks the voice-call stream instead of the music stream.
			player.setAudioStreamType(CCPPreferences.getSharedPreferences().getBoolean(
					SettingsPrefKeyTools.SETTINGS_VOICE_PLAY_MODE, false) ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			// Any failure, such as a missing file, ends in a toast.
			ToastUtil.showMessage(R.string.chatting_voice_failed);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		IMessageDetail m = mMessages.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		// Only text-type rows can be copied, only a failed message this user sent can be resent,
		// and every row can be deleted.
		if (m.getMessageType() == 1 || m.getMessageType() == 10) {
			menu.add(0, Global.ChattingContextMenuId.MENUID_COPY, 0, R.string.chatting_menu_copy);
		}
		if (m.getBox() == 2 && m.getSendStatus() == 0) {
			menu.add(0, Global.ChattingContextMenuId.MENUID_RESEND, 0, R.string.chatting_menu_resend);
		}
		menu.add(0, Global.ChattingContextMenuId.MENUID_DELETE, 0, R.string.chatting_menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		IMessageDetail m = mMessages.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		if (item.getItemId() == Global.ChattingContextMenuId.MENUID_COPY) {
			((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
					ClipData.newPlainText(null, m.getMessageBody()));
		} else if (item.getItemId() == Global.ChattingContextMenuId.MENUID_RESEND) {
			resend(m);
		} else if (item.getItemId() == Global.ChattingContextMenuId.MENUID_DELETE) {
			ArrayList<IMessageDetail> list = new ArrayList<IMessageDetail>();
			list.add(m);
			// The row leaves the list only when the 201034 answer comes back.
			ContactService.getInstance().deleteIMessage(this, list);
		}
		return true;
	}

	/** Text of a message in the list, by its type. */
	private String getContentText(IMessageDetail m) {
		if (m.getMessageType() == 3) {
			// A 12 second clip shows the voice label, then 12, then a double prime.
			return getString(R.string.notification_msg_voice) + " " + m.getDuration() + "\u2033";
		} else if (m.getMessageType() == 2) {
			return getString(R.string.notification_msg_file) + " " + m.getMessageBody();
		} else if (m.getMessageType() == 4) {
			return getString(R.string.notification_msg_image);
		}
		return m.getMessageBody();
	}

	/** The thumbnail of an image message, once it has one. */
	private Bitmap getThumbnail(IMessageDetail m) {
		if (m.getFileLocalPath() == null || !m.getFileLocalPath().startsWith("THUMBNAIL://")) {
			return null;
		}
		if (!mThumbnails.containsKey(m.getMessageId())) {
			ImgInfo info = ImgInfoStorage.getInstance().getImgInfo(m.getMessageId());
			// The thumbnail is tried first and the big image second, each decoded with 200 passed
			// to decodeImage.
			Bitmap bitmap = info == null ? null : ImageGalleryUI.decodeImage(info.getThumbImgPath(), 200);
			if (bitmap == null && info != null) {
				bitmap = ImageGalleryUI.decodeImage(info.getBigImgPath(), 200);
			}
			mThumbnails.put(m.getMessageId(), bitmap);
		}
		return mThumbnails.get(m.getMessageId());
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every view below is set on each call to leave nothing from the
			// row's previous message.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChattingUI.this).inflate(R.layout.chatting_item, parent, false);
			}
			IMessageDetail m = mMessages.get(position);
			boolean sent = m.getBox() == 2;
			((LinearLayout) convertView).setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);

			TextView time = (TextView) convertView.findViewById(R.id.chatting_time);
			// The time shows on the first row and after any gap of over five minutes from the
			// previous message. Messages at 10:00 and 10:04 share one line, while 10:10 gets its
			// own.
			boolean showTime = position == 0
					|| m.getDateCreated() - mMessages.get(position - 1).getDateCreated() > TIME_LINE_GAP;
			time.setVisibility(showTime ? View.VISIBLE : View.GONE);
			time.setText(DateUtil.getDateString(m.getDateCreated(), 1));

			// In a group the sender of a received message is named.
			TextView name = (TextView) convertView.findViewById(R.id.chatting_name);
			String sender = null;
			// The sender is the display name for the mobile, else the stored contact name, else
			// the mobile itself.
			if (mIsGroup && !sent) {
				sender = Global.getDisplayName(m.getMobileNum());
				if (TextUtils.isEmpty(sender)) {
					sender = TextUtils.isEmpty(m.getContactUser()) ? m.getMobileNum() : m.getContactUser();
				}
			}
			name.setVisibility(TextUtils.isEmpty(sender) ? View.GONE : View.VISIBLE);
			name.setText(sender);

			TextView content = (TextView) convertView.findViewById(R.id.chatting_content);
			content.setBackgroundResource(sent ? R.drawable.chatting_bubble_out : R.drawable.chatting_bubble_in);
			ImageView image = (ImageView) convertView.findViewById(R.id.chatting_image);
			// An image row with no thumbnail falls back to the text label.
			Bitmap thumbnail = m.getMessageType() == 4 ? getThumbnail(m) : null;
			image.setImageBitmap(thumbnail);
			image.setVisibility(thumbnail == null ? View.GONE : View.VISIBLE);
			content.setVisibility(thumbnail == null ? View.VISIBLE : View.GONE);
			content.setText(getContentText(m));

			TextView status = (TextView) convertView.findViewById(R.id.chatting_status);
			// Only sent rows show a status, and only while sending or after a failure. -1 means no
			// label, and the check below keeps it from reaching setText.
			int state = !sent ? -1 : m.getSendStatus() == SEND_STATUS_SENDING ? R.string.chatting_status_sending
					: m.getSendStatus() == 0 ? R.string.chatting_status_failed : -1;
			status.setVisibility(state == -1 ? View.GONE : View.VISIBLE);
			if (state != -1) {
				status.setText(state);
			}
			return convertView;
		}
	}
}
