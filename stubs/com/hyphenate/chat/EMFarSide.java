/*
 * Stand-in only (no such class in the Hyphenate SDK): plays the other users of the in-process IM
 * server for the start example and the tests. It rings the signed-in user, answers or ends their
 * calls, marks users offline, and shows what the far side observes of the current/last call.
 */
package com.hyphenate.chat;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.superrtc.sdk.VideoView;

public final class EMFarSide {
	private EMFarSide() {
	}

	private static EMCallManager calls() {
		return EMClient.getInstance().callManager();
	}

	/** Clears the whole in-process server: signed-in user, conversations, contacts, groups, call. */
	public static void reset() {
		EMClient.reset();
	}

	/** Users are online by default; an offline callee makes an outgoing call fail (ERROR_UNAVAILABLE). */
	public static void setOnline(String user, boolean online) {
		EMCallManager m = calls();
		synchronized (m) {
			if (online)
				m.offline.remove(user);
			else
				m.offline.add(user);
		}
	}

	/** fromUser calls the signed-in user: state RINGING (listeners are not told, as with the SDK's
	 * incoming call). False, and nothing changes, when nobody is signed in or a call is already on. */
	public static boolean ring(String fromUser, String ext, boolean video) {
		EMCallManager m = calls();
		synchronized (m) {
			if (EMClient.getInstance().getCurrentUser() == null || m.state != CallState.IDLE)
				return false;
			m.begin(fromUser, true, video);
			m.callerExt = ext;
			m.state = CallState.RINGING;
			return true;
		}
	}

	/** The ext JSON of the ringing/current incoming call, null when there is none. */
	public static String getCallerExt() {
		synchronized (calls()) {
			return calls().callerExt;
		}
	}

	/** The callee takes the outgoing call: CONNECTED, then ACCEPTED. */
	public static void accept() {
		EMCallManager m = calls();
		synchronized (m) {
			if (m.state != CallState.CONNECTING || m.incoming)
				throw new IllegalStateException("no outgoing call is waiting: " + m.state);
		}
		m.connect();
	}

	public static void refuse() {
		disconnect(CallError.REJECTED);
	}

	public static void busy() {
		disconnect(CallError.ERROR_BUSY);
	}

	public static void noAnswer() {
		disconnect(CallError.ERROR_NORESPONSE);
	}

	public static void hangUp() {
		disconnect(CallError.ERROR_NONE);
	}

	/** Ends the call with any error (e.g. ERROR_TRANSPORT, the version ones): DISCONNECTED, then idle. */
	public static void disconnect(CallError error) {
		if (!calls().end(error))
			throw new IllegalStateException("no call is on");
	}

	/** NETWORK_UNSTABLE, NETWORK_NORMAL or NETWORK_DISCONNECTED during a call (the state stays). */
	public static void network(CallState networkState) {
		EMCallManager m = calls();
		synchronized (m) {
			if (m.state == CallState.IDLE || !networkState.name().startsWith("NETWORK_"))
				throw new IllegalStateException(networkState + " during " + m.state);
		}
		m.fire(networkState, CallError.ERROR_NONE);
	}

	/** The other user of the current call, null when idle. */
	public static String getPeer() {
		synchronized (calls()) {
			return calls().peer;
		}
	}

	/** Whether the current/last call is (was) a video call. */
	public static boolean isVideoCall() {
		synchronized (calls()) {
			return calls().video;
		}
	}

	public static boolean isVoicePaused() {
		synchronized (calls()) {
			return calls().voicePaused;
		}
	}

	public static boolean isVideoPaused() {
		synchronized (calls()) {
			return calls().videoPaused;
		}
	}

	public static int getCameraSwitches() {
		synchronized (calls()) {
			return calls().cameraSwitches;
		}
	}

	/** The last setSurfaceView arguments. */
	public static VideoView getLocalSurface() {
		synchronized (calls()) {
			return calls().localSurface;
		}
	}

	public static VideoView getOppositeSurface() {
		synchronized (calls()) {
			return calls().oppositeSurface;
		}
	}

	/** The ext JSON and callee of the last outgoing call. */
	public static String getLastExt() {
		synchronized (calls()) {
			return calls().lastExt;
		}
	}

	public static String getLastCallee() {
		synchronized (calls()) {
			return calls().lastCallee;
		}
	}
}
