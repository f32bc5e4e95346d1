package com.brinofen.langyi.model;

import java.util.ArrayList;

/**
 * A reply that carries a list of entries (bills, recharge packages, recharges, contact states).
 */
public class EntryDocument<T> extends Document {

	private final ArrayList<T> entryList = new ArrayList<T>();

	/** The entries in the order read; empty, never null, when the reply has none. */
	public ArrayList<T> getEntryList() { return entryList; }
	public void addEntryList(T entry) { entryList.add(entry); }
}
