/*
 * Stand-in for the Hyphenate IM SDK's group: id, name, owner and the members other than the owner.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	private final String owner;
	private final List<String> members;

	EMGroup(String groupId, String groupName, String owner, List<String> members) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
		this.members = members;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	/** A fresh ArrayList each time (callers add to it); the owner is not in it. */
	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}
}
