package com.brinofen.phone.core.voice.listener;

import com.brinofen.phone.core.voice.model.CloopenReason;
import com.brinofen.phone.core.voice.model.interphone.InterphoneMember;
import com.brinofen.phone.core.voice.model.interphone.InterphoneMsg;

import java.util.List;

/**
 * Stand-in for the SDK's interphone (push-to-talk) listener.
 */
public interface OnInterphoneListener {

	void onInterphoneState(CloopenReason reason, String confNo);

	void onControlMicState(CloopenReason reason, String speaker);

	void onReleaseMicState(CloopenReason reason);

	void onInterphoneMembers(CloopenReason reason, List<InterphoneMember> members);

	void onReceiveInterphoneMsg(InterphoneMsg msg);
}
