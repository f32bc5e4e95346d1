/*
 * Builds one shared Apache HttpClient on first use and returns that same instance every time
 * after. It pools connections through a thread-safe connection manager for http on port 80 and
 * https on port 443, so callers on different threads can share it.
 */
package com.brinofen.langyi.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * name:CustomHttpClient
 * fuction:共用的 HttpClient（线程安全，连接池）
 */
public class CustomHttpClient {

	/**
	 * 20 seconds in milliseconds; only the connection timeout is set on these params.
	 */
	private static final int CONNECT_TIMEOUT = 20 * 1000;

	/**
	 * Null until the first getHttpClient call.
	 */
	private static HttpClient httpClient;

	/**
	 * Built from the classes Android itself carries (its SSLSocketFactory and hostname verifiers
	 * are older than those HttpClientBuilder needs).
	 */
	public static synchronized HttpClient getHttpClient() {
		// The method is synchronized, so two threads can't both see null and each build a client.
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// The same params go to the connection manager and the client, so the timeout applies
			// to the connections the pool opens.
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return httpClient;
	}
}
