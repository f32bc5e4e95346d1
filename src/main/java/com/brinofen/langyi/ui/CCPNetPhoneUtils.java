package com.brinofen.langyi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.voipcall.CallInActivity;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ProtocolUtil;
import com.brinofen.phone.core.voice.Device;

/**
 * The three dial modes the settings choose (回拨, 自动 = network call, 直拨) and the start of VoIP and
 * video calls, which show in CallInActivity.
 */
public class CCPNetPhoneUtils {

	private final Context mContext;

	public CCPNetPhoneUtils(Context context) {
		mContext = context;
	}

	/**
	 * 回拨: the cloud rings this phone, then the number. RLVoiceHelper.onCallback reports the
	 * outcome; a failure comes back as INTENT_CALLBACK_FAILED, which LauncherUI answers with the app
	 * server's call-back (101042). Without an online SDK that fallback is taken at once.
	 */
	public void doBackCallDial(String number) {
		if (!checkNetwork(mContext)) {
			return;
		}
		Device device = RLVoiceHelper.getInstance().getDevice();
		if (device != null && device.isOnline() == Device.State.ONLINE) {
			device.makeCallback(Global.clientInfo().getUserid(), number);
		} else {
			mContext.sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_CALLBACK_FAILED")
					.putExtra("phoneNumber", number));
		}
		onDialed();
	}

	/**
	 * Network call: free to the contact's VoIP account when the number has one, otherwise a landing
	 * call to the number. With checkWifi the user is warned first when not on Wi-Fi.
	 */
	public void doNetPhone(String number, boolean checkWifi) {
		if (!checkNetwork(mContext)) {
			return;
		}
		ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(number);
		String voip = entry == null ? null : entry.getSipaccount();
		String name = Global.getDisplayName(number);
		if (checkWifi && !ProtocolUtil.isWifi()) {
			CCPAppManager.showVoIPWifiWarnning(mContext, number, voip, name);
		} else {
			startVoIPCallAction(mContext, number, voip, name);
		}
		onDialed();
	}

	/**
	 * 直拨: the phone's own dialler calls the number.
	 */
	public void doDirectCallDial(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		startActivity(mContext, intent);
		onDialed();
	}

	/**
	 * Video call to the contact's VoIP account; mobile names the contact on the call screen.
	 */
	public void startVideoCall(Context context, String mobile, String sipAccount) {
		if (checkNetwork(context)) {
			startCall(context, Device.CallType.VIDEO, mobile, sipAccount, Global.getDisplayName(mobile));
		}
	}

	/**
	 * Voice call to voip when given, else to the mobile number (landing call).
	 */
	public static void startVoIPCallAction(Context context, String mobile, String voip, String name) {
		startCall(context, Device.CallType.VOICE, mobile, voip, name);
	}

	private static void startCall(Context context, Device.CallType type, String mobile, String voip, String name) {
		Intent intent = new Intent(context, CallInActivity.class);
		intent.putExtra(CallInActivity.EXTRA_OUTGOING, true);
		intent.putExtra(Device.CALLTYPE, type);
		intent.putExtra(Device.CALLER, TextUtils.isEmpty(voip) ? mobile : voip);
		intent.putExtra(CallInActivity.EXTRA_MOBILE, mobile);
		intent.putExtra(CallInActivity.EXTRA_NAME, name);
		startActivity(context, intent);
	}

	private static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static boolean checkNetwork(Context context) {
		if (!ProtocolUtil.isConnected()) {
			CCPAppManager.showNetworkNotAvailable(context);
			return false;
		}
		return true;
	}

	/**
	 * The dial pad clears its digits once a number is dialled.
	 */
	private void onDialed() {
		mContext.sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.ACTION_COMMON_DIAL_CALL"));
	}
}
