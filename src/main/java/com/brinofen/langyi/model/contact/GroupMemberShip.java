package com.brinofen.langyi.model.contact;

/**
 * A contact's membership of an address-book group, by group id.
 */
public class GroupMemberShip {

	private String groupId;

	public GroupMemberShip(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() { return groupId; }
	public void setGroupId(String groupId) { this.groupId = groupId; }
}
