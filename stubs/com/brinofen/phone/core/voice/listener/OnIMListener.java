package com.brinofen.phone.core.voice.listener;

import com.brinofen.phone.core.voice.model.CloopenReason;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;

/**
 * Stand-in for the SDK's instant-message listener.
 */
public interface OnIMListener {

	void onReceiveInstanceMessage(InstanceMsg msg);

	void onSendInstanceMessage(CloopenReason reason, InstanceMsg msg);

	void onDownloadAttached(CloopenReason reason, String path);

	void onConfirmIntanceMessage(CloopenReason reason);

	void onRecordingAmplitude(double amplitude);

	void onRecordingTimeOut(long mills);

	void onFinishedPlaying();
}
