package com.brinofen.langyi.core.tools;

import android.net.Uri;

import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.utils.Global;
import com.brinofen.phone.core.voice.util.VoiceUtil;

/**
 * Builds the URLs of the group REST calls on the REST host given at login ("restHttp").
 */
public class RestUrlUtils {

	/**
	 * REST host + uri + "/" + sub account, signed as in
	 * "http://host:port/Group/CreateGroup/{subaccount}?ts={timestamp}&sig=md5(subaccount+subtoken+timestamp)".
	 */
	public static String getRestDefaultUrl(String uri, String formatTimestamp) {
		ClientAuthInfo info = Global.clientInfo();
		String sig = VoiceUtil.md5(info.getSubAccount() + info.getSubToken() + formatTimestamp);
		return info.getRestIP() + ":" + info.getRestPort() + uri + "/" + info.getSubAccount()
				+ "?ts=" + Uri.encode(formatTimestamp) + "&sig=" + sig;
	}
}
