package com.brinofen.langyi.model;

/**
 * An app user's VoIP account and the mobile number (mdn) it belongs to.
 */
public class VoipAccountInfo extends Document {

	private String mdn;
	private String userid;
	private String voipAccount;

	public String getMdn() { return mdn; }
	public void setMdn(String mdn) { this.mdn = mdn; }
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
	public String getVoipAccount() { return voipAccount; }
	public void setVoipAccount(String voipAccount) { this.voipAccount = voipAccount; }
}
