/*
 * Keeps the device's connectivity (connected or not, proxy or not, APN) in static fields that
 * initNetwork fills from the ConnectivityManager and that the getters, setters and checks read
 * back; until initNetwork or a setter runs they are null. getNetworkName turns the APN into a
 * generation label, and getProxyHost gives a host only while proxyState is YES. The rest works on
 * raw HTTP text: getPacketType sorts a packet by its first four characters, and the header and
 * body are split at the first blank line. Builders wrap keys and values into an XML <Request> with
 * <head>/<body> or a JSON {"Request": {"head", "body"}}, and most of them then empty the caller's
 * arrays or parameter objects.
 */
package com.brinofen.langyi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.dialog.CCPAlertDialog;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.phone.core.voice.model.CCPParameters;
import com.brinofen.rtmx.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * @ClassName: ProtocolUtil
 * @Description: 网络模块
 */
public class ProtocolUtil {
	/**
	 * Used by the buildJSONPacketBody overloads when they write JSON by hand.
	 */
	public static final String LEFT_BRACE = "{";
	public static final String RIGHT_BRACE = "}";

	/**
	 * Every XML builder starts its output with this declaration. Some builders return only this
	 * declaration when their input is incomplete.
	 */
	public static final String XMLHeader = "<?"
			+ "xml version=\"1.0\" encoding=\"UTF-8\"" + " ?>";
	public static final int OK = 200;
	public static final String COLON = ": ";
	// packet type of an incoming POST/GET request
	public static final int PUSH = 26;
	// packet type of an HTTP response
	public static final int RESPONSE = 27;
	// packet type of a "Y:" / "N:" packet
	public static final int SPY = 28;

	// Proxy
	public enum ProxyState {
		YES, NO
	}

	// Network
	public enum NetworkState {
		CONNECTED, DISCONNECTED, UNKNOWN
	}

	// APN
	public enum APN {
		/**
		 * initNetwork matches these names against the network's extra info through valueOf on its
		 * upper-cased text, so a renamed constant stops matching. initNetwork never sets LTE
		 * itself; LTEWAP and LTENET come only from its LTE branch.
		 */
		UNKNOWN, WIFI, CMWAP, UNIWAP, CTWAP, CMNET, UNINET, CTNET, INTERNET, GPRS, WONET, WOWAP,

		LTEWAP, LTENET,

		LTE
	}

	/**
	 * Shared static state with no locking; initNetwork rewrites all three fields, and the setters
	 * change one at a time.
	 */
	private static APN apn;
	private static ProxyState proxyState;
	private static NetworkState networkState;

	/**
	 * Only WIFI gives "WIFI", the eight 2G-era APNs give "2G" and LTE gives "4G". Everything else
	 * falls to "3G", including UNKNOWN, WONET, LTEWAP, LTENET and a null apn. For example, the LTE
	 * branch of initNetwork with extra info "cmnet" sets LTENET, which reports "3G".
	 */
	public static String getNetworkName() {
		if (apn == APN.WIFI) {
			return "WIFI";
		}
		if (apn == APN.CMWAP || apn == APN.CMNET || apn == APN.UNIWAP
				|| apn == APN.UNINET || apn == APN.CTWAP || apn == APN.CTNET
				|| apn == APN.INTERNET || apn == APN.GPRS) {
			return "2G";
		}
		if (apn == APN.LTE) {
			return "4G";
		}
		return "3G";
	}

	/**
	 * Only a cached apn of WIFI makes this true; it does not query the system.
	 */
	public static boolean isWifi() {
		return "WIFI".equals(getNetworkName());
	}

	public static String getLocalMacAddr(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Hands the Wi-Fi MAC address to TextUtil.replace so that ':' is replaced by an empty
		// string.
		return TextUtil.replace(info.getMacAddress(), ":", "");
	}

	/**
	 * Get proxy host
	 */
	public static String getProxyHost() {
		// initNetwork sets YES only for the CMWAP, UNIWAP and CTWAP APNs on 2G-class subtypes. The
		// result is "host:port", or null when there is no proxy or TextUtil.IPFormat returns null.
		if (ProxyState.YES == getProxyState()) {
			String host = Proxy.getDefaultHost();
			host = TextUtil.IPFormat(host);
			int port = Proxy.getDefaultPort();
			LogUtil.d("network proxy host: " + host + ":" + port);
			if (host != null) {
				return host + ":" + port;
			}
		}
		return null;
	}

	/***
	 * Determine if the network is connected.
	 */
	public static boolean isNetConnected() {
		// On failure this shows a dialog built on CCPAppManager's context before returning false,
		// so callers must be able to display UI at that point.
		boolean isConnected = isConnected();
		if (!isConnected) {
			final CCPAlertBuilder builder = new CCPAlertBuilder(
					CCPAppManager.getContext());
			builder.setTitle(R.string.app_tip)
					.setMessage(R.string.voip_net_unavailable)
					.setPositiveButton(R.string.dialog_ok_button, null);
			final CCPAlertDialog alertDialog = builder.create();
			alertDialog.show();
			return false;
		}
		return true;
	}

	/**
	 * Reads the cached state only. A null state, before initNetwork runs, counts as not connected.
	 */
	public static boolean isConnected() {
		LogUtil.d("network proxy state:" + getNetworkState());

		return (getNetworkState() == NetworkState.CONNECTED);
	}

	/**
	 * 判断是否使用代理
	 */
	public static boolean isProxy() {
		// A null proxyState counts as no proxy.
		boolean flag = (getProxyState() == ProxyState.YES);
		LogUtil.d("network proxy state:" + getProxyState());

		return flag;
	}

	/**
	 * Get proxy state
	 */
	public static ProxyState getProxyState() {
		return proxyState;
	}

	/**
	 * Get network state
	 */
	public static NetworkState getNetworkState() {
		return networkState;
	}

	public static APN getApn() {
		return apn;
	}

	/**
	 * The APN constant named by a network's extra info; null for no name or one that is not a
	 * constant.
	 */
	public static APN toApn(String extraInfo) {
		try {
			// Upper-casing lets lower-case APN names match. The catch turns a null name
			// (NullPointerException) and an unknown name (IllegalArgumentException) into null.
			return APN.valueOf(extraInfo.toUpperCase());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Initialize network state, proxy state and APN
	 */
	public static void initNetwork(Context context) {
		// Every throw in this block lands in the catch below, which resets the state to
		// DISCONNECTED, NO and UNKNOWN. That includes a missing active network and any state other
		// than CONNECTED or CONNECTING.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info == null) {
				throw new Exception("Network State Disconnected.");
			}

			// CONNECTING already counts as CONNECTED here.
			if ((info.getState() == NetworkInfo.State.CONNECTED)
					|| (info.getState() == NetworkInfo.State.CONNECTING)) {
				networkState = NetworkState.CONNECTED;
			} else {
				throw new IllegalStateException("Network State Disconnected.");
			}

			// Wi-Fi is taken to need no proxy.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				proxyState = ProxyState.NO;
				apn = APN.WIFI;
			} else {
				// A connected type that is neither Wi-Fi nor mobile leaves proxyState and apn at
				// their previous values.
				if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					String subtypeName = info.getSubtypeName();
					// Get the proxy information of GPRS/CDMA
					if ("EDGE".equals(subtypeName) || "2G".equals(subtypeName)
							|| "GPRS".equals(subtypeName)) {
						String extraInfo = info.getExtraInfo();
						if (extraInfo != null) {
							// Any case of "3GNET" maps to WONET. The early return skips the
							// "connected" log at the end.
							if ("3GNET".equalsIgnoreCase(extraInfo)) {
								proxyState = ProxyState.NO;
								apn = APN.WONET;
								return;
							}

							// An unknown or null name leaves curApn null, so no branch below
							// matches and proxyState and apn keep their earlier values.
							APN curApn = null;
							try {
								curApn = APN.valueOf(extraInfo.toUpperCase());
							} catch (Exception e) {
								LogUtil.e("currently new apn can't handle: "
										+ extraInfo);
							}

							// WAP APNs go through the proxy. The NET, INTERNET and GPRS APNs
							// connect directly.
							if (curApn == APN.CMWAP || curApn == APN.UNIWAP
									|| curApn == APN.CTWAP) {
								proxyState = ProxyState.YES;
								apn = curApn;
							} else if (curApn == APN.CMNET
									|| curApn == APN.UNINET
									|| curApn == APN.CTNET) {
								proxyState = ProxyState.NO;
								apn = curApn;
							} else if (curApn == APN.INTERNET
									|| curApn == APN.GPRS) {
								proxyState = ProxyState.NO;
								apn = curApn;
							}
						}
					} else if ("LTE".equals(subtypeName)) {
						LogUtil.e("currently LTE apn  "+subtypeName);
						String extraInfo = info.getExtraInfo();
						// As in the 2G branch, a missing name or one that is not an APN constant
						// leaves curApn null. Only CMWAP and CMNET change the APN, and proxyState is
						// left as it was.
						APN curApn = toApn(extraInfo);
						if(curApn == APN.CMWAP){
							setApn(APN.LTEWAP);
						}else if(curApn == APN.CMNET){
							setApn(APN.LTENET);
						}
					} else {
						// Any other mobile subtype is treated as WONET with no proxy.
						proxyState = ProxyState.NO;
						apn = APN.WONET;
					}
				}
			}
			LogUtil.i("[initNetwork] Network State connected: "
					+ getNetworkName());
		} catch (Exception e) {
			LogUtil.w("[initNetwork]"
					+ (e != null ? e.getMessage() : "exception is null"));
			// networkState may already be CONNECTED when a later step throws, so it is reset here
			// together with the other two fields.
			networkState = NetworkState.DISCONNECTED;
			proxyState = ProxyState.NO;
			apn = APN.UNKNOWN;
		}
	}

	/**
	 * Long Line Response Replace
	 * 
	 * @param text the text will parsing
	 * @return {@link String}
	 * */
	public static String streamReplace(String text) {
		// Only '&' is escaped, then the text is trimmed, so " a & b " becomes "a &amp; b". Text
		// that is already escaped gets a second escape: "&lt;" becomes "&amp;lt;".
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").trim();
	}

	/**
	 * Short Line Response Replace
	 * 
	 * @param text the text will parsing
	 * @return {@link String}
	 * */
	public static String xmlReplace(String text) {
		if (text == null) {
			return "";
		}
		// '&' is replaced first so the '&' inside the entities added later is not escaped again.
		// The final step removes every "null" substring, so "nullable" becomes "able". An input of
		// "<a>" gives "&lt;a&gt;".
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;").replace("null", "").trim();
	}

	public static boolean isResponseHeader(String str) {
		// A line that is not a status line still counts if "Content-Type" or "Content-Length"
		// appears anywhere in it.
		return (str.startsWith("HTTP/1.1")
				|| str.startsWith("HTTP/1.0")
				|| (str.indexOf("Content-Type") > -1) || (str
					.indexOf("Content-Length") > -1));
	}

	public static int getResponseCode(String str) {
		int code = -1;
		if (str == null || str.length() == 0) {
			return code;
		}
		try {
			// Trace: "HTTP/1.1 200 OK" is cut to "HTTP/1.1 200", then to "200", which parses to
			// 200. A status line shorter than 12 characters or a non-numeric code throws inside
			// the try, and -1 is returned.
			if (str.startsWith("HTTP/1.1") || str.startsWith("HTTP/1.0")) {
				str = str.substring(0, 12);
				str = str.substring(9);
				code = Integer.parseInt(str);
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return code;
	}

	public static String[] getResponseHeaderAndBody(String data) {
		// Both halves look for the first CRLF CRLF. Without one, both come back as "".
		String header = getResponseHeader(data);
		String body = getResponseBody(data);
		return new String[] { header, body };
	}

	public static String getResponseHeader(String str) {
		String header = "";
		int pos = str.indexOf("\r\n\r\n");
		if (pos > -1) {
			// The header excludes the blank-line separator.
			header = str.substring(0, pos);
		}
		return header;
	}

	public static String[] getResponseHeaderArray(String header) {
		ArrayList<String> headerList = new ArrayList<String>();
		final BufferedReader rd = new BufferedReader(new StringReader(header));
		try {
			String str = "";
			// Each line is trimmed. An empty header yields an empty array.
			while ((str = rd.readLine()) != null) {
				headerList.add(str.trim());
			}
		} catch (IOException e) {
			LogUtil.e(e.toString());
		} finally {
			try {
				rd.close();
			} catch (IOException e) {
			}
		}
		return headerList.toArray(new String[headerList.size()]);
	}

	public static HashMap<String, String> getResponseHeaderMap(String header) {
		HashMap<String, String> headerMap = null;
		String[] headerArr = getResponseHeaderArray(header);
		// An empty header gives null, not an empty map. A line with no colon, such as the status
		// line, is stored as "First-Row", and a later line of that kind overwrites it. A line that
		// TextUtil.split breaks into more than two parts is dropped. A repeated header name keeps
		// its last value.
		if (headerArr != null && headerArr.length > 0) {
			headerMap = new HashMap<String, String>();
			for (String str : headerArr) {
				String[] values = TextUtil.split(str, ":");
				if (values != null && values.length == 1) {
					headerMap.put("First-Row", values[0]);
				} else if (values != null && values.length == 2) {
					headerMap.put(values[0].trim(), values[1].trim());
				}
			}
		}
		return headerMap;
	}

	public static String getResponseBody(String str) {
		String body = "";
		int pos = str.indexOf("\r\n\r\n");
		if (pos > -1) {
			// Skips the four separator characters and trims the body.
			body = str.substring(pos + 4).trim();
		}
		return body;
	}

	public static int getPacketType(String in) {
		int type = -1;
		if (in == null || in.length() < 4) {
			return type;
		}
		in = in.substring(0, 4);
		if (in.toUpperCase().startsWith("HTTP")) {
			type = ProtocolUtil.RESPONSE;
		} else if (in.toUpperCase().startsWith("POST")
				|| in.toUpperCase().startsWith("GET")) {
			type = ProtocolUtil.PUSH;
		} else if (in.toUpperCase().startsWith("Y:")
				|| in.toUpperCase().startsWith("N:")) {
			type = ProtocolUtil.SPY;
		}
		return type;
	}

	/**
	 * 
	 * @Description: 设置http响应头
	 */
	public static String buildPacketResponseHeader(String code, int length) {
		StringBuffer buffer = new StringBuffer();
		// The status line is the code followed by a space, with no reason phrase. The closing
		// blank line lets a body be appended directly; length is used as given and is not checked
		// against any body.
		buffer.append("HTTP/1.1 ").append(code).append(" \r\n");
		// The date is Date.toString() in the device's default format.
		buffer.append("Date: ").append(new Date()).append("\r\n");
		buffer.append("Content-Type: text/plain").append("\r\n");
		buffer.append("Content-Length: " + length).append("\r\n");
		buffer.append("\r\n");
		return buffer.toString();
	}

	/***
	 * Build a POST request header.
	 */
	public static String buildPacketRequestHeader(String url, String host,
			String ua, int bodyLength) {
		StringBuffer buffer = new StringBuffer();
		// url is written as given after POST, so it can be a path or, when the request goes
		// through a proxy, the full URL from setHttpProxy.
		buffer.append("POST ").append(url).append(" HTTP/1.1\r\n");
		buffer.append("Host: ").append(host).append("\r\n");
		buffer.append("User-Agent: ").append(ua).append("\r\n");
		buffer.append("Content-Type: text/plain").append("\r\n");
		// HTTP requires this to equal the body's byte count. The method neither computes nor
		// checks it.
		buffer.append("Content-Length: " + bodyLength).append("\r\n");
		buffer.append("\r\n");
		return buffer.toString();
	}

	public static String buildPacketBody(String[] headKey, String[] headValue,
			String[] bodyKey, String[] bodyValue) {
		// Throws only when all four arrays are null or empty. Values are looked up by key index,
		// so each value array must be at least as long as its key array.
		if ((headKey == null || headKey.length == 0)
				&& (headValue == null || headValue.length == 0)
				&& (bodyKey == null || bodyKey.length == 0)
				&& (bodyValue == null || bodyValue.length == 0)) {
			throw new IllegalArgumentException();
		}
		// Keys with a null value array give just the XML declaration.
		if ((headKey != null && headValue == null)
				|| (bodyKey != null && bodyValue == null)) {
			return ProtocolUtil.XMLHeader;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(ProtocolUtil.XMLHeader).append("\r\n");
		buffer.append("<Request>").append("\r\n");
		if (headKey != null) {
			buffer.append("	<head>").append("\r\n");
			for (int i = 0; i < headKey.length; i++) {
				// Head keys are lower-cased into tag names. Values are written raw, so callers
				// must escape them, for example with xmlReplace. Unlike body keys, a null head key
				// is not skipped.
				buffer.append("		<" + headKey[i].toLowerCase() + ">").append(
						headValue[i]).append(
						"</" + headKey[i].toLowerCase() + ">").append("\r\n");
			}
			buffer.append("	</head>").append("\r\n");
		}

		if (bodyKey != null) {
			buffer.append("	<body>").append("\r\n");
			for (int i = 0; i < bodyKey.length; i++) {
				if (bodyKey[i] != null && !bodyKey[i].equals("")) {
					// A key with a space after its first character keeps the whole key in the
					// opening tag but closes with the first word. For example, "item id=\"1\""
					// with value v gives <item id="1">v</item>. A leading space does not count,
					// because indexOf must be above 0.
					if (bodyKey[i].indexOf(" ") > 0) {
						String[] subval = TextUtil.split(bodyKey[i], " ");
						buffer.append("		<" + bodyKey[i].toLowerCase() + ">")
								.append(bodyValue[i]).append(
										"</" + subval[0].toLowerCase() + ">")
								.append("\r\n");
					} else {
						buffer
								.append(
										"		<" + bodyKey[i].toLowerCase()
												+ ">").append(bodyValue[i])
								.append(
										"</" + bodyKey[i].toLowerCase() + ">")
								.append("\r\n");
					}
				}
			}
			buffer.append("	</body>").append("\r\n");
		}
		buffer.append("</Request>");
		// Nulls the entries of the caller's key and value arrays, so they cannot be reused after
		// this call.
		clearArray(headKey, headValue, bodyKey, bodyValue);
		LogUtil.d("@##############Build Message Body Begin#################@");
		LogUtil.d(buffer.toString() + "\r\n");
		LogUtil.d("@##############Build Message Body End###################@\r\n");
		return buffer.toString();
	}

	public static String buildPacketBodyEntry(String[] headKey,
			String[] headValue, String targetKey, String[] bodyKey,
			String[] attrValue, String[] bodyValue) {
		// Returns only the declaration when targetKey is null, there are no head keys, head values
		// are null or differ in count, or exactly one of bodyKey and bodyValue is null. Differing
		// body lengths are turned away here only when one of the two arrays is empty.
		if (targetKey == null
				|| (headKey == null || headKey.length == 0)
				|| headValue == null
				|| headKey.length != headValue.length
				|| ((bodyKey == null || bodyValue == null) && bodyKey != bodyValue)
				|| ((bodyKey != null && bodyValue != null)
						&& (bodyKey.length == 0 || bodyValue.length == 0)
						&& bodyKey.length != bodyValue.length)) {
			return ProtocolUtil.XMLHeader;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(ProtocolUtil.XMLHeader).append("\r\n");
		buffer.append("<Request>").append("\r\n");
		if (headKey != null) {
			buffer.append("	<head>").append("\r\n");
			for (int i = 0; i < headKey.length; i++) {
				buffer.append("		<" + headKey[i].toLowerCase() + ">").append(
						headValue[i]).append(
						"</" + headKey[i].toLowerCase() + ">").append("\r\n");
			}
			buffer.append("	</head>").append("\r\n");
		}

		if (bodyKey != null) {
			buffer.append("	<body>").append("\r\n");
			if (targetKey != null) {
				// The target element opens as given and is not lower-cased, unlike the keys.
				buffer.append("		<" + targetKey + ">").append("\r\n");
			}
			for (int i = 0; i < bodyKey.length; i++) {
				if (bodyKey[i] != null && !bodyKey[i].equals("")) {
					if (bodyKey[i].indexOf(" ") > 0) {
						String[] subval = TextUtil.split(bodyKey[i], " ");
						// attrValue is read only for keys with a space. For example, "item id"
						// with attribute "7" and value v gives <item id="7">v</item>.
						buffer.append("\t\t\t<" + bodyKey[i].toLowerCase() + "=\""
								+ attrValue[i] + "\">").append(bodyValue[i])
								.append("</" + subval[0].toLowerCase() + ">")
								.append("\r\n");
					} else {
						buffer
								.append(
										"\t\t\t<" + bodyKey[i].toLowerCase()
												+ ">").append(bodyValue[i])
								.append(
										"</" + bodyKey[i].toLowerCase() + ">")
								.append("\r\n");
					}
				}
			}
			if (targetKey != null) {
				String tKey = targetKey;
				// The closing tag uses only the target's first word, so "list type=\"a\"" closes
				// as </list>.
				if (targetKey.indexOf(" ") > 0) {
					String[] subval = TextUtil.split(targetKey, " ");
					tKey = subval[0];
				}
				buffer.append("		</" + tKey + ">").append("\r\n");
			}
			buffer.append("	</body>").append("\r\n");
		}
		buffer.append("</Request>");
		// attrValue is not cleared; the other four arrays are.
		clearArray(headKey, headValue, bodyKey, bodyValue);
		LogUtil.d("@##############Build Message Body Begin#################@");
		LogUtil.d(buffer.toString() + "\r\n");
		LogUtil.d("@##############Build Message Body End###################@\r\n");
		return buffer.toString();
	}

	/**
	 * @Description: 创建json格式数据包
	 * @param headKey
	 *            headKey
	 * @param headValue
	 *            headValue
	 * @param bodyKey
	 *            bodyKey
	 * @param bodyValue
	 *            bodyValue
	 * @return String json字符串
	 */
	public static String buildJSONPacketBody(String[] headKey,
			Object[] headValue, String[] bodyKey, Object[] bodyValue) {
		// Keys are lower-cased and written without escaping. Values go through
		// JSONUtil.object2json. Null or empty body keys are skipped, but head keys are not.
		if ((headKey == null || headKey.length == 0)
				&& (headValue == null || headValue.length == 0)
				&& (bodyKey == null || bodyKey.length == 0)
				&& (bodyValue == null || bodyValue.length == 0))
			throw new IllegalArgumentException();
		StringBuffer buffer = new StringBuffer();
		buffer.append(ProtocolUtil.LEFT_BRACE).append("\r\n");
		buffer.append("	\"Request\": ").append(ProtocolUtil.LEFT_BRACE)
				.append("\r\n");
		if (headKey != null) {
			buffer.append("		\"head\": ")
					.append(ProtocolUtil.LEFT_BRACE).append("\r\n");
			for (int i = 0; i < headKey.length; i++) {
				buffer.append("			\"" + headKey[i].toLowerCase() + "\": ")
						.append(JSONUtil.object2json(headValue[i]));
				// The comma goes on every entry except the last by index, which holds for head
				// keys because none are skipped.
				if (i != (headKey.length - 1)) {
					buffer.append(",");
				}
				buffer.append("\r\n");
			}
			// The comma is written only when a body follows.
			buffer.append("		").append(ProtocolUtil.RIGHT_BRACE).append(
					bodyKey != null ? ",\r\n" : "\r\n");
		}
		if (bodyKey != null) {
			buffer.append("		\"body\": ").append(
					ProtocolUtil.LEFT_BRACE).append("\r\n");
			for (int i = 0; i < bodyKey.length; i++) {
				if (bodyKey[i] != null && !bodyKey[i].equals("")) {
					buffer.append(
							"			\"" + bodyKey[i].toLowerCase() + "\": ")
							.append(JSONUtil.object2json(bodyValue[i]));
					if (i != (bodyKey.length - 1)) {
						buffer.append(",");
					}
					buffer.append("\r\n");
				}
			}
			// A skipped last key leaves the comma of the entry written before it.
			if (buffer.lastIndexOf(",\r\n") == buffer.length() - 3) {
				// Since "\r\n" fills the last two characters, length-3 is the comma's index. With
				// body keys {"a", ""}, "a" is written with a comma, "" is skipped, and this
				// removes the stray comma.
				buffer.deleteCharAt(buffer.length() - 3);
			}
			buffer.append("		").append(ProtocolUtil.RIGHT_BRACE).append(
					"\r\n");
		}
		buffer.append("	").append(ProtocolUtil.RIGHT_BRACE).append("\r\n");
		buffer.append(ProtocolUtil.RIGHT_BRACE);
		// Nulls the entries of all four caller arrays.
		clearObjectArray(headKey, headValue, bodyKey, bodyValue);
		return buffer.toString();
	}

	/**
	 * @Description: 创建json格式数据包
	 * @param head
	 *            head params
	 * @param body
	 *            body params
	 * @return String json字符串 *
	 */
	public static String buildJSONPacketBody(CCPParameters head,
			CCPParameters body) {
		// validate is only skipped for null, but head and body are both read below, so callers
		// must pass both.
		if ((head != null && !head.validate())
				|| (body != null && !body.validate())) {
			throw new IllegalArgumentException();
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(ProtocolUtil.LEFT_BRACE).append("\r\n");
		buffer.append("	\"Request\": ").append(ProtocolUtil.LEFT_BRACE)
				.append("\r\n");
		buffer.append("		\"head\": ").append(ProtocolUtil.LEFT_BRACE)
				.append("\r\n");

		// Each value is fetched by key through getValue(getKey(i)).
		for (int i = 0; i < head.size(); i++) {
			buffer.append("			\"" + head.getKey(i).toLowerCase() + "\": ")
					.append(JSONUtil.object2json(head.getValue(head.getKey(i))));
			if (i != (head.size() - 1)) {
				buffer.append(",");
			}
			buffer.append("\r\n");
		}
		buffer.append("		").append(ProtocolUtil.RIGHT_BRACE).append(",\r\n");
		buffer.append("		\"body\": ").append(ProtocolUtil.LEFT_BRACE)
				.append("\r\n");
		for (int i = 0; i < body.size(); i++) {
			buffer.append("			\"" + body.getKey(i).toLowerCase() + "\": ")
					.append(JSONUtil.object2json(body.getValue(body.getKey(i))));
			if (i != (body.size() - 1)) {
				buffer.append(",");
			}
			buffer.append("\r\n");
		}
		buffer.append("		").append(ProtocolUtil.RIGHT_BRACE).append("\r\n");
		buffer.append("	").append(ProtocolUtil.RIGHT_BRACE).append("\r\n");
		buffer.append(ProtocolUtil.RIGHT_BRACE);
		// Both parameter objects are emptied, so they are not reusable afterwards.
		head.clear();
		body.clear();
		return buffer.toString();
	}

	/**
	 * @Description: 创建json格式数据包
	 * @param head
	 *            head params
	 * @return String json字符串 *
	 */
	public static String buildJSONPacketBody(CCPParameters head) {
		// Gives a Request holding only a head object. head must be non-null, and it is cleared
		// afterwards.
		if ((head != null && !head.validate())) {
			throw new IllegalArgumentException();
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(ProtocolUtil.LEFT_BRACE).append("\r\n");
		buffer.append("	\"Request\": ").append(ProtocolUtil.LEFT_BRACE)
				.append("\r\n");
		buffer.append("		\"head\": ").append(ProtocolUtil.LEFT_BRACE)
				.append("\r\n");
		for (int i = 0; i < head.size(); i++) {
			buffer.append("			\"" + head.getKey(i).toLowerCase() + "\": ")
					.append(JSONUtil.object2json(head.getValue(head.getKey(i))));
			if (i != (head.size() - 1)) {
				buffer.append(",");
			}
			buffer.append("\r\n");
		}
		buffer.append("		").append(ProtocolUtil.RIGHT_BRACE).append("\r\n");
		buffer.append("	").append(ProtocolUtil.RIGHT_BRACE).append("\r\n");
		buffer.append(ProtocolUtil.RIGHT_BRACE);
		head.clear();
		return buffer.toString();
	}

	public static String buildRestPacketBody(String[] headKey, String[] headValue) {
		// Writes a flat <Request><key>value</key>...</Request> with no head wrapper and no
		// lower-casing. The loop counts values, so headKey must be at least as long as headValue.
		if ((headKey == null || headKey.length == 0)
				&& (headValue == null || headValue.length == 0)) {
			throw new IllegalArgumentException();
		}
		if (headKey != null && headValue == null) {
			return ProtocolUtil.XMLHeader;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(ProtocolUtil.XMLHeader).append("\r\n");
		buffer.append("<Request>").append("\r\n");
		if (headKey != null) {
			for (int i = 0; i < headValue.length; i++) {
				buffer.append("		<" + headKey[i] + ">").append(headValue[i])
						.append("</" + headKey[i] + ">").append("\r\n");
			}
		}
		buffer.append("</Request>");
		clearArray(headKey, headValue, null, null);
		LogUtil.d("@##############Build Message Body Begin#################@");
		LogUtil.d(buffer.toString() + "\r\n");
		LogUtil.d("@##############Build Message Body End###################@\r\n");
		return buffer.toString();
	}

	public static String buildRestSubPacketBody(String parentHead, String head,
			String[] headValue) {
		// Throws only when parentHead is empty and there are no values. Example: parent "list",
		// head "id" and values {"1","2"} give <list>, <id>1</id>, <id>2</id>, </list> on separate
		// CRLF lines.
		if ((TextUtil.isEmpty(parentHead))
				&& (headValue == null || headValue.length == 0)) {
			throw new IllegalArgumentException();
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("<" + parentHead + ">").append("\r\n");
		if (parentHead != null) {
			for (int i = 0; i < headValue.length; i++) {
				buffer.append("		<" + head + ">").append(headValue[i])
						.append("</" + head + ">").append("\r\n");
			}
		}
		buffer.append("</" + parentHead + ">");
		// Only headValue is cleared, since clearArray receives no other array.
		clearArray(null, headValue, null, null);
		return buffer.toString();
	}

	public static String buildRestSubPacketBody(String head, String[] headValue) {
		// Returns only the repeated <head>value</head> lines, each ending in CRLF, with no
		// wrapper. A null head gives "".
		if ((TextUtil.isEmpty(head))
				&& (headValue == null || headValue.length == 0)) {
			throw new IllegalArgumentException();
		}

		StringBuffer buffer = new StringBuffer();
		if (head != null) {
			for (int i = 0; i < headValue.length; i++) {
				buffer.append("		<" + head + ">").append(headValue[i])
						.append("</" + head + ">").append("\r\n");
			}
		}
		clearArray(null, headValue, null, null);
		return buffer.toString();
	}

	/**
	 * Loops by key length, so each value array must be at least as long. The arrays keep their
	 * length; only the entries become null.
	 */
	private static void clearArray(String[] headKey, String[] headValue,
			String[] bodyKey, String[] bodyValue) {
		if (headKey != null && headValue != null) {
			for (int j = 0; j < headKey.length; j++) {
				headKey[j] = null;
				headValue[j] = null;
			}
		}
		if (bodyKey != null && bodyValue != null) {
			for (int j = 0; j < bodyKey.length; j++) {
				bodyKey[j] = null;
				bodyValue[j] = null;
			}
		}
	}

	private static void clearObjectArray(String[] headKey, Object[] headValue,
			String[] bodyKey, Object[] bodyValue) {
		if (headKey != null && headValue != null) {
			for (int j = 0; j < headKey.length; j++) {
				headKey[j] = null;
				headValue[j] = null;
			}
		}
		if (bodyKey != null && bodyValue != null) {
			for (int j = 0; j < bodyKey.length; j++) {
				bodyKey[j] = null;
				bodyValue[j] = null;
			}
		}
	}

	public static String setHttpProxy(String url, String proxy) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://").append(proxy).append(
				ProtocolUtil.getRequestURI(url));
		return buffer.toString();
	}

	public static String getRequestURI(String url) {
		int pos = url.indexOf("//");
		String uri = url.substring(pos + 2);
		pos = uri.indexOf("/");
		// A URL of scheme and host only has no path.
		return pos < 0 ? "" : uri.substring(pos);
	}

	public static String getHost(String url) {
		int pos = url.indexOf("//");
		url = url.substring(pos + 2);
		pos = url.indexOf("/");
		if (pos > 0) {
			url = url.substring(0, pos);
		}
		return url;
	}

	/**
	 * @fun set proxy state
	 */
	public static void setProxyState(ProxyState n) {
		// Overrides the cached value until the next initNetwork call rewrites it.
		proxyState = n;
	}

	/**
	 * @fun set APN
	 */
	public static void setApn(APN n) {
		// The LTE branch of initNetwork sets its APN through this setter.
		apn = n;
	}

	/**
	 * @fun set network state
	 */
	public static void setNetworkState(NetworkState n) {
		networkState = n;
	}
	
	public static String buildJsonObj(HashMap<String, String>  head){
		StringBuilder sb = new StringBuilder();
		
		Gson gson  = new Gson();
		// Gson escapes the map's keys and values, unlike the hand-written builders. A null map
		// serializes as "null".
		String headStr = gson.toJson(head);
	
		// Writes compact JSON, {"Request":{"head":{...}}}, with no line breaks, and does not clear
		// the map.
		sb.append('{');
		sb.append('"');
		sb.append("Request");
		sb.append('"');
		sb.append(":");
		
		sb.append("{");
		sb.append('"');
		sb.append("head");
		sb.append('"');
		sb.append(":");
		
		sb.append(headStr);
		
		sb.append("}");
		sb.append('}');
		
		// The result is also printed to standard output on every call.
		System.out.println(sb);
		
		return sb.toString();
	}
}
