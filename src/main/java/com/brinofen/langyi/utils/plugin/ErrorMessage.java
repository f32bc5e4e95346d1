package com.brinofen.langyi.utils.plugin;

import android.text.TextUtils;

import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.phone.core.voice.model.CloopenReason;
import com.brinofen.rtmx.R;

/**
 * name:ErrorMessage
 * fuction:错误码对应的提示文字
 */
public class ErrorMessage {

	/**
	 * The text for a server or SDK code, "" for a code without one (the caller then shows the
	 * server's own text).
	 */
	public static String getErrorMessage(int code) {
		int resId;
		switch (code) {
		case 170005:
			resId = R.string.errmsg_network;
			break;
		case 112200:
			resId = R.string.errmsg_recharge_failed;
			break;
		case 112201:
		case 111001:
			resId = R.string.errmsg_card_wrong;
			break;
		case 112202:
			resId = R.string.errmsg_card_frozen;
			break;
		case 112203:
			resId = R.string.errmsg_card_used;
			break;
		case 112204:
			resId = R.string.errmsg_card_brand;
			break;
		default:
			return "";
		}
		return CCPAppManager.getContext().getString(resId);
	}

	/** The text for the reason's code, or null to show the SDK's own message. */
	public static String getErrorMessage(CloopenReason reason) {
		String text = reason == null ? null : getErrorMessage(reason.getReasonCode());
		return TextUtils.isEmpty(text) ? null : text;
	}
}
