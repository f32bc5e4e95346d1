package com.brinofen.langyi.model.list;

/**
 * One row of the call log: callType 1 incoming, 2 outgoing, 3 missed; callDate epoch milliseconds
 * as text; num the calls it stands for; rawContactId -1 when the number is not in the address book;
 * sipaccount set on rows of the app's VoIP log.
 */
public class CallsListItem {

	private long id;
	private String name;
	private String phoneNum;
	private String callDate;
	private int callType;
	private int num;
	private long rawContactId;
	private String sipaccount;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPhoneNum() { return phoneNum; }
	public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
	public String getCallDate() { return callDate; }
	public void setCallDate(String callDate) { this.callDate = callDate; }
	public int getCallType() { return callType; }
	public void setCallType(int callType) { this.callType = callType; }
	public int getNum() { return num; }
	public void setNum(int num) { this.num = num; }
	public long getRawContactId() { return rawContactId; }
	public void setRawContactId(long rawContactId) { this.rawContactId = rawContactId; }
	public String getSipaccount() { return sipaccount; }
	public void setSipaccount(String sipaccount) { this.sipaccount = sipaccount; }
}
