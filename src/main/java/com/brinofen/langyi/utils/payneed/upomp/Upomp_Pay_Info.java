package com.brinofen.langyi.utils.payneed.upomp;

/**
 * The order paid through the bank (银联) payment plugin, set from the server's order reply.
 */
public class Upomp_Pay_Info {

	public static final String tag = "Upomp_Pay";
	public static String merchantId;
	public static String merchantOrderId;
	public static String merchantOrderTime;
	/** Amount in fen, e.g. "5000" for 50 yuan. */
	public static String merchantOrderAmt;
	public static String merchantOrderDesc;
	/** The server's sign of the order. */
	public static String xmlSign;
	/** The text that xmlSign signs. */
	public static String originalsign;

	/** The order fields {name, value}, in message order. */
	static String[][] fields() {
		return new String[][]{{"merchantId", merchantId}, {"merchantOrderId", merchantOrderId},
				{"merchantOrderTime", merchantOrderTime}, {"merchantOrderAmt", merchantOrderAmt},
				{"merchantOrderDesc", merchantOrderDesc}};
	}
}
