package com.brinofen.langyi.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * name:CustomHttpClient
 * fuction:共用的 HttpClient（线程安全，连接池）
 */
public class CustomHttpClient {

	private static final int CONNECT_TIMEOUT = 20 * 1000;

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = HttpClientBuilder.create()
					.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT).build())
					.build();
		}
		return httpClient;
	}
}
