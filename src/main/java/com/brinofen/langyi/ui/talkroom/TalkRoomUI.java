/*
 * Runs one talk room screen from entry to exit. onCreate registers mHandler with RLVoiceHelper and
 * asks the device to start or join a room. The room number arrives only in the WHAT_ON_INTERPHONE
 * message, which fills mConfNo, shows the speak button and queries the members. Later messages
 * update the speaking status or the member list, and a room message about this room either
 * refreshes the members or leaves. mConfNo is shared by the touch listener, the handler and
 * doExit, and doExit does its room cleanup only once a number is known.
 */
package com.brinofen.langyi.ui.talkroom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.DeptEmploSQlManager;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.model.interphone.InterphoneMember;
import com.brinofen.phone.core.voice.model.interphone.InterphoneMsg;
import com.brinofen.phone.core.voice.model.interphone.InterphoneOverMsg;
import com.brinofen.rtmx.R;

import java.util.List;

/**
 * Talk room (一呼百应) through the device: joins "com.ccp.phone.interphone.confNo", or opens one with
 * "talkroom_members". Holding the button takes the mic, releasing it gives it back; the members
 * are listed. Leaving drops the room from the ones the user takes part in (CASApplication
 * .interphoneIds, the stored capabilities). The room number goes back to a caller that waits for a
 * result.
 */
public class TalkRoomUI extends CASActivity implements View.OnTouchListener {

	private String mConfNo;

	private TextView mStatus;

	private ArrayAdapter<String> mAdapter;

	/**
	 * Each message carries a Bundle whose "com.ccp.phone.reason" is 0 on success. Messages that
	 * come after finish() or without a Bundle are dropped.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing() || !(msg.obj instanceof Bundle)) {
				return;
			}
			Bundle b = (Bundle) msg.obj;
			boolean ok = b.getInt("com.ccp.phone.reason") == 0;
			if (msg.what == RLVoiceHelper.WHAT_ON_INTERPHONE) {
				// A failed start or join closes the screen while mConfNo is still null, so no room
				// cleanup runs.
				if (!ok) {
					finish();
					return;
				}
				mConfNo = b.getString("com.ccp.phone.interphone.confNo");
				mStatus.setText(R.string.talkroom_idle);
				findViewById(R.id.simple_list_button).setVisibility(View.VISIBLE);
				getDeviceHelper().queryMembersWithInterphone(mConfNo);
				// The result is set only here, so a waiting caller gets the room number only if
				// the room was actually entered.
				setResult(RESULT_OK, new Intent().putExtra("com.ccp.phone.interphone.confNo", mConfNo));
			} else if (msg.what == RLVoiceHelper.WHAT_ON_CONTROL_MIC) {
				// A refused mic request (reason not 0) shows idle instead of a speaker.
				mStatus.setText(ok ? getString(R.string.talkroom_speaking, name(b.getString("com.ccp.phone.interphone.speaker")))
						: getString(R.string.talkroom_idle));
			} else if (msg.what == RLVoiceHelper.WHAT_ON_RELEASE_MIC) {
				mStatus.setText(R.string.talkroom_idle);
			} else if (msg.what == RLVoiceHelper.WHAT_ON_INTERPHONE_MEMBERS && ok) {
				mAdapter.clear();
				// The list is rebuilt on each answer, and each member is shown by the contact name
				// looked up from its VoIP id.
				for (InterphoneMember m : (List<InterphoneMember>) b.getSerializable("com.ccp.phone.interphone.members")) {
					mAdapter.add(name(m.getVoipId()));
				}
			} else if (msg.what == RLVoiceHelper.WHAT_ON_INTERPHONE_SIP_MESSAGE && mConfNo != null) {
				InterphoneMsg imsg = (InterphoneMsg) b.getSerializable("com.ccp.phone.interphone.interphoneMsg");
				if (mConfNo.equals(imsg.interphoneId)) {
					if (imsg instanceof InterphoneOverMsg) {
						doExit();
					} else {
						getDeviceHelper().queryMembersWithInterphone(mConfNo);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.popu_new_intephone);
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
		((ListView) findViewById(R.id.simple_list)).setAdapter(mAdapter);
		Button speak = (Button) findViewById(R.id.simple_list_button);
		speak.setText(R.string.talkroom_speak);
		speak.setOnTouchListener(this);

		Device device = getDeviceHelper();
		if (device == null) {
			ToastUtil.showMessage(R.string.chatroom_device_unready);
			finish();
			return;
		}
		// The handler must be in place before the request below, because the answer arrives
		// through it.
		RLVoiceHelper.getInstance().setHandler(mHandler);
		String confNo = getIntent().getStringExtra("com.ccp.phone.interphone.confNo");
		if (TextUtils.isEmpty(confNo)) {
			String crm = getIntent().getStringExtra("talkroom_members");
			// Members come as one comma-separated string, so "a,b" gives {"a", "b"}; an empty
			// extra sends an empty array.
			device.startInterphone(TextUtils.isEmpty(crm) ? new String[0] : crm.split(","));
		} else {
			device.joinInterphone(confNo);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume in case another screen installed its own handler while this one was
		// hidden.
		RLVoiceHelper.getInstance().setHandler(mHandler);
	}

	private String name(String voipAccount) {
		return SQLiteManager.getInstance().queryContactNameBySip(voipAccount, Global.clientInfo().getUserid());
	}

	/**
	 * Hold to speak: down takes the mic, up gives it back.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			getDeviceHelper().controlMic(mConfNo);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			getDeviceHelper().releaseMic(mConfNo);
		}
		// Returning false lets the button still handle the touch itself.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the room the same way as the action bar's back item, not just by closing the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doExit() {
		// Without a room number nothing was joined, so only the screen closes. With one, the room
		// is also dropped from the in-memory ids and the stored capabilities, and a broadcast
		// tells other screens the talk is over.
		if (mConfNo != null && getDeviceHelper() != null) {
			getDeviceHelper().exitInterphone(mConfNo);
			CASApplication.interphoneIds.remove(mConfNo);
			DeptEmploSQlManager.getInstance().deleteCapability(mConfNo);
			sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_OVER_INTER_PHONE"));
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
