/*
 * Holds the recharge packages as EntryDocument entries, one PayInfo bean per package. The beans
 * carry the reply's string fields and can be serialized.
 */
package com.brinofen.langyi.model.pay;

import com.brinofen.langyi.model.EntryDocument;

import java.io.Serializable;

/**
 * The recharge packages on offer (301004).
 */
public class PayDetailInfos extends EntryDocument<PayDetailInfos.PayInfo> {

	/** One package: amount in yuan, what it credits, and isYeePay "1" when cards may pay it. */
	public static class PayInfo implements Serializable {

		/**
		 * Fixed serialization version; keep it in step with the field set if PayInfo objects
		 * serialized earlier must stay readable.
		 */
		private static final long serialVersionUID = 1L;

		private String packageId;
		private String amount;
		private String realCharge;
		private String desc;
		private String isYeePay;

		public String getPackageId() { return packageId; }
		public void setPackageId(String packageId) { this.packageId = packageId; }
		public String getAmount() { return amount; }
		public void setAmount(String amount) { this.amount = amount; }
		public void setRealCharge(String realCharge) { this.realCharge = realCharge; }
		public String getDesc() { return desc; }
		public void setDesc(String desc) { this.desc = desc; }
		public String getIsYeePay() { return isYeePay; }
		public void setIsYeePay(String isYeePay) { this.isYeePay = isYeePay; }
	}
}
