/*
 * Stand-in for the Hyphenate call SDK's call manager (the served SDK has no call API): one call at a
 * time, its state and what the far side (EMFarSide) can observe. Listeners are told synchronously on
 * the thread that caused the change.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.text.TextUtils;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.superrtc.sdk.VideoView;

public class EMCallManager {
	/** Told when the callee of an outgoing call is offline (the app then sends them a push message). */
	public interface EMCallPushProvider {
		void onRemoteOffline(String to);
	}

	private final List<EMCallStateChangeListener> listeners = new ArrayList<EMCallStateChangeListener>();
	private EMCallPushProvider pushProvider;
	final Set<String> offline = new HashSet<String>();

	// the current call (state IDLE: none)
	CallState state = CallState.IDLE;
	boolean incoming;
	boolean video;
	String peer;
	String callerExt;
	// what the far side observes
	boolean voicePaused, videoPaused;
	int cameraSwitches;
	VideoView localSurface, oppositeSurface;
	String lastExt, lastCallee;

	EMCallManager() {
	}

	public void makeVoiceCall(String user, String ext) throws EMServiceNotReadyException {
		makeCall(user, ext, false);
	}

	public void makeVideoCall(String user, String ext) throws EMServiceNotReadyException {
		makeCall(user, ext, true);
	}

	/** 201 nobody signed in, 101 no user name, 801 a call is already on. */
	private void makeCall(String user, String ext, boolean isVideo) throws EMServiceNotReadyException {
		EMCallPushProvider provider;
		boolean away;
		synchronized (this) {
			if (EMClient.getInstance().getCurrentUser() == null)
				throw new EMServiceNotReadyException(201, "not connected to the server");
			if (TextUtils.isEmpty(user))
				throw new EMServiceNotReadyException(101, "illegal user name");
			if (state != CallState.IDLE)
				throw new EMServiceNotReadyException(801, "a call is already on");
			begin(user, false, isVideo);
			state = CallState.CONNECTING;
			lastExt = ext;
			lastCallee = user;
			away = offline.contains(user);
			provider = pushProvider;
		}
		fire(CallState.CONNECTING, CallError.ERROR_NONE);
		if (away) {
			if (provider != null)
				provider.onRemoteOffline(user);
			end(CallError.ERROR_UNAVAILABLE);
		}
	}

	void begin(String user, boolean isIncoming, boolean isVideo) {
		peer = user;
		incoming = isIncoming;
		video = isVideo;
		voicePaused = videoPaused = false;
	}

	/** Answers the ringing incoming call: CONNECTED, then ACCEPTED. */
	public void answerCall() throws EMNoActiveCallException {
		synchronized (this) {
			if (state != CallState.RINGING)
				throw new EMNoActiveCallException("no incoming call to answer");
		}
		connect();
	}

	public void rejectCall() throws EMNoActiveCallException {
		endCall();
	}

	public void endCall() throws EMNoActiveCallException {
		if (!end(CallError.ERROR_NONE))
			throw new EMNoActiveCallException("no call is on");
	}

	void connect() {
		synchronized (this) {
			state = CallState.CONNECTED;
		}
		fire(CallState.CONNECTED, CallError.ERROR_NONE);
		synchronized (this) {
			state = CallState.ACCEPTED;
		}
		fire(CallState.ACCEPTED, CallError.ERROR_NONE);
	}

	/** Ends the call (idle again) and tells listeners DISCONNECTED; false when no call was on. */
	boolean end(CallError error) {
		synchronized (this) {
			if (state == CallState.IDLE)
				return false;
			state = CallState.IDLE;
			peer = null;
			callerExt = null;
		}
		fire(CallState.DISCONNECTED, error);
		return true;
	}

	void fire(CallState s, CallError e) {
		List<EMCallStateChangeListener> snapshot;
		synchronized (this) {
			snapshot = new ArrayList<EMCallStateChangeListener>(listeners);
		}
		for (EMCallStateChangeListener l : snapshot)
			l.onCallStateChanged(s, e);
	}

	private synchronized void transfer(boolean voice, boolean paused) throws HyphenateException {
		if (state == CallState.IDLE)
			throw new EMNoActiveCallException("no call is on");
		if (voice)
			voicePaused = paused;
		else
			videoPaused = paused;
	}

	public void pauseVoiceTransfer() throws HyphenateException {
		// Only sets a flag EMFarSide reads; no audio or video stream is stopped, unlike the SDK.
		transfer(true, true);
	}

	public void resumeVoiceTransfer() throws HyphenateException {
		transfer(true, false);
	}

	public void pauseVideoTransfer() throws HyphenateException {
		transfer(false, true);
	}

	public void resumeVideoTransfer() throws HyphenateException {
		transfer(false, false);
	}

	public synchronized void switchCamera() {
		// Only counted for EMFarSide; no camera is switched, unlike the SDK.
		cameraSwitches++;
	}

	/** local shows this side's camera, opposite the far side's video. */
	public synchronized void setSurfaceView(VideoView local, VideoView opposite) {
		// Only stored for EMFarSide; no video is drawn on either view, unlike the SDK.
		localSurface = local;
		oppositeSurface = opposite;
	}

	public synchronized void addCallStateChangeListener(EMCallStateChangeListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeCallStateChangeListener(EMCallStateChangeListener listener) {
		listeners.remove(listener);
	}

	/** IDLE when no call is on, RINGING for an incoming call not yet answered. */
	public synchronized CallState getCallState() {
		return state;
	}

	public synchronized void setPushProvider(EMCallPushProvider provider) {
		pushProvider = provider;
	}
}
