package com.brinofen.langyi.model;

import com.brinofen.langyi.model.nat.SysPacket;

/**
 * The logged-in account: its credentials, the VoIP account, the REST host and the client-update
 * info (registration reply 101011 and version reply 101012).
 */
public class ClientAuthInfo extends SysPacket {

	private String userid;
	private String appid;
	private String subAccount;
	private String subToken;
	private String voipAccount;
	private String voipPasswd;
	private String clientPwd;
	private String companyInvite;
	private String companyId;
	private String companyName;
	/** e.g. "http://host:port" */
	private String restHost;
	private String clientVersion;
	private String clientVerdesc;
	private String clientUpdateTag;
	private String downloadAddr;
	private String size;

	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
	public String getAppid() { return appid; }
	public void setAppid(String appid) { this.appid = appid; }
	public String getSubAccount() { return subAccount; }
	public void setSubAccount(String subAccount) { this.subAccount = subAccount; }
	public String getSubToken() { return subToken; }
	public void setSubToken(String subToken) { this.subToken = subToken; }
	public String getVoipAccount() { return voipAccount; }
	public void setVoipAccount(String voipAccount) { this.voipAccount = voipAccount; }
	public String getVoipPasswd() { return voipPasswd; }
	public void setVoipPasswd(String voipPasswd) { this.voipPasswd = voipPasswd; }
	public String getClientPwd() { return clientPwd; }
	public void setClientPwd(String clientPwd) { this.clientPwd = clientPwd; }
	public String getCompanyInvite() { return companyInvite; }
	public void setCompanyInvite(String companyInvite) { this.companyInvite = companyInvite; }
	public String getCompanyId() { return companyId; }
	public void setCompanyId(String companyId) { this.companyId = companyId; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getRestHost() { return restHost; }
	public void setRestHost(String restHost) { this.restHost = restHost; }
	public String getClientVersion() { return clientVersion; }
	public void setClientVersion(String clientVersion) { this.clientVersion = clientVersion; }
	public String getClientVerdesc() { return clientVerdesc; }
	public void setClientVerdesc(String clientVerdesc) { this.clientVerdesc = clientVerdesc; }
	public String getClientUpdateTag() { return clientUpdateTag; }
	public void setClientUpdateTag(String clientUpdateTag) { this.clientUpdateTag = clientUpdateTag; }
	public String getDownloadAddr() { return downloadAddr; }
	public void setDownloadAddr(String downloadAddr) { this.downloadAddr = downloadAddr; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }

	/** The newest client version the server offers (the version replies fill clientVersion). */
	public String getNewVersion() { return clientVersion; }

	/** Scheme and host of the REST host, e.g. "http://10.0.0.1". */
	public String getRestIP() {
		String url = restUrl();
		int port = portAt(url);
		return port < 0 ? url : url.substring(0, port);
	}

	/** The port of the REST host, or "" when it names none. */
	public String getRestPort() {
		String url = restUrl();
		int port = portAt(url);
		return port < 0 ? "" : url.substring(port + 1);
	}

	/** The REST host with "http://" added when it has no scheme. */
	private String restUrl() {
		String host = restHost == null ? "" : restHost;
		return host.contains("://") ? host : "http://" + host;
	}

	/** Index of the ':' before the port, or -1. */
	private static int portAt(String url) {
		int i = url.lastIndexOf(':');
		return i > url.indexOf("://") ? i : -1;
	}

	/** True when the VoIP account or its password is missing, so the SDK cannot sign in. */
	public boolean checkError() {
		return voipAccount == null || voipAccount.length() == 0 || voipPasswd == null || voipPasswd.length() == 0;
	}
}
