package com.brinofen.langyi.model.contact;

/**
 * A matched range of a contact's full pinyin (SimpleContact.getQpNameStr()), end exclusive.
 */
public class NameHighLight {

	public int begin;
	public int end;
}
