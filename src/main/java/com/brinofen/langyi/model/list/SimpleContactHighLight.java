package com.brinofen.langyi.model.list;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.contact.NameHighLight;

import java.util.List;

/**
 * Where a contact matched a search: ranges of its full pinyin, a range of its name, or a range of
 * its phone number phoneIndex. A range's end is exclusive; -1 = no match there.
 */
public class SimpleContactHighLight extends Document {

	private List<NameHighLight> namehlList;
	private int nameBegin = -1;
	private int nameEnd = -1;
	private int phoneIndex;
	private int phoneBegin = -1;
	private int phoneEnd = -1;

	public List<NameHighLight> getNamehlList() { return namehlList; }
	public void setNamehlList(List<NameHighLight> namehlList) { this.namehlList = namehlList; }
	public int getNameBegin() { return nameBegin; }
	public void setNameBegin(int nameBegin) { this.nameBegin = nameBegin; }
	public int getNameEnd() { return nameEnd; }
	public void setNameEnd(int nameEnd) { this.nameEnd = nameEnd; }
	public int getPhoneIndex() { return phoneIndex; }
	public void setPhoneIndex(int phoneIndex) { this.phoneIndex = phoneIndex; }
	public int getPhoneBegin() { return phoneBegin; }
	public void setPhoneBegin(int phoneBegin) { this.phoneBegin = phoneBegin; }
	public int getPhoneEnd() { return phoneEnd; }
	public void setPhoneEnd(int phoneEnd) { this.phoneEnd = phoneEnd; }
}
