/*
 * Stand-in for the Hyphenate IM SDK's client. The real one is Android-only native code talking to the
 * vendor's cloud; this one is an in-process "server": the signed-in user and the managers below hold
 * everything (conversations, contacts, groups, the call). EMFarSide plays the other users.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {
	private static volatile EMClient instance = new EMClient();

	private volatile String currentUser;
	private final EMChatManager chatManager = new EMChatManager();
	private final EMContactManager contactManager = new EMContactManager();
	private final EMGroupManager groupManager = new EMGroupManager();
	private final EMCallManager callManager = new EMCallManager();

	public static EMClient getInstance() {
		return instance;
	}

	/** Drops the whole in-process server (see EMFarSide.reset). */
	static void reset() {
		instance = new EMClient();
	}

	public void login(String user, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(user)) {
			callback.onError(101, "invalid user name");
			return;
		}
		// The password is ignored and the callback runs before login returns, unlike the SDK,
		// which checks it with the server asynchronously.
		currentUser = user;
		callback.onSuccess();
	}

	public void logout() {
		currentUser = null;
	}

	/** The signed-in user, null when nobody is signed in. */
	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public EMCallManager callManager() {
		return callManager;
	}
}
