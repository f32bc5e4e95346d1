package com.brinofen.langyi.model.pay;

import com.brinofen.langyi.model.BalanceInfo;

/**
 * Result of a recharge (301001, 301005): the new balance, as BalanceInfo, and the brand.
 */
public class ChargeResultInfo extends BalanceInfo {

	private String brandid;

	public void setBrandid(String brandid) { this.brandid = brandid; }
	public String getLeftday() { return getLeftdays(); }
	public void setLeftday(String leftday) { setLeftdays(leftday); }
}
