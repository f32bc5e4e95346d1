/*
 * Holds one person of the enterprise directory as plain mutable fields, each null or 0 until its
 * setter runs. Nothing is checked or derived, so the values are exactly what the caller supplied.
 */
package com.brinofen.langyi.model.enterprise;

/**
 * A person of the enterprise directory.
 */
public class Employee {

	private long id;
	private String displayName;
	private String workPosition;
	/**
	 * An int like Department's id, so an employee can be matched against the departments listed
	 * with the directory. It is 0 until set.
	 */
	private int departmentId;
	private String mobileNum;
	private String extNumber;
	private String email;
	private String qq;
	/**
	 * The photo is kept only as URL text beside urlmd5. This class fetches nothing and does not
	 * tie the two values together.
	 */
	private String photourl;
	private String signature;
	private String urlmd5;
	/**
	 * Stored as given, with no format check, and null until set.
	 */
	private String voipaccount;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getWorkPosition() { return workPosition; }
	public void setWorkPosition(String workPosition) { this.workPosition = workPosition; }
	public int getDepartmentId() { return departmentId; }
	public void setDepartmentId(int departmentId) { this.departmentId = departmentId; }
	public String getMobileNum() { return mobileNum; }
	public void setMobileNum(String mobileNum) { this.mobileNum = mobileNum; }
	public String getExtNumber() { return extNumber; }
	public void setExtNumber(String extNumber) { this.extNumber = extNumber; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getQq() { return qq; }
	public void setQq(String qq) { this.qq = qq; }
	public String getPhotourl() { return photourl; }
	public void setPhotourl(String photourl) { this.photourl = photourl; }
	public String getSignature() { return signature; }
	public void setSignature(String signature) { this.signature = signature; }
	public String getUrlmd5() { return urlmd5; }
	public void setUrlmd5(String urlmd5) { this.urlmd5 = urlmd5; }
	public String getVoipaccount() { return voipaccount; }
	public void setVoipaccount(String voipaccount) { this.voipaccount = voipaccount; }
}
