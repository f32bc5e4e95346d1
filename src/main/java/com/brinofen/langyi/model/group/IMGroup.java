/*
 * Describes one IM group with mutable fields filled by setters. As a Document subclass, the group
 * can be handed back as a reply itself, carrying the status and request key alongside the group
 * data.
 */
package com.brinofen.langyi.model.group;

import com.brinofen.langyi.model.Document;

/**
 * An IM group: permission 0 public, 1 needs approval, 2 private; declared = its notice; joined 1
 * when the user is a member.
 */
public class IMGroup extends Document {

	private String groupId;
	private String name;
	private String owner;
	private String declared;
	private int type;
	/**
	 * Only the codes 0 to 2 are described, but any int is stored unchecked.
	 */
	private int permission;
	private int count;
	/**
	 * Stays 0, meaning not a member, until set to 1. No other value is rejected.
	 */
	private int joined;
	/**
	 * A long with no unit fixed in this class, and 0 until set.
	 */
	private long createdDate;

	public String getGroupId() { return groupId; }
	public void setGroupId(String groupId) { this.groupId = groupId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getOwner() { return owner; }
	public void setOwner(String owner) { this.owner = owner; }
	public String getDeclared() { return declared; }
	public void setDeclared(String declared) { this.declared = declared; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getPermission() { return permission; }
	public void setPermission(int permission) { this.permission = permission; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public int getJoined() { return joined; }
	public void setJoined(int joined) { this.joined = joined; }
	public long getCreatedDate() { return createdDate; }
	public void setCreatedDate(long createdDate) { this.createdDate = createdDate; }
}
