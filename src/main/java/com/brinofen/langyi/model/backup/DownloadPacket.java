package com.brinofen.langyi.model.backup;

import com.brinofen.langyi.model.Document;

/**
 * One page of the cloud address book (201032): the object holds the ArrayList of groups, the data
 * list the ArrayList of contacts; allnum, startno and endno place the page in the whole.
 */
public class DownloadPacket extends Document {

	private int allnum;
	private int startno;
	private int endno;

	public int getAllnum() { return allnum; }
	public void setAllnum(int allnum) { this.allnum = allnum; }
	public int getStartno() { return startno; }
	public void setStartno(int startno) { this.startno = startno; }
	public int getEndno() { return endno; }
	public void setEndno(int endno) { this.endno = endno; }
}
