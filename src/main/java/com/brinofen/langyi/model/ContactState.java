package com.brinofen.langyi.model;

import java.io.Serializable;

/**
 * Reply to the upload of the address-book numbers (101016): the state of each app user among them.
 */
public class ContactState extends EntryDocument<ContactState.Entry> {

	/**
	 * One app user: mobile, VoIP account, nickname, signature and photo. realName, phoneBookName
	 * and updatetime (md5 of the stored photo) come from the local store.
	 */
	public static class Entry implements Serializable {

		private static final long serialVersionUID = 1L;

		private String mobile;
		private String sipaccount;
		private String displayName;
		private String realName;
		private String phoneBookName;
		private String signature;
		private String photoUrl;
		private String photoMD5;
		private String updatetime;

		public String getMobile() { return mobile; }
		public void setMobile(String mobile) { this.mobile = mobile; }
		public String getSipaccount() { return sipaccount; }
		public void setSipaccount(String sipaccount) { this.sipaccount = sipaccount; }
		public String getDisplayName() { return displayName; }
		public void setDisplayName(String displayName) { this.displayName = displayName; }
		public String getRealName() { return realName; }
		public void setRealName(String realName) { this.realName = realName; }
		public String getPhoneBookName() { return phoneBookName; }
		public void setPhoneBookName(String phoneBookName) { this.phoneBookName = phoneBookName; }
		public String getSignature() { return signature; }
		public void setSignature(String signature) { this.signature = signature; }
		public String getPhotoUrl() { return photoUrl; }
		public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }
		public String getPhotoMD5() { return photoMD5; }
		public void setPhotoMD5(String photoMD5) { this.photoMD5 = photoMD5; }
		public String getUpdatetime() { return updatetime; }
		public void setUpdatetime(String updatetime) { this.updatetime = updatetime; }
	}
}
