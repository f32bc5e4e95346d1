package com.brinofen.langyi.ui.voipcall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.rtmx.R;

/**
 * The call screen. The SDK's incoming intent opens it with the call's id, caller and type
 * (Device.CALLID, CALLER, CALLTYPE): answer or reject. CCPNetPhoneUtils opens it with
 * EXTRA_OUTGOING for a voice or video call to Device.CALLER, which it places here: hang up. The
 * call's state comes from RLVoiceHelper's handler codes; each call ends in the VoIP call log.
 */
public class CallInActivity extends CASActivity implements View.OnClickListener {

	public static final String EXTRA_OUTGOING = "call_outgoing";
	public static final String EXTRA_MOBILE = "call_mobile";
	public static final String EXTRA_NAME = "call_name";

	/** voip_calls types, as the call log shows them: incoming, outgoing, missed. */
	private static final int TYPE_IN = 1;
	private static final int TYPE_OUT = 2;
	private static final int TYPE_MISSED = 3;

	private String mCallId;
	/** The other party's VoIP account, or the number of a landing call. */
	private String mCaller;
	private String mMobile;
	private boolean mOutgoing;
	private boolean mAnswered;
	private boolean mEnded;

	private TextView mStateTv;
	private Chronometer mTime;

	@Override
	protected int getLayoutId() {
		return R.layout.call_in_ui;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mOutgoing = intent.getBooleanExtra(EXTRA_OUTGOING, false);
		mCaller = intent.getStringExtra(Device.CALLER);
		mMobile = intent.getStringExtra(EXTRA_MOBILE);
		if (TextUtils.isEmpty(mMobile) && !TextUtils.isEmpty(mCaller)) {
			mMobile = UserSipInfoStorage.getInstance().getMobilePhoneBySip(mCaller);
		}
		String name = intent.getStringExtra(EXTRA_NAME);
		if (TextUtils.isEmpty(name)) {
			name = TextUtils.isEmpty(mMobile) ? Global.getDisplayNameBySip(mCaller) : Global.getDisplayName(mMobile);
		}
		Device.CallType type = (Device.CallType) intent.getSerializableExtra(Device.CALLTYPE);
		setActionBarTitle(type == Device.CallType.VIDEO ? R.string.callin_video_title : R.string.callin_voice_title);
		((TextView) findViewById(R.id.callin_name_tv)).setText(TextUtils.isEmpty(name) ? mCaller : name);
		((TextView) findViewById(R.id.callin_number_tv)).setText(TextUtils.isEmpty(mMobile) ? mCaller : mMobile);
		mStateTv = (TextView) findViewById(R.id.callin_state_tv);
		mTime = (Chronometer) findViewById(R.id.callin_time);
		findViewById(R.id.callin_answer_btn).setOnClickListener(this);
		findViewById(R.id.callin_reject_btn).setOnClickListener(this);
		findViewById(R.id.callin_hangup_btn).setOnClickListener(this);

		RLVoiceHelper.getInstance().setHandler(mCallHandler);
		Device device = getDeviceHelper();
		if (mOutgoing) {
			if (device == null || TextUtils.isEmpty(mCaller)) {
				ToastUtil.showMessage(R.string.callin_not_online);
				mEnded = true;
				finish();
				return;
			}
			mCallId = device.makeCall(type == null ? Device.CallType.VOICE : type, mCaller);
			mStateTv.setText(R.string.callin_calling);
		} else {
			// The screen wakes the phone for the ringing call.
			lockScreen();
			mCallId = intent.getStringExtra(Device.CALLID);
			mStateTv.setText(R.string.callin_incoming);
		}
		showButtons(!mOutgoing);
	}

	/**
	 * Answer and reject while an incoming call rings; hang up otherwise.
	 */
	private void showButtons(boolean ringing) {
		findViewById(R.id.callin_answer_btn).setVisibility(ringing ? View.VISIBLE : View.GONE);
		findViewById(R.id.callin_reject_btn).setVisibility(ringing ? View.VISIBLE : View.GONE);
		findViewById(R.id.callin_hangup_btn).setVisibility(ringing ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Device device = getDeviceHelper();
		if (device == null) {
			// The SDK is gone, and the call with it.
			onCallEnd(R.string.callin_released);
		} else if (v.getId() == R.id.callin_answer_btn) {
			device.acceptCall(mCallId);
		} else if (v.getId() == R.id.callin_reject_btn) {
			device.rejectCall(mCallId, 0);
		} else if (v.getId() == R.id.callin_hangup_btn) {
			device.releaseCall(mCallId);
		}
	}

	/**
	 * Call events of this call only: obj is its call id, or a Bundle carrying it.
	 */
	private final Handler mCallHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.obj instanceof Bundle ? (Bundle) msg.obj : null;
			Object callid = data != null ? data.getString(Device.CALLID) : msg.obj;
			if (mEnded || mCallId == null || !mCallId.equals(callid)) {
				return;
			}
			switch (msg.what) {
			case RLVoiceHelper.WHAT_ON_CALL_PROCEEDING:
				mStateTv.setText(R.string.callin_proceeding);
				break;
			case RLVoiceHelper.WHAT_ON_CALL_ALERTING:
				mStateTv.setText(R.string.callin_alerting);
				break;
			case RLVoiceHelper.WHAT_ON_CALL_ANSWERED:
				mAnswered = true;
				mStateTv.setText(R.string.callin_talking);
				mTime.setBase(SystemClock.elapsedRealtime());
				mTime.setVisibility(View.VISIBLE);
				mTime.start();
				showButtons(false);
				break;
			case RLVoiceHelper.WHAT_ON_CALL_PAUSED:
				mStateTv.setText(R.string.callin_paused);
				break;
			case RLVoiceHelper.WHAT_ON_CALL_PAUSED_REMOTE:
				mStateTv.setText(R.string.callin_paused_remote);
				break;
			case RLVoiceHelper.WHAT_ON_CALL_TRANSFERED:
				mStateTv.setText(getString(R.string.callin_transfered, data.getString("com.ccp.phone.destionation")));
				break;
			case RLVoiceHelper.WHAT_ON_CALL_MAKECALL_FAILED:
				onCallEnd(R.string.callin_failed);
				break;
			case RLVoiceHelper.WHAT_ON_CALL_RELEASED:
				onCallEnd(R.string.callin_released);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the end, records the call and closes the screen a moment later.
	 */
	private void onCallEnd(int state) {
		mStateTv.setText(state);
		mTime.stop();
		saveCall();
		mCallHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}

	/**
	 * Writes the call into the VoIP call log once and tells the dial tab to reload it.
	 */
	private void saveCall() {
		if (mEnded) {
			return;
		}
		mEnded = true;
		int type = mOutgoing ? TYPE_OUT : (mAnswered ? TYPE_IN : TYPE_MISSED);
		long duration = mAnswered ? (SystemClock.elapsedRealtime() - mTime.getBase()) / 1000 : 0;
		SQLiteManager.getInstance().insertVoipCall(TextUtils.isEmpty(mMobile) ? mCaller : mMobile, mCaller, type,
				duration);
		sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.ACTION_CALL_LOG_INIT"));
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen ends a call still going.
		Device device = getDeviceHelper();
		if (!mEnded && device != null && mCallId != null) {
			device.releaseCall(mCallId);
		}
		saveCall();
		if (!mOutgoing) {
			releaseLockScreen();
		}
		RLVoiceHelper.getInstance().setHandler(null);
		super.onDestroy();
	}

	@Override
	protected void onUpdateUI(Document data) throws Exception {
	}
}
