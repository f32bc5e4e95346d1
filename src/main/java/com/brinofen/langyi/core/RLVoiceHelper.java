/*
 * Connects a voice/IM SDK to the rest of the app. A lazily created singleton starts the SDK,
 * builds a Device from the stored account and server settings, and registers itself as that
 * device's VoIP, IM, chatroom and interphone listener. Many callbacks are repackaged as a message
 * code plus a callid or Bundle and posted through sendTarget to the Handler an Activity last set.
 * Others act directly: they write IM and interphone rows to SQLite, broadcast intents, show
 * toasts, or open the kick-off screen. registerCCP must run first; onInitialized then creates the
 * device that getDevice and the connection callbacks read.
 */
package com.brinofen.langyi.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.platformtools.BitmapUtil;
import com.brinofen.langyi.core.platformtools.FileOperation;
import com.brinofen.langyi.core.tools.GroupMessageHelper;
import com.brinofen.langyi.core.tools.IMessageHelper;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.conference.Interphone;
import com.brinofen.langyi.model.im.IMessageDetail;
import com.brinofen.langyi.model.im.IMessageDetailFactory;
import com.brinofen.langyi.model.im.ImgInfo;
import com.brinofen.langyi.sqlite.DeptEmploSQlManager;
import com.brinofen.langyi.sqlite.ImgInfoStorage;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.CommunicationUI;
import com.brinofen.langyi.ui.KillOffUI;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.voipcall.CallInActivity;
import com.brinofen.langyi.utils.CCPNotificationManager;
import com.brinofen.langyi.utils.CCPVibrateUtil;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ProtocolUtil;
import com.brinofen.langyi.utils.TextUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.langyi.utils.plugin.ErrorMessage;
import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.listener.OnChatroomListener;
import com.brinofen.phone.core.voice.listener.OnIMListener;
import com.brinofen.phone.core.voice.listener.OnInterphoneListener;
import com.brinofen.phone.core.voice.listener.OnVoIPListener;
import com.brinofen.phone.core.voice.model.CloopenReason;
import com.brinofen.phone.core.voice.model.chatroom.Chatroom;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMember;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMsg;
import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMCooperMsg;
import com.brinofen.phone.core.voice.model.im.IMDismissGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMInviterMsg;
import com.brinofen.phone.core.voice.model.im.IMJoinGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMProposerMsg;
import com.brinofen.phone.core.voice.model.im.IMQuitGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMRemoveMemeberMsg;
import com.brinofen.phone.core.voice.model.im.IMReplyJoinGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.phone.core.voice.model.interphone.InterphoneInviteMsg;
import com.brinofen.phone.core.voice.model.interphone.InterphoneMember;
import com.brinofen.phone.core.voice.model.interphone.InterphoneMsg;
import com.brinofen.phone.core.voice.model.interphone.InterphoneOverMsg;
import com.brinofen.phone.core.voice.util.Log4Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the SDK's init and device listeners plus all four feature listeners, so one object
 * receives every event stream of the Device built in createDevice.
 */
public class RLVoiceHelper implements CCPCall.InitListener, DeviceListener, OnVoIPListener, OnIMListener,OnInterphoneListener,OnChatroomListener {

	public static final String TAG = LogUtil.getLogUtilsTag(RLVoiceHelper.class);
	public RegistCallBack mCallback;

	public static final int ICON_LEVEL_ORANGE = 0;
	public static final int ICON_LEVEL_GREEN = 1;
	public static final int ICON_LEVEL_RED = 2;
	public static final int ICON_LEVEL_BLACK = 3;

	public static final int SDK_NOTIFICATION = 99;

	/**
	 * Message.what codes that the Activity Handler switches on. Chained values grow by one from
	 * their anchor, so WHAT_ON_CALL_ANSWERED is 0x2004 and WHAT_ON_CALL_TRANSFERED is 0x2009.
	 */
	public static final int WHAT_ON_DISCONNECT = 0x2002;
	public static final int WHAT_ON_CALL_ALERTING = 0x2003;
	public static final int WHAT_ON_CALL_ANSWERED = WHAT_ON_CALL_ALERTING + 1;
	public static final int WHAT_ON_CALL_PAUSED = WHAT_ON_CALL_ANSWERED + 1;
	public static final int WHAT_ON_CALL_PAUSED_REMOTE = WHAT_ON_CALL_PAUSED + 1;
	public static final int WHAT_ON_CALL_RELEASED = WHAT_ON_CALL_PAUSED_REMOTE + 1;
	public static final int WHAT_ON_CALL_PROCEEDING = WHAT_ON_CALL_RELEASED + 1;
	public static final int WHAT_ON_CALL_TRANSFERED = WHAT_ON_CALL_PROCEEDING + 1;
	/**
	 * The chain restarts at 0x2010. Counting on from here, WHAT_ON_VERIFY_CODE_FAILED ends at
	 * 0x2025, just below the hand-set chatroom codes.
	 */
	public static final int WHAT_ON_CALL_MAKECALL_FAILED = 0x2010;
	public static final int WHAT_ON_TEXT_MESSAGE_RECEIVED = WHAT_ON_CALL_MAKECALL_FAILED + 1;
	public static final int WHAT_ON_TEXT_REPORT_RECEIVED = WHAT_ON_TEXT_MESSAGE_RECEIVED + 1;
	public static final int WHAT_ON_CALL_BACKING = WHAT_ON_TEXT_REPORT_RECEIVED + 1;
	public static final int WHAT_ON_RECEIVE_SYSTEM_EVENTS = WHAT_ON_CALL_BACKING + 1;
	public static final int WHAT_ON_NEW_VOICE = WHAT_ON_RECEIVE_SYSTEM_EVENTS + 1;
	public static final int WHAT_ON_AMPLITUDE = WHAT_ON_NEW_VOICE + 1;
	public static final int WHAT_ON_RECORD_TIMEOUT = WHAT_ON_AMPLITUDE + 1;
	public static final int WHAT_ON_UPLOAD_VOICE_RES = WHAT_ON_RECORD_TIMEOUT + 1;
	public static final int WHAT_ON_PLAY_VOICE_FINISHING = WHAT_ON_UPLOAD_VOICE_RES + 1;
	public static final int WHAT_ON_INTERPHONE = WHAT_ON_PLAY_VOICE_FINISHING + 1;
	public static final int WHAT_ON_CONTROL_MIC = WHAT_ON_INTERPHONE + 1;
	public static final int WHAT_ON_RELEASE_MIC = WHAT_ON_CONTROL_MIC + 1;
	public static final int WHAT_ON_INTERPHONE_MEMBERS = WHAT_ON_RELEASE_MIC + 1;
	public static final int WHAT_ON_INTERPHONE_SIP_MESSAGE = WHAT_ON_INTERPHONE_MEMBERS + 1;
	public static final int WHAT_ON_DISMISS_DIALOG = WHAT_ON_INTERPHONE_SIP_MESSAGE + 1;
	public static final int WHAT_ON_REQUEST_MIC_CONTROL = WHAT_ON_DISMISS_DIALOG + 1;
	public static final int WHAT_ON_RELEASE_MIC_CONTROL = WHAT_ON_REQUEST_MIC_CONTROL + 1;
	public static final int WHAT_ON_PLAY_MUSIC = WHAT_ON_RELEASE_MIC_CONTROL + 1;
	public static final int WHAT_ON_STOP_MUSIC = WHAT_ON_PLAY_MUSIC + 1;
	public static final int WHAT_ON_VERIFY_CODE_SUCCESS = WHAT_ON_STOP_MUSIC + 1;
	public static final int WHAT_ON_VERIFY_CODE_FAILED = WHAT_ON_VERIFY_CODE_SUCCESS + 1;
	/**
	 * The three chatroom codes are fixed at 0x2028, 0x2027 and 0x2026, filling the values right
	 * after WHAT_ON_VERIFY_CODE_FAILED. Keep them distinct when adding to either chain.
	 */
	public static final int WHAT_ON_CHATROOM_LIST = 0x2028;
	public static final int WHAT_ON_CHATROOM_MEMBERS = 0x2027;
	public static final int WHAT_ON_CHATROOM_SIP_MESSAGE = 0x2026;
	/**
	 * This chain counts on from WHAT_ON_CHATROOM_LIST: WHAT_ON_CHATROOM is 0x2029 and
	 * WHAT_ON_CHATROOM_KICKMEMBER is 0x202F, one below the fixed 0x2030.
	 */
	public static final int WHAT_ON_CHATROOM = WHAT_ON_CHATROOM_LIST + 1;
	public static final int WHAT_ON_CHATROOM_INVITE = WHAT_ON_CHATROOM + 1;
	public static final int WHAT_ON_MIKE_ANIM = WHAT_ON_CHATROOM_INVITE + 1;
	public static final int WHAT_ON_CENTER_ANIM = WHAT_ON_MIKE_ANIM + 1;
	public static final int WHAT_ON_VERIFY_CODE = WHAT_ON_CENTER_ANIM + 1;
	public static final int WHAT_ON_CHATROOMING = WHAT_ON_VERIFY_CODE + 1;
	public static final int WHAT_ON_CHATROOM_KICKMEMBER = WHAT_ON_CHATROOMING + 1;
	public static final int WHAT_ON_NEW_MEDIAMSG = 0x2031;
	public static final int WHAT_ON_SEND_MEDIAMSG_RES = 0x2030;
	/**
	 * Has the same value as WHAT_ON_SEND_MEDIAMSG_RES (0x2030). onSendInstanceMessage and
	 * onSetMemberSpeakOpt therefore post the same what, and their Bundles differ only in keys
	 * (mediamsg versus interphone.speaker).
	 */
	public static final int WHAT_ON_SET_CHATROOM_MEMBER_FORBID = WHAT_ON_SEND_MEDIAMSG_RES;



	/**
	 * Works out to 0x2032, the value after WHAT_ON_NEW_MEDIAMSG.
	 */
	public static final int WHAT_ON_CALLVIDEO_RATIO_CHANGED = WHAT_ON_NEW_MEDIAMSG + 1;

	/**
	 * Only stores its arguments; no SDK work happens until registerCCP is called.
	 */
	private  RLVoiceHelper(Context context, RegistCallBack rcb) {
		this.context = context;
		mCallback = rcb;

	}

	private RLVoiceHelper(Context context) {
		this(context, null);
	}

	/**
	 * Stays null until createDevice succeeds, and becomes null again in release.
	 */
	private Device device;
	private Context context;
	/**
	 * Read by sendTarget on the SDK callback thread and replaced through setHandler by whichever
	 * Activity is current.
	 */
	private Handler handler;
	private static RLVoiceHelper sInstance;

	/**
	 * Replaces any earlier handler. Setting null makes later sendTarget calls wait their full
	 * timeout and then drop the event.
	 */
	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
		LogUtil.w("SDK_DEVICE", "[setHandler] BaseActivity handler was set.");
	}

	/**
	 * Creates the helper on first use with the application object as context. After release clears
	 * sInstance, the next call builds a fresh helper with no device until registerCCP runs again.
	 */
	public static RLVoiceHelper getInstance() {

		if (sInstance == null) {
			sInstance = new RLVoiceHelper(CASApplication.getInstance());
		}
		return sInstance;
	}

	/**
	 * Passes this object as the InitListener, so the SDK reports back through onInitialized, which
	 * creates the device, or through onError.
	 */
	public void registerCCP() {
		CCPCall.init(context, this);
		LogUtil.w("CASTelephone." + RLVoiceHelper.class.getSimpleName(), "[VoiceHelper] CCPCallService init");
	}

	/**
	 * Any failure of createDevice reaches onError here.
	 */
	public void onInitialized() {
		try {
			createDevice();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed device setup is handled like an SDK error: the SDK is shut down, the client
			// is marked offline, and the disconnect intent is broadcast.
			onError(e);
		}
	}

	/**
	 * Assembles the SDK connection map from the logged-in account, creates the Device, sets the
	 * incoming-call intent and own number, and attaches this object as listener. It must run after
	 * SDK init, because CCPCall.createDevice is called with the initialized SDK.
	 */
	private void createDevice() throws Exception {

		LogUtil.w("SDK_DEVICE", "[onInitialized] thread name: " + Thread.currentThread().getName());
		try {
			ClientAuthInfo user = Global.clientInfo();
			// Aborts before any device exists when there is no account or it reports an error. The
			// exception travels back to onInitialized and from there to onError.
			if(user == null || user.checkError()){
				Log4Util.e("SDK_DEVICE", "[onInitialized] voip account null, sqlite can't query data.");
				throw new IllegalStateException("voip account null");
			}
			Log4Util.e("开始注册sdk------",user.getVoipAccount()+"======"+user.getUserid());
			Map<String, String> args = new HashMap<String, String>();

			String rest_ip = CCPPreferences.getSharedPreferences().getString("rest_ip", "");
			args.put("ccp_key_ip",
					TextUtils.isEmpty(rest_ip) ? user.getRestIP() : "http://" + rest_ip.split(":")[0]);
			args.put("ccp_key_port", !TextUtils.isEmpty(rest_ip) && rest_ip.contains(":") ? rest_ip
					.split(":")[1] : user.getRestPort());
			args.put("ccp_key_sid", user.getVoipAccount());
			args.put("ccp_key_pwd", user.getVoipPasswd());
			args.put("ccp_key_subid", user.getSubAccount());
			args.put("ccp_key_subpwd", user.getSubToken());
			args.put("ccp_key_useragent",Global.getUser_Agent());
			

			// The listener setters below must follow this line, because before it the device
			// reference is still null or belongs to an earlier setup.
			device = CCPCall.createDevice(this, args);
			// 设置Device事件接收通道
			
			Intent localIntent = new Intent(context, CallInActivity.class);
			// FLAG_UPDATE_CURRENT 如果PendingIntent已经存在保留它并且只替换它的extra数据
			PendingIntent currentPendingIntent = PendingIntent.getActivity(context, 0, localIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Incoming calls open CallInActivity through this PendingIntent, created with request
			// code 0.
			device.setIncomingIntent(currentPendingIntent);
			device.setSelfPhoneNumber(Global.clientInfo().getUserid());

			// These registrations route every VoIP, IM, chatroom and interphone callback in this
			// class to this same instance.
			device.setOnVoIPListener(this);
			device.setOnIMListener(this);
			device.setOnChatroomListener(this);
			device.setOnInterphoneListener(this);

			LogUtil.i("SDK_DEVICE", "[onInitialized] sdk init finished.");
		} catch (Exception e) {
			LogUtil.e("SDK_DEVICE", e.toString());
			e.printStackTrace();
			// Rethrows after logging so that the caller's catch in onInitialized still reaches
			// onError.
			throw e;
		}
	}

	/**
	 * Covers both SDK init failures and createDevice failures. It stops the SDK, so a later
	 * reconnect has to start again with registerCCP.
	 */
	public void onError(Exception exception) {
		LogUtil.e("SDK_DEVICE", "[onError] " + exception.getMessage());
		CCPCall.shutdown();
		CCPAppManager.setClientOnline(false);
		context.sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_DISCONNECT_CCP"));

	}

	/**
	 * Returns null before the device is created or after release. Callers such as onConnected and
	 * onDownloadAttached dereference it directly.
	 */
	public Device getDevice() {
		return device;
	}

	// ---------------------------------------------------------

	private void sendTarget(int what, Object obj) {

		// Blocks the calling SDK thread for up to 3500 ms, polling every 80 ms, in case an
		// Activity is about to set the Handler. The start time lives in the shared field waitStart.
		waitStart = System.currentTimeMillis();
		while (handler == null && (System.currentTimeMillis() - waitStart < 3500)) {
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
			}
		}
		// After the wait the event is only logged, never queued, so a call or IM update that
		// arrives with no Activity handler is lost.
		if (handler == null) {
			LogUtil.w("SDK_DEVICE", "[RLVoiceHelper] handler is null, activity maybe destory, wait...");
		} else {
			// Message.obtain(handler) sets the target, so sendToTarget delivers the code and
			// payload on the handler's own thread rather than the SDK thread.
			Message msg = Message.obtain(handler);
			msg.what = what;
			msg.obj = obj;
			msg.sendToTarget();
		}

	}

	/**
	 * Takes the online flag from the device's actual state instead of assuming ONLINE, then tells
	 * listeners a connection event happened.
	 */
	public void onConnected() {
		CCPAppManager.setClientOnline(getDevice().isOnline() == Device.State.ONLINE);
		context.sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_CONNECT_CCP"));

	}

	public void onDisconnect(Reason error) {
		// A kick-off means the account logged in on another device. It stores the kick-off flag,
		// overwrites the registered mobile number setting with "0000", opens KillOffUI and logs
		// out. Any exception in these steps is swallowed.
		if (error == Reason.KICKEDOFF) {
			Log4Util.d(TAG, "Login account in other places.");
			try {
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_KICKOFF, true, false);
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILENUM, "0000", true);
				
				Intent intent = new Intent();
				//用一个新的Task开启KillOffUI
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// The context is the application object, not an Activity, so the intent carries
				// FLAG_ACTIVITY_NEW_TASK; Android requires that flag to start an Activity from
				// such a context.
				intent.setClass(context, KillOffUI.class);
				context.startActivity(intent);
				CCPAppManager.doSwitchLogoutWithoutBroadcast(context);
			} catch (Exception e) {
			}
			// Returns without updating the online flag or sending the disconnect broadcast.
			return;
		}
		// Runs for every other disconnect reason. After a kick-off the helper is released, with
		// no device or context left.
		CCPAppManager.setClientOnline(getDevice().isOnline() == Device.State.ONLINE);
		context.sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_DISCONNECT_CCP"));

	}

	// --------------------------------------------------------

	@Override
	public void onCallAlerting(String callid) {
		// The call-state callbacks pass the bare callid as Message.obj, so handlers cast obj to
		// String for these codes.
		sendTarget(WHAT_ON_CALL_ALERTING, callid);
	}

	@Override
	public void onCallAnswered(String callid) {
		sendTarget(WHAT_ON_CALL_ANSWERED, callid);

	}
	@Override
	public void onCallProceeding(String callid) {
		sendTarget(WHAT_ON_CALL_PROCEEDING, callid);
	}

	@Override
	public void onCallPaused(String callid) {
		sendTarget(WHAT_ON_CALL_PAUSED, callid);
	}

	@Override
	public void onCallPausedByRemote(String callid) {
		sendTarget(WHAT_ON_CALL_PAUSED_REMOTE, callid);

	}
	@Override
	public void onCallReleased(String callid) {

		sendTarget(WHAT_ON_CALL_RELEASED, callid);

	}
	@Override
	public void onCallTransfered(String callid, String destination) {
		// Receivers must read exactly these keys, including the spelling
		// "com.ccp.phone.destionation".
		Bundle data = new Bundle();
		data.putString("com.ccp.phone.callid", callid);
		data.putString("com.ccp.phone.destionation", destination);
		sendTarget(WHAT_ON_CALL_TRANSFERED, data);
	}

	@Override
	public void onMakeCallFailed(String callid, Reason reason) {
		Bundle data = new Bundle();
		data.putString("com.ccp.phone.callid", callid);
		// The Reason enum goes in as a Serializable, so the handler reads it back with
		// getSerializable and casts it.
		data.putSerializable("com.ccp.phone.reason", reason);
		sendTarget(WHAT_ON_CALL_MAKECALL_FAILED, data);
	}

	@Override
	public void onCallback(int actionNo, String callid, String destination) {

		Log4Util.e("src "+callid+" ,dest "+destination);
		// Callback result codes: 0 shows a success toast and 170010 a "connecting" toast. Any
		// other code, while the network is connected, broadcasts INTENT_CALLBACK_FAILED with the
		// dialed number; with no network it only shows a network toast.
		if (actionNo == 0) {
			ToastUtil.showMessage("回拨成功,请耐心等待");
		} else if (actionNo == 170010) {
			ToastUtil.showMessage("回拨发起连接中,请耐心等待");
		} else {
             Log4Util.e("onCallback " + actionNo);
			if(!ProtocolUtil.isConnected()){
				ToastUtil.showMessage("回拨失败,请检查网络");
			}else{
				ToastUtil.showMessage("回拨失败,发送广播");
				Intent intent = new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_CALLBACK_FAILED").putExtra("phoneNumber", destination);
				context.sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onCallMediaUpdateRequest(String callid, int mediaType) {
	}

	@Override
	public void onCallMediaUpdateResponse(String callid, int reasonCode) {
	}


	/**
	 * The ratio string is forwarded unchanged under "resolution" together with the callid.
	 */
	@Override
	public void onCallVideoRatioChanged(String callid,String ratio) {
		Bundle data = new Bundle();
		data.putString("com.ccp.phone.callid", callid);
		data.putString("resolution", ratio);
		sendTarget(WHAT_ON_CALLVIDEO_RATIO_CHANGED, data);
	}

	@Override
	public void onCallVideoRatioChanged(String callid, int width, int height) {
		// Turns the size into the string form used by the other overload, for example 640 and 480
		// become "640x480".
		onCallVideoRatioChanged(callid, width + "x" + height);
	}

	@Override
	public void onCallMediaInitFailed(String callid, int mediaType) {
	}
	
	// ------------------------

	public void release() {
		// Drops every reference, including the singleton, so getInstance will build a new helper.
		// Callbacks that still reach this object would find a null context, device and handler.
		this.context = null;
		this.device = null;
		this.handler = null;
		sInstance = null;
	}

	long waitStart = 0;

	@Override
	public void onReceiveEvents(DeviceListener.CCPEvents action) {
		LogUtil.d(TAG, "Receive CCP events , " + action);
		// Only incoming system (GSM) calls are forwarded, with an empty Bundle; all other event
		// types are just logged.
		if (action == CCPEvents.SYSCallComing) {
			Bundle data = new Bundle();
			sendTarget(WHAT_ON_RECEIVE_SYSTEM_EVENTS, data);
		}
	}

	@Override
	public void onFirewallPolicyEnabled() {
	}

	@Override
	public void onFinishedPlaying() {
	}

	@Override
	public void onConfirmIntanceMessage(CloopenReason errorReason) {
	}

	@Override
	public void onDownloadAttached(CloopenReason error, String path) {
		// Finishes an incoming media message once its file has been downloaded. The message is
		// looked up by path, duration or thumbnail data is stored, it is marked received and
		// confirmed to the server, and a broadcast plus a notification or vibration follows.
		// Errors 170016/170017 delete it instead.
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onDownloadAttachmentFiles ]  reason "+error.getReasonCode()+" , fileName= " + path);
		showToastMessage(error);
		// The message detail is kept in an application-wide map under the downloaded file's path;
		// removeMediaData at the end of the try drops that entry.
		IMessageDetail rMediaInfo = (IMessageDetail) CASApplication.getInstance().getMediaData(path);
		try{
			if(!error.isError()){
				if(rMediaInfo != null){
					String[] msgid = new String[]{rMediaInfo.getMessageId()};
					if(rMediaInfo.getMessageType() == 3){
						int time = TextUtil.calculateVoiceTime(rMediaInfo.getFileLocalPath());
						rMediaInfo.setDuration(time);
					}else if(rMediaInfo.getMessageType() == 4){
						//缩略图信息存入数据库
						ImgInfo thumbImgInfo = ImgInfoStorage.getInstance().getThumbImgInfo(rMediaInfo.getMessageId(),
								rMediaInfo.getFileLocalPath());
						ImgInfoStorage.getInstance().insertImageInfo(thumbImgInfo);
						
						final BitmapFactory.Options opts = BitmapUtil.getBitmapOptions(
								FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE,
										thumbImgInfo.getThumbImgPath()));
						IMessageDetail.ImageOptions imgOpt = new IMessageDetail.ImageOptions(opts.outWidth,opts.outHeight);
						SQLiteManager.getInstance().updateIMessageThumbPath(rMediaInfo.getMessageId(),
								"THUMBNAIL://" + rMediaInfo.getMessageId(), imgOpt);
					}
					// Status 1 is written with the duration (set just above for type 3). The
					// receipt to the server goes out only after the local row is updated.
					SQLiteManager.getInstance().setIMessageSendStatus(rMediaInfo.getMessageId(), 1, rMediaInfo.getDuration());
					//回执
					getDevice().confirmIntanceMessage(msgid);
					// A thread id of zero or less means no session was attached, so one is looked
					// up from the contact id before it goes into the broadcast and the
					// notification.
					if(rMediaInfo.getThreadId() <= 0){
						long sessionId = SQLiteManager.getInstance().querySessionIdByContactId(rMediaInfo.getContactId());
						rMediaInfo.setThreadId(sessionId);
					}
					// 发送广播
					Intent intent = new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_IM_RECIVE");
					// Screens listening for INTENT_IM_RECIVE use these three extras to find the
					// conversation and message.
					intent.putExtra("thread_id", rMediaInfo.getThreadId());
					intent.putExtra("recipients", rMediaInfo.getContactId());
					intent.putExtra("msg_id", rMediaInfo.getMessageId());
					context.sendBroadcast(intent);
					
			        // Display name for one-to-one chats: the contact's name, or the raw contact id
			        // when it is empty. For groups: the sender's name looked up by mobile number,
			        // then the number itself, else the group id. Without notification, the device
			        // vibrates instead.
			        if(IMessageHelper.checkNeedNotification(rMediaInfo.getContactId())){
			        	String contactDisplayName = rMediaInfo.getContactId();
			        	if(!TextUtil.isGroupContact(rMediaInfo.getContactId())){
			        		contactDisplayName = Global.getContactDisplayName(rMediaInfo.getContactId());
			        		if(TextUtils.isEmpty(contactDisplayName)){
			        			contactDisplayName = rMediaInfo.getContactId();
			        		}	
			        	}else{
			        		if(!TextUtils.isEmpty(rMediaInfo.getMobileNum())){
			        			contactDisplayName = Global.getDisplayName(rMediaInfo.getMobileNum());
			        			if(TextUtils.isEmpty(contactDisplayName)){
			        				contactDisplayName = rMediaInfo.getMobileNum();
			        			}
			        		}
			        	}
			        	// The previous notification is cancelled first, so only the newest message
			        	// shows.
			        	if(Global.getNewMessageNotifyFlags()){
			        		CCPNotificationManager.getInstance().forceCancelNotification();
			        		CCPNotificationManager.getInstance().showCustomNewMessageNotification(context, rMediaInfo.getContactId(), rMediaInfo.getThreadId(), rMediaInfo.getMobileNum(), rMediaInfo.getMessageBody(), contactDisplayName, rMediaInfo.getMessageType());
			        	}
			        }else{
			        	CCPVibrateUtil.getInstance().doVibrate();
			        }
				}
			}else{
				// For these two error codes the pending message row is deleted; showToastMessage
				// stays silent for the same codes.
				if(error.getReasonCode() == 170016 || error.getReasonCode() == 170017){
					if(rMediaInfo == null){
						// Returns before removeMediaData, so the map entry for this path is not
						// removed on this branch.
						return;
					}
					SQLiteManager.getInstance().deleteIMessage(rMediaInfo.getMessageId());
				}
			}
			CASApplication.getInstance().removeMediaData(path);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRecordingAmplitude(double amplitude) {
		// Recording feedback is forwarded through the handler: amplitude as a double, timeout as
		// milliseconds under "mills".
		Bundle data = new Bundle();
		data.putDouble("com.ccp.phone.amplitude", amplitude);
		sendTarget(WHAT_ON_AMPLITUDE, data);

	}

	@Override
	public void onRecordingTimeOut(long mills) {
		Bundle data = new Bundle();
		data.putLong("mills", mills);
		sendTarget(WHAT_ON_RECORD_TIMEOUT, data);
	}

	@Override
	public void onReceiveInstanceMessage(InstanceMsg msg) {
		
		// Dispatches each incoming instance message by its concrete type. Chat content goes to
		// IMessageHelper, group-management events go to GroupMessageHelper with matching
		// joined-state updates, and group events may then refresh the contacts red dot. Exceptions
		// from the handlers are printed, not rethrown.
		if(msg != null){
			LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class), msg.getClass().getName());
			if(msg != null){
				try {
				// Text, attachment and cooperation messages go to IMessageHelper together with
				// this helper. That helper presumably calls back here for the device or for
				// toasts, but it is not shown.
				if(msg instanceof IMTextMsg ||(msg instanceof IMAttachedMsg) || (msg instanceof IMCooperMsg)){
					if((msg instanceof IMAttachedMsg) || (msg instanceof IMCooperMsg)){
						if(msg instanceof IMCooperMsg){
							IMessageHelper.handleIMCooperMsg(this, (IMCooperMsg) msg);
						}else{
							IMessageHelper.handleIMAttachedMsg(this,(IMAttachedMsg) msg);
						}
					}else{
						IMessageHelper.handleIMTextMsg(this,(IMTextMsg) msg);
					}
					
				}else if(msg instanceof IMInviterMsg){
					// An invitation records the group as not joined (0); the join branch below
					// sets 1 after handling.
					GroupMessageHelper.getInstance().handlerIMInviterMsg(context, (IMInviterMsg)msg);
					SQLiteManager.getInstance().updateGroupJoined(((IMInviterMsg) msg).getGroupId(), 0);
				}else if(msg instanceof IMJoinGroupMsg){
					IMJoinGroupMsg imJoinGroupMsg = (IMJoinGroupMsg )msg;
					boolean isJoin = SQLiteManager.getInstance().isJoinGroup(imJoinGroupMsg.getGroupId());
					// A join message for a group already marked joined is ignored. The return also
					// skips the red-dot refresh below.
					if(isJoin){
						return;
					}
					GroupMessageHelper.getInstance().handlerIMJoinGroupMsg(context, (IMJoinGroupMsg)msg);
					SQLiteManager.getInstance().updateGroupJoined(((IMJoinGroupMsg) msg).getGroupId(), 1);
				}else if(msg instanceof IMProposerMsg){
					GroupMessageHelper.getInstance().handlerIMProposerMsg(context, (IMProposerMsg)msg);
				}else if(msg instanceof IMRemoveMemeberMsg){
					GroupMessageHelper.getInstance().handlerIMRemoveMemeberMsg(context, (IMRemoveMemeberMsg)msg);
				}else if(msg instanceof IMReplyJoinGroupMsg){
					GroupMessageHelper.getInstance().handlerIMReplyJoinGroupMsg(context, (IMReplyJoinGroupMsg)msg);
				}else if(msg instanceof IMDismissGroupMsg){
					GroupMessageHelper.getInstance().handlerIMDismissGroupMsg(context, (IMDismissGroupMsg)msg);
				}else if(msg instanceof IMQuitGroupMsg){
					GroupMessageHelper.getInstance().handlerIMQuitGroupMsg(context, (IMQuitGroupMsg)msg);
					// Quitting a group is broadcast with the groupId extra, in addition to
					// GroupMessageHelper's handling.
					Intent intent = new Intent();
					intent.putExtra("groupId", ((IMQuitGroupMsg)msg).getGroupId());
					intent.setAction("com.brinofen.langyi.intent.CASIntent.INTETN_INTETN_QUIT_GROUP_SELF");
					context.sendBroadcast(intent);
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 如果接收到群聊消息，需要更新通讯录中的红点
			if (msg instanceof IMInviterMsg || msg instanceof IMJoinGroupMsg || msg instanceof IMProposerMsg || 
					msg instanceof IMRemoveMemeberMsg || msg instanceof IMReplyJoinGroupMsg || msg instanceof IMQuitGroupMsg || msg instanceof IMDismissGroupMsg) {
				// The refresh broadcast goes out only when unread notice messages exist and the
				// contacts screen is currently at the top; otherwise nothing is sent.
				try {
					int count = DeptEmploSQlManager.getInstance().queryNoticeMessageUnreadNum();
					if (count > 0) {
						if(CommunicationUI.isTopVisiable){//通讯录所在Activity显示在栈顶
							Intent gint = new Intent("com.brinofen.shuaxingoutong");
							context.sendBroadcast(gint);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	}

	@Override
	public void onTransferStateSucceed(String callid, boolean isSucceed) {
	}

	@Override
	public void onSendInstanceMessage(CloopenReason reason, InstanceMsg mediaMsg) {
		// Records the outcome of an outgoing message and forwards it. The reason code maps to a
		// stored send state, the row is updated by message id, and the reason code plus the
		// message go to the handler as WHAT_ON_SEND_MEDIAMSG_RES.
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onSendInstanceMessage ] on send Instance Message that reason .. "+reason.getReasonCode());
		showToastMessage(reason);
		if(mediaMsg!= null){
			try{
				int state = -1;
				//成功为1；发生错误时，如果不是发送被取消(230007)，则状态为0
				if(!reason.isError()){
					// A cancelled send (230007) leaves state at -1, so the stored send status is
					// not changed for it.
					state = 1;
				}else{
					if(reason.getReasonCode() != 230007){
						state = 0;
					}
				}
				
				String key = null;
				if(state != -1){
					// The key is taken only from text and attachment messages; other message types
					// pass a null key to setIMessageSendStatus.
					if(mediaMsg instanceof IMTextMsg){
						key =  ((IMTextMsg)mediaMsg).getMsgId();
					}else if(mediaMsg instanceof IMAttachedMsg){
						key = ((IMAttachedMsg)mediaMsg).getMsgId();
					}
					SQLiteManager.getInstance().setIMessageSendStatus(key, state);
				}
			}catch(Exception e){
				
			}
			
			// The handler message is sent even when the database update threw, because that
			// exception is swallowed above.
			Bundle data = new Bundle();
			data.putInt("com.ccp.phone.reason", reason.getReasonCode());
			data.putSerializable("com.ccp.phone.mediamsg", mediaMsg);
			
			sendTarget(WHAT_ON_SEND_MEDIAMSG_RES, data);
		}
	}

	@Override
	public void onDtmfReceived(String callid, char dtmf) {
	}

	/**
	 * Does nothing for a null reason or a success. 230007 shows a cancel toast and 170016/170017
	 * show nothing. Any other error shows the mapped ErrorMessage text, or the SDK's own message
	 * when no mapping exists.
	 */
	public void showToastMessage(CloopenReason errorReason) {
		if(errorReason != null && errorReason.isError()){
			if(errorReason.getReasonCode() == 230007){
				Toast.makeText(context, "语音发送被取消", Toast.LENGTH_SHORT).show();
			}else if(errorReason.getReasonCode() == 170017 || errorReason.getReasonCode() == 170016){
				return;
			}else{
				String reasonText = ErrorMessage.getErrorMessage(errorReason);
				if (reasonText != null) {
					ToastUtil.showMessage(reasonText);
				}else{
					Toast.makeText(context, errorReason.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onControlMicState(CloopenReason errorReason,String speaker) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onControlMicState ] control mic return  , reason " +
				errorReason.getReasonCode()+" , and speaker "+speaker);
		showToastMessage(errorReason);
		Bundle data = new Bundle();
		data.putInt("com.ccp.phone.reason", errorReason.getReasonCode());
		data.putString("com.ccp.phone.interphone.speaker", speaker);
		sendTarget(WHAT_ON_CONTROL_MIC, data);
	}

	@Override
	public void onInterphoneMembers(CloopenReason errorReason, List<InterphoneMember> members) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onInterphoneMembers ] on inter phone members that .. "+members);
		showToastMessage(errorReason);
		Bundle data = new Bundle();
		data.putInt("com.ccp.phone.reason", errorReason.getReasonCode());
		data.putSerializable("com.ccp.phone.interphone.members", (ArrayList)members);
		sendTarget(WHAT_ON_INTERPHONE_MEMBERS, data);
	}

	@Override
	public void onInterphoneState(CloopenReason errorReason, String confNo) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onInterphoneState ] oninter phone state  , reason  "
				+errorReason.getReasonCode()+" , and confNo "+confNo);
		// On success the conference number is added to CASApplication.interphoneIds and
		// INTENT_RECIVE_INTER_PHONE is broadcast, but only the first time that number is seen. On
		// error the toast is shown and any stored capability row for a non-empty confNo is
		// deleted. Both paths then post WHAT_ON_INTERPHONE.
		if(!errorReason.isError()){//保存对讲回话标识
			if(CASApplication.interphoneIds == null || CASApplication.interphoneIds.indexOf(confNo) < 0){
				CASApplication.interphoneIds.add(confNo);
				// 收到了初次对讲的邀请，通知通讯录更新一下副对讲列表
				Intent intent = new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_RECIVE_INTER_PHONE");
				context.sendBroadcast(intent);
			}
		}else{//发生错误从数据库中移除该对讲
			showToastMessage(errorReason);
			if(!TextUtils.isEmpty(confNo)){
				DeptEmploSQlManager.getInstance().deleteCapability(confNo);
			}
		}
		
		Bundle data = new Bundle();
		data.putInt("com.ccp.phone.reason", errorReason.getReasonCode());
		data.putString("com.ccp.phone.interphone.confNo", confNo);
		sendTarget(WHAT_ON_INTERPHONE, data);
	}

	@Override
	public void onReceiveInterphoneMsg(InterphoneMsg msg) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onReceiveInterphoneMsg ] Receive inter phone message  , id :" + msg.interphoneId);
		// An over message removes the stored interphone and broadcasts INTENT_OVER_INTER_PHONE. An
		// invite message is converted and inserted, then INTENT_RECIVE_INTER_PHONE is broadcast.
		// Every message type, including others, is still posted to the handler.
		if(msg instanceof InterphoneOverMsg){//结束对讲需要从数据库中移除并通知通讯录更新
			DeptEmploSQlManager.getInstance().deleteCapability(msg.interphoneId);
			
			Intent intent = new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_OVER_INTER_PHONE");
			context.sendBroadcast(intent);
		}else if(msg instanceof InterphoneInviteMsg){
			Interphone invite = IMessageDetailFactory.newInviteInterphone((InterphoneInviteMsg)msg);
			DeptEmploSQlManager.getInstance().insertCapability(invite);
			
			// 收到了初次对讲的邀请，通知通讯录更新一下副对讲列表
			Intent intent = new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_RECIVE_INTER_PHONE");
			context.sendBroadcast(intent);
		}
		
		Bundle data = new Bundle();
		data.putSerializable("com.ccp.phone.interphone.interphoneMsg", msg);
		sendTarget(WHAT_ON_INTERPHONE_SIP_MESSAGE, data);
	}

	@Override
	public void onReleaseMicState(CloopenReason errorReason) {
		// The release result reaches the handler with only the reason code; there is no speaker
		// value as in onControlMicState.
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onReleaseMicState ] on release mic return reason  .. "+errorReason.getReasonCode());
		showToastMessage(errorReason);
		Bundle data = new Bundle();
		data.putInt("com.ccp.phone.reason", errorReason.getReasonCode());
		sendTarget(WHAT_ON_RELEASE_MIC, data);
	}
	
	//--------------对方群聊----------------------------
	@Override
	public void onChatroomDismiss(CloopenReason errorReason, String roomNo) {
		// Dismissal is reported only by broadcast, with the roomNo extra; nothing is posted to the
		// handler.
		Intent intent = new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_CHAT_ROOM_DISMISS");//解散群聊
		
		showToastMessage(errorReason);
		intent.putExtra("roomNo", roomNo);
		context.sendBroadcast(intent);
	}

	@Override
	public void onChatroomInviteMembers(CloopenReason errorReason,String roomNo) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onChatRoomInvite ] reason "+errorReason+" , confNo "+roomNo);
		showToastMessage(errorReason);
		Bundle data = new Bundle();
		data.putInt("com.ccp.phone.reason", errorReason.getReasonCode());
		data.putString("com.ccp.phone.interphone.confNo",roomNo);
		sendTarget(WHAT_ON_CHATROOM_INVITE, data);
		Intent intent = new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_CHAT_ROOM_INVITE");//邀请
		intent.putExtras(data);
		context.sendBroadcast(intent);
	}

	@Override
	public void onChatroomMembers(CloopenReason errorReason,List<ChatroomMember> members) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onChatRoomMembers ] on Chat Room  members that .. "+members );
		showToastMessage(errorReason);
		Bundle data = new Bundle();
		data.putInt("com.ccp.phone.reason", errorReason.getReasonCode());
		data.putSerializable("com.ccp.phone.chatroom.members", (ArrayList)members);
		sendTarget(WHAT_ON_CHATROOM_MEMBERS, data);
	}

	@Override
	public void onChatroomRemoveMember(CloopenReason reason, String member) {

		showToastMessage(reason);
		Bundle data = new Bundle();
		data.putInt("com.ccp.phone.reason", reason.getReasonCode());
		data.putString("kick_member", member);
		sendTarget(WHAT_ON_CHATROOM_KICKMEMBER, data);
		
	}

	@Override
	public void onChatroomState(CloopenReason errorReason, String roomNo) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onChatRoomState ] reason "+errorReason+" , confNo "+roomNo);
		showToastMessage(errorReason);
		Bundle data = new Bundle();
		data.putInt("com.ccp.phone.reason", errorReason.getReasonCode());
		data.putString("com.ccp.phone.interphone.confNo", roomNo);
		sendTarget(WHAT_ON_CHATROOM, data);
	}

	@Override
	public void onChatrooms(CloopenReason errorReason,List<Chatroom> chatRooms){
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onChatrooms ] on Chat Room  chatrooms that .. "+chatRooms);
		showToastMessage(errorReason);
		Bundle data = new Bundle();
		data.putInt("com.ccp.phone.reason", errorReason.getReasonCode());
		data.putSerializable("com.ccp.phone.chatroom.chatroomList", (ArrayList)chatRooms);
		sendTarget(WHAT_ON_CHATROOM_LIST, data);
	}

	@Override
	public void onReceiveChatroomMsg(ChatroomMsg msg) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onReceiveChatRoomMsg ] Receive Chat Room message  , id :" + msg.getRoomNo());
		Bundle data = new Bundle();
		data.putSerializable("com.ccp.phone.chatroom.chatroomMsg", msg);
		sendTarget(WHAT_ON_CHATROOM_SIP_MESSAGE, data);
	}

	@Override
	public void onSetMemberSpeakOpt(CloopenReason errorReason,String member) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onSetMemberSpeakOpt ] reason "+errorReason+" , member "+member);
		showToastMessage(errorReason);
		Bundle data = new Bundle();
		data.putInt("com.ccp.phone.reason", errorReason.getReasonCode());
		data.putString("com.ccp.phone.interphone.speaker", member);
		sendTarget(WHAT_ON_SET_CHATROOM_MEMBER_FORBID, data);
	}

	@Override
	public void onSwitchCallMediaTypeRequest(String callid, Device.CallType callType) {

	}

	@Override
	public void onSwitchCallMediaTypeResponse(String callid, Device.CallType callType) {

	}

	@Override
	public void onCallMediaInitFailed(String callid, Device.CallType callType) {
		
	}
	
	/**
	 * Callback type held in mCallback, carrying a what code and a string result.
	 */
	public interface RegistCallBack {
		public void onRegistResult(int what, String obj);
	}
}
