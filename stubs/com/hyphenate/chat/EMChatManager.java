/*
 * Stand-in for the Hyphenate IM SDK's chat manager: keeps the signed-in user's conversations (keyed by
 * the other user's id). Sending only stores the message; nothing leaves the process.
 */
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

import com.hyphenate.EMCallBack;

public class EMChatManager {
	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

	EMChatManager() {
	}

	/** The conversation with this user, null when no message has been stored with them yet. */
	public synchronized EMConversation getConversation(String id) {
		return conversations.get(id);
	}

	/** A copy: conversation id -> conversation, in order of creation. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(conversations);
	}

	/** Stores a sent message under its recipient, a received one under its sender. */
	public void saveMessage(EMMessage message) {
		String id = message.direct() == EMMessage.Direct.SEND ? message.getTo() : message.getFrom();
		EMConversation c;
		synchronized (this) {
			c = conversations.get(id);
			if (c == null) {
				c = new EMConversation(id);
				conversations.put(id, c);
			}
		}
		c.add(message);
	}

	/** Fails (status FAIL, onError) when nobody is signed in; else stores it, SUCCESS, onSuccess. */
	public void sendMessage(EMMessage message) {
		String user = EMClient.getInstance().getCurrentUser();
		EMCallBack cb = message.callback;
		if (user == null) {
			message.setStatus(EMMessage.Status.FAIL);
			if (cb != null)
				cb.onError(201, "not logged in");
			return;
		}
		// Runs synchronously and calls the callback before returning, unlike the SDK, which sends
		// asynchronously.
		message.setFrom(user);
		saveMessage(message);
		message.setStatus(EMMessage.Status.SUCCESS);
		if (cb != null)
			cb.onSuccess();
	}
}
