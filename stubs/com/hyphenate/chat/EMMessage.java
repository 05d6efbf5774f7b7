/*
 * Stand-in for the Hyphenate IM SDK's chat message: sender, recipient, one body, boolean attributes,
 * status and a status callback that EMChatManager.sendMessage runs.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.hyphenate.EMCallBack;

/**
 * Sent messages take their sender, and received messages their recipient, from whoever is signed
 * in when they are created, which is null if nobody is. Each message gets a random UUID id and its
 * creation time. This stub has only text messages, unlike the SDK, which also has image, voice and
 * other types.
 */
public class EMMessage {
	public enum Type {
		TXT
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private final Type type;
	private final Direct direct;
	private String from;
	private String to;
	private String msgId = UUID.randomUUID().toString();
	private volatile Status status = Status.CREATE;
	private final long msgTime = System.currentTimeMillis();
	private EMMessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	EMCallBack callback;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/** A message from the signed-in user. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.SEND);
		m.from = EMClient.getInstance().getCurrentUser();
		return m;
	}

	/** A message to the signed-in user. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.RECEIVE);
		m.to = EMClient.getInstance().getCurrentUser();
		return m;
	}

	public static EMMessage createTxtSendMessage(String text, String to) {
		EMMessage m = createSendMessage(Type.TXT);
		m.addBody(new EMTextMessageBody(text));
		m.to = to;
		return m;
	}

	public Type getType() {
		return type;
	}

	public Direct direct() {
		return direct;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Status status() {
		return status;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void addBody(EMMessageBody body) {
		this.body = body;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public synchronized void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
		Object v = attributes.get(key);
		return v instanceof Boolean ? (Boolean) v : defaultValue;
	}

	public void setMessageStatusCallback(EMCallBack callback) {
		this.callback = callback;
	}
}
