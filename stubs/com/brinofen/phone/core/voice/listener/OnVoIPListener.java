package com.brinofen.phone.core.voice.listener;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;

/**
 * Stand-in for the SDK's call listener.
 */
public interface OnVoIPListener {

	void onCallProceeding(String callid);

	void onCallAlerting(String callid);

	void onCallAnswered(String callid);

	void onCallPaused(String callid);

	void onCallPausedByRemote(String callid);

	void onCallReleased(String callid);

	void onCallTransfered(String callid, String destionation);

	void onMakeCallFailed(String callid, DeviceListener.Reason reason);

	void onCallback(int actionNo, String callid, String destionation);

	void onCallMediaUpdateRequest(String callid, int mediaType);

	void onCallMediaUpdateResponse(String callid, int reasonCode);

	void onCallVideoRatioChanged(String callid, String ratio);

	void onCallVideoRatioChanged(String callid, int width, int height);

	void onCallMediaInitFailed(String callid, int mediaType);

	void onCallMediaInitFailed(String callid, Device.CallType callType);

	void onSwitchCallMediaTypeRequest(String callid, Device.CallType callType);

	void onSwitchCallMediaTypeResponse(String callid, Device.CallType callType);

	void onDtmfReceived(String callid, char dtmf);

	void onTransferStateSucceed(String callid, boolean isSucceed);

	void onFirewallPolicyEnabled();
}
