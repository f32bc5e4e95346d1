package com.brinofen.langyi.utils.payneed.upomp;

/**
 * The order message handed to the bank payment plugin.
 */
public class XmlDefinition {

	/**
	 * The LanchPay request: the first count order fields (as in CreateOriginal) and the sign.
	 */
	public static String ReturnXml(String sign, int count) {
		String[][] fields = Upomp_Pay_Info.fields();
		StringBuilder sb = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\" version=\"1.0.0\">");
		for (int i = 0; i < count; i++) {
			sb.append('<').append(fields[i][0]).append('>').append(fields[i][1]).append("</").append(fields[i][0]).append('>');
		}
		return sb.append("<sign>").append(sign).append("</sign></upomp>").toString();
	}
}
