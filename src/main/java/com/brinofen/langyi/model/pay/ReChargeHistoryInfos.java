/*
 * Holds the recharge history as EntryDocument entries, one ReChargeHistoryInfo per recharge,
 * keeping every value as the string the reply carried.
 */
package com.brinofen.langyi.model.pay;

import com.brinofen.langyi.model.EntryDocument;

/**
 * The recharge history (301002).
 */
public class ReChargeHistoryInfos extends EntryDocument<ReChargeHistoryInfos.ReChargeHistoryInfo> {

	/** One recharge: time, fee and type ("0" timed, else monthly). */
	public static class ReChargeHistoryInfo {

		/**
		 * Plain text values; nothing here parses the time or the fee.
		 */
		private String time;
		private String fee;
		private String type;

		public String getTime() { return time; }
		public void setTime(String time) { this.time = time; }
		public String getFee() { return fee; }
		public void setFee(String fee) { this.fee = fee; }
		public String getType() { return type; }
		public void setType(String type) { this.type = type; }
	}
}
