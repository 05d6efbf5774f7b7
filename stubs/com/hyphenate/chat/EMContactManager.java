/*
 * Stand-in for the Hyphenate IM SDK's contact manager: the signed-in user's contact list, kept in
 * process (the SDK keeps it on the vendor's server).
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.hyphenate.exceptions.HyphenateException;

public class EMContactManager {
	private final Set<String> contacts = new LinkedHashSet<String>();

	EMContactManager() {
	}

	public synchronized void addContact(String username, String reason) throws HyphenateException {
		checkSignedIn();
		// Adds at once; reason is ignored. The SDK only sends an invitation.
		contacts.add(username);
	}

	public synchronized List<String> getAllContactsFromServer() throws HyphenateException {
		checkSignedIn();
		return new ArrayList<String>(contacts);
	}

	static void checkSignedIn() throws HyphenateException {
		if (EMClient.getInstance().getCurrentUser() == null)
			throw new HyphenateException(201, "not logged in");
	}
}
