/*
 * Stand-in for the Hyphenate IM SDK's conversation: the messages exchanged with one user, in order.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String id;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String id) {
		this.id = id;
	}

	public String conversationId() {
		return id;
	}

	synchronized void add(EMMessage message) {
		messages.add(message);
	}

	/** A copy, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** The newest message, null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized void removeMessage(String msgId) {
		for (int i = 0; i < messages.size(); i++) {
			String id = messages.get(i).getMsgId();
			if (id == null ? msgId == null : id.equals(msgId)) {
				messages.remove(i);
				return;
			}
		}
	}
}
