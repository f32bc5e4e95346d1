package com.brinofen.langyi.model.im;

/**
 * One chat session of the conversation list: its id (the thread id), the chat (contactId, the
 * peer's VoIP account or the group id), the unread count and its newest message.
 */
public class IMConversation {

	private long id;
	private String contactId;
	private String contactUser;
	private int unreadCount;
	private String recentMessage;
	/** Type of the newest message, as IMessageDetail.getMessageType(). */
	private int type;
	private long dateCreated;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getContactId() { return contactId; }
	public void setContactId(String contactId) { this.contactId = contactId; }
	public String getContactUser() { return contactUser; }
	public void setContactUser(String contactUser) { this.contactUser = contactUser; }
	public int getUnreadCount() { return unreadCount; }
	public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
	public String getRecentMessage() { return recentMessage; }
	public void setRecentMessage(String recentMessage) { this.recentMessage = recentMessage; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public long getDateCreated() { return dateCreated; }
	public void setDateCreated(long dateCreated) { this.dateCreated = dateCreated; }
}
