package com.brinofen.langyi.model.list;

import com.brinofen.langyi.model.contact.Phone;

import java.util.List;

/**
 * An address-book contact as the lists and searches show it: name, full pinyin (qpNameStr), numbers,
 * photo id (0 = none) and xPhotoTag ("1" = an app photo is stored), with the highlight of its last
 * dial-pad search.
 */
public class SimpleContact extends SimpleContactHighLight {

	private long id;
	private String name;
	private String qpNameStr;
	private List<Phone> phoneList;
	private long photoId;
	private String xPhotoTag;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getQpNameStr() { return qpNameStr; }
	public void setQpNameStr(String qpNameStr) { this.qpNameStr = qpNameStr; }
	public List<Phone> getPhoneList() { return phoneList; }
	public void setPhoneList(List<Phone> phoneList) { this.phoneList = phoneList; }
	public long getPhotoId() { return photoId; }
	public void setPhotoId(long photoId) { this.photoId = photoId; }
	public String getxPhotoTag() { return xPhotoTag; }
	public void setxPhotoTag(String xPhotoTag) { this.xPhotoTag = xPhotoTag; }
}
