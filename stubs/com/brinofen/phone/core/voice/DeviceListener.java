package com.brinofen.phone.core.voice;

/**
 * Stand-in for the SDK's device listener: connection state and system events.
 */
public interface DeviceListener {

	enum Reason {
		KICKEDOFF, NOTFOUND
	}

	enum CCPEvents {
		SYSCallComing
	}

	void onConnected();

	void onDisconnect(Reason reason);

	void onReceiveEvents(CCPEvents events);
}
