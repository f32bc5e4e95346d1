package com.brinofen.langyi.model;

/**
 * The user's own profile to upload (101015): nickname, signature and photo (phototag = its type, e.g. "png").
 */
public class AccountInfo {

	private String displayName;
	private String signature;
	private byte[] icon;
	private String phototag;

	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getSignature() { return signature; }
	public void setSignature(String signature) { this.signature = signature; }
	public byte[] getIcon() { return icon; }
	public void setIcon(byte[] icon) { this.icon = icon; }
	public String getPhototag() { return phototag; }
	public void setPhototag(String phototag) { this.phototag = phototag; }
}
