/*
 * Models the bill reply as an EntryDocument whose entries are BillInfoItem rows, one per billed
 * call.
 */
package com.brinofen.langyi.model;

/**
 * The call bills (301003).
 */
public class BillInfo extends EntryDocument<BillInfo.BillInfoItem> {

	/** One billed call: start time, callee, duration and cost. */
	public static class BillInfoItem {

		/**
		 * Keeps all four call fields as plain strings; the units of duration and cost are not set
		 * here.
		 */
		private String begin;
		private String callee;
		private String cost;
		private String duration;

		public String getBegin() { return begin; }
		public void setBegin(String begin) { this.begin = begin; }
		public String getCallee() { return callee; }
		public void setCallee(String callee) { this.callee = callee; }
		public String getCost() { return cost; }
		public void setCost(String cost) { this.cost = cost; }
		public String getDuration() { return duration; }
		public void setDuration(String duration) { this.duration = duration; }
	}
}
