/*
 * Stand-in for the Hyphenate IM SDK's group manager: groups kept in process, by id.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.hyphenate.exceptions.HyphenateException;

public class EMGroupManager {
	/** Group settings; the stand-in keeps none. */
	public static class EMGroupOptions {
	}

	private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
	private long nextId = 1000;

	EMGroupManager() {
	}

	/** A new group owned by the signed-in user; the owner is left out of the member list. */
	public synchronized EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason,
			EMGroupOptions option) throws HyphenateException {
		// desc, reason and option are ignored.
		EMContactManager.checkSignedIn();
		String owner = EMClient.getInstance().getCurrentUser();
		List<String> members = new ArrayList<String>();
		for (String m : allMembers)
			if (!m.equals(owner) && !members.contains(m))
				members.add(m);
		EMGroup g = new EMGroup(String.valueOf(nextId++), groupName, owner, members);
		groups.put(g.getGroupId(), g);
		return g;
	}

	public synchronized EMGroup getGroupFromServer(String groupId, boolean fetchMembers) throws HyphenateException {
		// fetchMembers is ignored; the full member list is always kept.
		EMGroup g = groups.get(groupId);
		if (g == null)
			throw new HyphenateException(600, "group not found: " + groupId);
		return g;
	}
}
