package com.brinofen.langyi.core.net;

import com.brinofen.langyi.core.ReadDataListener;
import com.brinofen.langyi.core.Resource;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.utils.Global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * name:Connection
 * fuction:按协议取得网络处理器
 */
public class Connection {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private static final ProtocolHandler httpHandler = new HttpProtocolHandler();

	/**
	 * 0 is HTTP and 1 HTTPS. HttpURLConnection takes the scheme from the URL, so both share one
	 * handler.
	 */
	public static ProtocolHandler getProtocolHandler(int protocol) {
		return httpHandler;
	}

	private static class HttpProtocolHandler implements ProtocolHandler {

		/**
		 * POSTs the "Request-Body" property (String or byte[]); every other String property goes out
		 * as a request header (the REST "date"). An I/O failure becomes the cause of the
		 * HandlerException, and a reply that does not parse is a HandlerException with no cause.
		 */
		@Override
		public Document handle(Resource res) throws HandlerException {
			byte[] reply;
			HttpURLConnection conn = null;
			try {
				conn = open(res.getUrl());
				conn.setRequestMethod(res.getRequestMethod());
				conn.setDoOutput(true);
				conn.setRequestProperty("User-Agent", Global.getUser_Agent());
				conn.setRequestProperty("Content-Type", "text/plain");
				byte[] body = new byte[0];
				if (res.getRequestProperties() != null) {
					for (Map.Entry<String, Object> e : res.getRequestProperties().entrySet()) {
						if (Resource.Request_Body.equals(e.getKey())) {
							body = e.getValue() instanceof byte[] ? (byte[]) e.getValue()
									: String.valueOf(e.getValue()).getBytes("UTF-8");
						} else if (e.getValue() instanceof String) {
							conn.setRequestProperty(e.getKey(), (String) e.getValue());
						}
					}
				}
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				reply = read(conn, null);
			} catch (IOException e) {
				throw new HandlerException(e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			res.setContentLength(reply.length);
			Document doc;
			try {
				doc = res.getParser().doParser(res, new ByteArrayInputStream(reply));
			} catch (Exception e) {
				throw new HandlerException("reply of " + res.getRequestKey() + " can't be parsed: " + e);
			}
			if (doc == null) {
				throw new HandlerException("reply of " + res.getRequestKey() + " is empty.");
			}
			return doc;
		}

		@Override
		public byte[] handle(String url, ReadDataListener listener) throws HandlerException {
			HttpURLConnection conn = null;
			try {
				conn = open(url);
				return read(conn, listener);
			} catch (IOException e) {
				throw new HandlerException(e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private HttpURLConnection open(String url) throws IOException {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			return conn;
		}

		/**
		 * Any status but 200 is a HandlerException carrying the error body (or the status) as its
		 * message, so a server can answer "@:..." for an account activated elsewhere.
		 */
		private byte[] read(HttpURLConnection conn, ReadDataListener listener) throws IOException, HandlerException {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				String text = conn.getErrorStream() == null ? "" : new String(readAll(conn.getErrorStream(), -1, null), "UTF-8").trim();
				throw new HandlerException(text.length() > 0 ? text : "HTTP " + code);
			}
			byte[] data = readAll(conn.getInputStream(), conn.getContentLength(), listener);
			if (listener != null) {
				listener.onComplete();
			}
			return data;
		}

		private byte[] readAll(InputStream in, int total, ReadDataListener listener) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try {
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					if (listener != null) {
						listener.notifyByteProgress(out.size(), total);
					}
				}
			} finally {
				in.close();
			}
			return out.toByteArray();
		}
	}
}
