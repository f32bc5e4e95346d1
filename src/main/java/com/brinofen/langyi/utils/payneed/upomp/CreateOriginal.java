package com.brinofen.langyi.utils.payneed.upomp;

/**
 * The original text of an order message, the text its sign is made over.
 */
public class CreateOriginal {

	/**
	 * The first count order fields as name=value joined by "&"; 3 (merchantId, merchantOrderId,
	 * merchantOrderTime) gives the order-verification text.
	 */
	public static String CreateOriginal_Sign(int count) {
		String[][] fields = Upomp_Pay_Info.fields();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "" : "&").append(fields[i][0]).append('=').append(fields[i][1]);
		}
		return sb.toString();
	}
}
