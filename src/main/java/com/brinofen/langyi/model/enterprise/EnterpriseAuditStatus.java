/*
 * Carries the enterprise-invitation reply as five text fields filled by setters, with the status
 * code, text and request key inherited from Document. All five fields start null.
 */
package com.brinofen.langyi.model.enterprise;

import com.brinofen.langyi.model.Document;

/**
 * The state of the user's enterprise invitation (201029) and the company it is for.
 */
public class EnterpriseAuditStatus extends Document {

	/**
	 * Kept as text, not parsed into a number or a set of fixed values.
	 */
	private String invitetype;
	private String companyid;
	private String companyname;
	private String accountsid;
	private String appid;

	public void setInvitetype(String invitetype) { this.invitetype = invitetype; }
	public void setCompanyid(String companyid) { this.companyid = companyid; }
	public void setCompanyname(String companyname) { this.companyname = companyname; }
	public void setAccountsid(String accountsid) { this.accountsid = accountsid; }
	public String getAppid() { return appid; }
	public void setAppid(String appid) { this.appid = appid; }
}
