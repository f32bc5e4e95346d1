/*
 * Holds one group member as mutable fields filled by setters; the member is tied to its group only
 * through the belong id.
 */
package com.brinofen.langyi.model.group;

/**
 * A member of an IM group (belong = the group id); isBan != 0 marks a banned member.
 */
public class IMMember {

	private String voipAccount;
	private String displayName;
	private String tel;
	private String belong;
	/**
	 * An int rather than a boolean: 0, the default, means not banned, and any other value counts
	 * as banned.
	 */
	private int isBan;

	public String getVoipAccount() { return voipAccount; }
	public void setVoipAccount(String voipAccount) { this.voipAccount = voipAccount; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getBelong() { return belong; }
	public void setBelong(String belong) { this.belong = belong; }
	public int getIsBan() { return isBan; }
	public void setIsBan(int isBan) { this.isBan = isBan; }
}
