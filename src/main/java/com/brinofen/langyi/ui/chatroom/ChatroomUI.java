/*
 * Drives one voice room session through callbacks. onCreate asks the device to start or join a
 * room, and the answers come back as Messages to mHandler. A successful room callback stores the
 * room number, sends the initial invites, queries the members and adds the creator's menu items.
 * Member results refill the two parallel lists, and invite, kick or SIP message events start a new
 * query. mRoomNo stays null until the room is entered, so the actions that need it are skipped
 * before then.
 */
package com.brinofen.langyi.ui.chatroom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.CapabilityMembers;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMember;
import com.brinofen.rtmx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice room (语音会议) through the device: joins the room "com.ccp.phone.interphone.confNo", or
 * creates one and invites "com.ccp.phone.chatroom.members". It lists the members; its creator may
 * invite, remove (long press) and dismiss; back leaves the room. The room number goes back to a
 * caller that waits for a result.
 */
public class ChatroomUI extends CASActivity implements AdapterView.OnItemLongClickListener {

	private static final int REQUEST_CODE_INVITE = 1;

	private String mRoomNo;

	private String mRoomName;

	private String mCreator;

	private TextView mStatus;

	private ArrayAdapter<String> mAdapter;

	/**
	 * Member numbers, index-aligned with the display names in mAdapter; a long press uses the
	 * position to look up both.
	 */
	private final List<String> mMembers = new ArrayList<String>();

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Callbacks that arrive after finishing, and messages without a Bundle payload, are
			// ignored.
			if (isFinishing() || !(msg.obj instanceof Bundle)) {
				return;
			}
			Bundle b = (Bundle) msg.obj;
			// Bundle.getInt returns 0 for a missing key, so a message with no reason also counts
			// as success.
			boolean ok = b.getInt("com.ccp.phone.reason") == 0;
			if (msg.what == RLVoiceHelper.WHAT_ON_CHATROOM) {
				if (!ok) {
					finish();
					return;
				}
				onRoomEntered(b.getString("com.ccp.phone.interphone.confNo"));
			} else if (msg.what == RLVoiceHelper.WHAT_ON_CHATROOM_MEMBERS && ok) {
				// Both lists are cleared before being refilled so they stay aligned. Names come
				// from the local contact table, looked up by SIP number for the current user.
				mMembers.clear();
				mAdapter.clear();
				for (ChatroomMember m : (List<ChatroomMember>) b.getSerializable("com.ccp.phone.chatroom.members")) {
					mMembers.add(m.getNumber());
					mAdapter.add(SQLiteManager.getInstance().queryContactNameBySip(m.getNumber(), Global.clientInfo().getUserid()));
				}
				mStatus.setText(getString(R.string.chatroom_members, mRoomName, mMembers.size()));
			} else if (mRoomNo != null && (msg.what == RLVoiceHelper.WHAT_ON_CHATROOM_INVITE
					|| msg.what == RLVoiceHelper.WHAT_ON_CHATROOM_KICKMEMBER
					|| msg.what == RLVoiceHelper.WHAT_ON_CHATROOM_SIP_MESSAGE)) {
				// These events change who is in the room, so the list is reloaded. The answer to
				// the new query arrives as a WHAT_ON_CHATROOM_MEMBERS message.
				getDeviceHelper().queryMembersWithChatroom(mRoomNo);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mRoomName = intent.getStringExtra("chatroom_name");
		mCreator = intent.getStringExtra("chatroom_creator");
		setActionBarTitle(R.string.popu_new_conference);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				doExit();
				return true;
			}
		});
		mStatus = (TextView) findViewById(R.id.simple_list_tips);
		mStatus.setText(R.string.chatroom_connecting);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.simple_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemLongClickListener(this);
		// Registers for dismiss broadcasts so that onReceiveBroadcast can close the screen when
		// the dismissed room is this one.
		registerReceiver(new String[] { "com.brinofen.langyi.intent.CASIntent.INTENT_CHAT_ROOM_DISMISS" });

		Device device = getDeviceHelper();
		// Without a device no room call can be made, so the screen ends before any handler is
		// registered.
		if (device == null) {
			ToastUtil.showMessage(R.string.chatroom_device_unready);
			finish();
			return;
		}
		RLVoiceHelper.getInstance().setHandler(mHandler);
		String confNo = intent.getStringExtra("com.ccp.phone.interphone.confNo");
		// An empty room number means this screen creates the room; is_auto_close defaults to true
		// when the caller leaves it out.
		if (TextUtils.isEmpty(confNo)) {
			device.startChatroom(mRoomName, intent.getStringExtra("chatroom_pwd"), intent.getBooleanExtra("is_auto_close", true));
		} else {
			device.joinChatroom(confNo, intent.getStringExtra("chatroom_pwd"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points RLVoiceHelper back at this screen's handler so that callbacks reach it again
		// after it returns to the foreground.
		RLVoiceHelper.getInstance().setHandler(mHandler);
	}

	private void onRoomEntered(String roomNo) {
		mRoomNo = roomNo;
		// Initial invitees come as one comma-separated string; for example "a,b" becomes two
		// numbers. They are invited only once the room number is known.
		String crm = getIntent().getStringExtra("com.ccp.phone.chatroom.members");
		if (!TextUtils.isEmpty(crm)) {
			getDeviceHelper().inviteMembersJoinChatroom(crm.split(","), mRoomNo);
		}
		getDeviceHelper().queryMembersWithChatroom(mRoomNo);
		// The room number is set as the result here, so the caller gets it however the screen is
		// closed later.
		setResult(RESULT_OK, new Intent().putExtra("com.ccp.phone.interphone.confNo", mRoomNo));
		// Only the creator, matched by VoIP account, gets the invite and dismiss items.
		if (isCreator()) {
			setActionMenuItem(1, getString(R.string.chatroom_invite), new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					startActivityForResult(new Intent(ChatroomUI.this, CapabilityMembers.class), REQUEST_CODE_INVITE);
					return true;
				}
			});
			setActionMenuItem(2, getString(R.string.chatroom_dismiss), new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					getDeviceHelper().dismissChatroom(mRoomNo);
					return true;
				}
			});
		}
	}

	private boolean isCreator() {
		return Global.clientInfo().getVoipAccount().equals(mCreator);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final String member = mMembers.get(position);
		// Non-creators cannot remove anyone, and the creator cannot remove themselves. Returning
		// false leaves the long press unhandled.
		if (!isCreator() || member.equals(mCreator)) {
			return false;
		}
		// The confirmation names the member by display name, but the number captured in member is
		// what gets removed.
		new CCPAlertBuilder(this).setMessage(getString(R.string.chatroom_remove_confirm, mAdapter.getItem(position)))
				.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getDeviceHelper().removeMemberFromChatroom(mRoomNo, member);
					}
				}).setNegativeButton(R.string.dialog_cancel_button, null).create().show();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Invites only when the picker returned OK and a room has been entered. extra_members is
		// comma-separated like the initial invitees.
		if (requestCode == REQUEST_CODE_INVITE && resultCode == RESULT_OK && mRoomNo != null) {
			getDeviceHelper().inviteMembersJoinChatroom(data.getStringExtra("extra_members").split(","), mRoomNo);
		}
	}

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		if ("com.brinofen.langyi.intent.CASIntent.INTENT_CHAT_ROOM_DISMISS".equals(intent.getAction())
				&& intent.getStringExtra("roomNo").equals(mRoomNo)) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the room rather than just finishing, so the device is told before the screen
		// closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doExit() {
		if (mRoomNo != null && getDeviceHelper() != null) {
			getDeviceHelper().exitChatroom(mRoomNo);
		}
		finish();
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.group_simple_list;
	}
}
