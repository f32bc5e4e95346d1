/*
 * Holds one payment order's merchant fields as plain strings, set and read only through its
 * accessors. It adds nothing to Document beyond these four values, and no field is parsed or
 * checked here.
 */
package com.brinofen.langyi.model.pay;

import com.brinofen.langyi.model.Document;

/**
 * A payment order (101037 UnionPay, 101038 Alipay, where sign holds the signed order).
 */
public class ChargeupompGetOrder extends Document {

	/**
	 * Merchant id, order id and order time are kept as the text the reply carries, with no format
	 * enforced.
	 */
	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;
	private String sign;

	public String getMerchantId() { return merchantId; }
	public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
	public String getMerchantOrderId() { return merchantOrderId; }
	public void setMerchantOrderId(String merchantOrderId) { this.merchantOrderId = merchantOrderId; }
	public String getMerchantOrderTime() { return merchantOrderTime; }
	public void setMerchantOrderTime(String merchantOrderTime) { this.merchantOrderTime = merchantOrderTime; }
	public String getSign() { return sign; }
	public void setSign(String sign) { this.sign = sign; }
}
