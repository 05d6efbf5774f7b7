/*
 * Stand-in for the Hyphenate call SDK's call state listener with its state and error enums.
 */
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
	enum CallState {
		IDLE, RINGING, CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED,
		NETWORK_UNSTABLE, NETWORK_NORMAL, NETWORK_DISCONNECTED,
		VOICE_PAUSE, VOICE_RESUME, VIDEO_PAUSE, VIDEO_RESUME
	}

	enum CallError {
		ERROR_NONE, REJECTED, ERROR_TRANSPORT, ERROR_UNAVAILABLE, ERROR_BUSY, ERROR_NORESPONSE,
		ERROR_LOCAL_SDK_VERSION_OUTDATED, ERROR_REMOTE_SDK_VERSION_OUTDATED
	}

	void onCallStateChanged(CallState callState, CallError error);
}
