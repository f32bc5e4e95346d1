package com.brinofen.phone.core.voice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinofen.phone.core.voice.listener.OnChatroomListener;
import com.brinofen.phone.core.voice.listener.OnIMListener;
import com.brinofen.phone.core.voice.listener.OnInterphoneListener;
import com.brinofen.phone.core.voice.listener.OnVoIPListener;
import com.brinofen.phone.core.voice.model.CloopenReason;
import com.brinofen.phone.core.voice.model.DownloadInfo;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMember;
import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.phone.core.voice.model.interphone.InterphoneMember;
import com.brinofen.phone.core.voice.util.VoiceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SDK's device: one registered VoIP account. No network and no audio: each request
 * returns its id at once and its outcome comes on the SDK thread to the listener set for it. Calls
 * proceed and ring until hung up; messages are sent; rooms live on this device only, with the
 * caller as member. No one else can reach it, so nothing comes in but what a test hands on.
 */
public class Device {

	public enum State {
		ONLINE, OFFLINE
	}

	public enum CallType {
		VOICE, VIDEO
	}

	/** Extras of the incoming-call intent: the call's id, the caller's VoIP account, its CallType. */
	public static final String CALLID = "com.ccp.phone.callid";
	public static final String CALLER = "com.ccp.phone.caller";
	public static final String CALLTYPE = "com.ccp.phone.calltype";

	/** Code of a voice message whose recording was cancelled. */
	private static final int REASON_CANCELLED = 230007;
	/** Code of an attachment that could not be fetched. */
	private static final int REASON_DOWNLOAD_FAILED = 170016;
	private static final CloopenReason OK = new CloopenReason(0, "");
	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

	/** The own VoIP account: sender of messages and member of rooms. */
	private final String self;
	private volatile State state = State.ONLINE;
	private PendingIntent incomingIntent;
	private OnVoIPListener voipListener;
	private OnIMListener imListener;
	private OnChatroomListener chatroomListener;
	private OnInterphoneListener interphoneListener;
	private IMAttachedMsg recording;

	// Touched on the SDK thread only.
	private final HashSet<String> calls = new HashSet<String>();
	private final HashMap<String, ArrayList<InterphoneMember>> interphones = new HashMap<String, ArrayList<InterphoneMember>>();
	private final HashMap<String, ArrayList<ChatroomMember>> roomMembers = new HashMap<String, ArrayList<ChatroomMember>>();

	Device(Map<String, String> params) {
		self = params.get("ccp_key_sid");
	}

	/**
	 * Runs r on the SDK thread while this device is online.
	 */
	void post(final Runnable r) {
		CCPCall.post(() -> {
			if (state == State.ONLINE) {
				r.run();
			}
		});
	}

	private static String newId() {
		return String.valueOf(SEQ.incrementAndGet());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public void setIncomingIntent(PendingIntent intent) {
		incomingIntent = intent;
	}

	public void setSelfPhoneNumber(String number) {
	}

	public void setOnVoIPListener(OnVoIPListener l) {
		voipListener = l;
	}

	public void setOnIMListener(OnIMListener l) {
		imListener = l;
	}

	public void setOnChatroomListener(OnChatroomListener l) {
		chatroomListener = l;
	}

	public void setOnInterphoneListener(OnInterphoneListener l) {
		interphoneListener = l;
	}

	public State isOnline() {
		return state;
	}

	/**
	 * Goes offline; callbacks not yet delivered are dropped.
	 */
	public void release() {
		state = State.OFFLINE;
	}

	// ---------------------------------------------------------- calls

	/**
	 * Reports proceeding and alerting, or a failed call when no number is given.
	 */
	public String makeCall(CallType type, final String called) {
		final String callid = newId();
		post(() -> {
			if (TextUtils.isEmpty(called)) {
				voipListener.onMakeCallFailed(callid, DeviceListener.Reason.NOTFOUND);
				return;
			}
			calls.add(callid);
			voipListener.onCallProceeding(callid);
			voipListener.onCallAlerting(callid);
		});
		return callid;
	}

	/**
	 * Call-back: the server is to ring both numbers; reports it accepted (action 0).
	 */
	public String makeCallback(String src, final String dest) {
		final String callid = newId();
		post(() -> voipListener.onCallback(0, callid, dest));
		return callid;
	}

	/**
	 * A call from caller reaches this device, as the cloud would hand it on: the incoming intent
	 * opens with the call's id, caller and type. No one else can reach a stand-in device, so only a
	 * test calls this.
	 */
	public String incomingCall(Context context, String caller, CallType type) throws PendingIntent.CanceledException {
		final String callid = newId();
		post(() -> calls.add(callid));
		incomingIntent.send(context, 0, new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(CALLID, callid).putExtra(CALLER, caller).putExtra(CALLTYPE, type));
		return callid;
	}

	public void acceptCall(final String callid) {
		post(() -> {
			if (calls.contains(callid)) {
				voipListener.onCallAnswered(callid);
			}
		});
	}

	public void rejectCall(String callid, int reason) {
		releaseCall(callid);
	}

	/**
	 * Hangs up; reports released for a call in progress.
	 */
	public void releaseCall(final String callid) {
		post(() -> {
			if (calls.remove(callid)) {
				voipListener.onCallReleased(callid);
			}
		});
	}

	// ---------------------------------------------------------- instant messages

	/**
	 * Sends text, or the file at attached when given; returns the message id that the send result
	 * carries.
	 */
	public String sendInstanceMessage(String receiver, String text, String attached, String userData) {
		final InstanceMsg msg = TextUtils.isEmpty(attached)
				? new IMTextMsg(newId(), now(), self, receiver, text, userData)
				: new IMAttachedMsg(newId(), now(), self, receiver, attached, VoiceUtil.getExtensionName(attached), false, userData);
		post(() -> imListener.onSendInstanceMessage(OK, msg));
		return msg.getMsgId();
	}

	/**
	 * Starts a voice message into path; with no microphone the file holds only the AMR header.
	 * stopVoiceRecording sends it, cancelVoiceRecording reports it cancelled.
	 */
	public String startVoiceRecording(String receiver, String path, boolean chunked, String userData) {
		try (OutputStream out = new FileOutputStream(path)) {
			out.write("#!AMR\n".getBytes());
		} catch (IOException e) {
			return null;
		}
		recording = new IMAttachedMsg(newId(), now(), self, receiver, path, "amr", chunked, userData);
		return recording.getMsgId();
	}

	public void stopVoiceRecording() {
		finishRecording(OK);
	}

	public void cancelVoiceRecording() {
		finishRecording(new CloopenReason(REASON_CANCELLED, "录音已取消"));
	}

	private void finishRecording(final CloopenReason reason) {
		final IMAttachedMsg msg = recording;
		recording = null;
		if (msg != null) {
			post(() -> imListener.onSendInstanceMessage(reason, msg));
		}
	}

	/**
	 * Fetches each attachment into its local path and reports that very path. Only files on this
	 * device (a path or file:// URL) can be fetched; anything else fails.
	 */
	public void downloadAttached(final ArrayList<DownloadInfo> list) {
		post(() -> {
			for (DownloadInfo info : list) {
				imListener.onDownloadAttached(copy(info.getUrl(), info.getLocalPath()), info.getLocalPath());
			}
		});
	}

	private static CloopenReason copy(String url, String path) {
		File src = new File(url.startsWith("file://") ? url.substring(7) : url);
		if (src.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
			return OK;
		}
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(path)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return OK;
		} catch (IOException e) {
			return new CloopenReason(REASON_DOWNLOAD_FAILED, "附件下载失败");
		}
	}

	public void confirmIntanceMessage(String[] msgIds) {
		post(() -> imListener.onConfirmIntanceMessage(OK));
	}

	// ---------------------------------------------------------- interphone

	/**
	 * Opens an interphone with the caller and the given members; returns its number.
	 */
	public String startInterphone(final String[] members) {
		final String confNo = newId();
		post(() -> {
			ArrayList<InterphoneMember> list = new ArrayList<InterphoneMember>();
			list.add(new InterphoneMember(self));
			for (String m : members) {
				list.add(new InterphoneMember(m));
			}
			interphones.put(confNo, list);
			interphoneListener.onInterphoneState(OK, confNo);
		});
		return confNo;
	}

	public void joinInterphone(final String confNo) {
		post(() -> {
			ArrayList<InterphoneMember> list = interphones.get(confNo);
			if (list == null) {
				interphones.put(confNo, list = new ArrayList<InterphoneMember>());
			}
			if (!containsVoip(list, self)) {
				list.add(new InterphoneMember(self));
			}
			interphoneListener.onInterphoneState(OK, confNo);
		});
	}

	private static boolean containsVoip(ArrayList<InterphoneMember> list, String voip) {
		for (InterphoneMember m : list) {
			if (voip.equals(m.getVoipId())) {
				return true;
			}
		}
		return false;
	}

	public void exitInterphone(final String confNo) {
		post(() -> {
			ArrayList<InterphoneMember> list = interphones.get(confNo);
			for (int i = 0; list != null && i < list.size(); i++) {
				if (self.equals(list.get(i).getVoipId())) {
					list.remove(i);
					return;
				}
			}
		});
	}

	/**
	 * Takes the mic: the caller becomes the speaker.
	 */
	public void controlMic(String confNo) {
		post(() -> interphoneListener.onControlMicState(OK, self));
	}

	public void releaseMic(String confNo) {
		post(() -> interphoneListener.onReleaseMicState(OK));
	}

	public void queryMembersWithInterphone(final String confNo) {
		post(() -> {
			ArrayList<InterphoneMember> list = interphones.get(confNo);
			interphoneListener.onInterphoneMembers(OK, list == null ? new ArrayList<InterphoneMember>()
					: new ArrayList<InterphoneMember>(list));
		});
	}

	// ---------------------------------------------------------- chat rooms

	/**
	 * Opens a room with the caller as member; returns its number.
	 */
	public String startChatroom(String roomName, String pwd, boolean isAutoClose) {
		final String roomNo = newId();
		post(() -> {
			addMember(roomNo, self);
			chatroomListener.onChatroomState(OK, roomNo);
		});
		return roomNo;
	}

	public void joinChatroom(final String roomNo, String pwd) {
		post(() -> {
			addMember(roomNo, self);
			chatroomListener.onChatroomState(OK, roomNo);
		});
	}

	private void addMember(String roomNo, String number) {
		ArrayList<ChatroomMember> list = roomMembers.get(roomNo);
		if (list == null) {
			roomMembers.put(roomNo, list = new ArrayList<ChatroomMember>());
		}
		for (ChatroomMember m : list) {
			if (m.getNumber().equals(number)) {
				return;
			}
		}
		list.add(new ChatroomMember(number));
	}

	private void removeMember(String roomNo, String number) {
		ArrayList<ChatroomMember> list = roomMembers.get(roomNo);
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i).getNumber().equals(number)) {
				list.remove(i);
				return;
			}
		}
	}

	public void exitChatroom(final String roomNo) {
		post(() -> removeMember(roomNo, self));
	}

	public void queryMembersWithChatroom(final String roomNo) {
		post(() -> {
			ArrayList<ChatroomMember> list = roomMembers.get(roomNo);
			chatroomListener.onChatroomMembers(OK, list == null ? new ArrayList<ChatroomMember>()
					: new ArrayList<ChatroomMember>(list));
		});
	}

	public void inviteMembersJoinChatroom(final String[] members, final String roomNo) {
		post(() -> {
			for (String m : members) {
				addMember(roomNo, m);
			}
			chatroomListener.onChatroomInviteMembers(OK, roomNo);
		});
	}

	public void dismissChatroom(final String roomNo) {
		post(() -> {
			roomMembers.remove(roomNo);
			chatroomListener.onChatroomDismiss(OK, roomNo);
		});
	}

	public void removeMemberFromChatroom(final String roomNo, final String member) {
		post(() -> {
			removeMember(roomNo, member);
			chatroomListener.onChatroomRemoveMember(OK, member);
		});
	}
}
