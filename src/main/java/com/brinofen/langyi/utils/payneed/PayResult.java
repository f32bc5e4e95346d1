package com.brinofen.langyi.utils.payneed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result text of PayTask.pay: resultStatus={..};memo={..};result={..}. resultStatus "9000" is
 * paid, "8000" still being confirmed, any other value failed.
 */
public class PayResult {

	/** name={value}; a value runs up to the "}" before the next ";name={" or the end. */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		Matcher m = FIELD.matcher(rawResult == null ? "" : rawResult);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
