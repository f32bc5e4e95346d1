/*
 * A request task that carries its key, type, url, properties (body included), list params, parser
 * and UI callback, and is run on the thread pool. run() hands the whole object to ResourceHandler,
 * which is expected to fill in and finish the Document through putDocument and
 * notifyHandlerFinish. Whatever happens there, run() then reports completion to ThreadPoolManager.
 * released() drops the maps, document, parser and url, so the object is not meant to be reused
 * after it.
 */
package com.brinofen.langyi.core;

import android.text.TextUtils;

import com.brinofen.langyi.core.parser.Parser;
import com.brinofen.langyi.core.pool.ThreadPoolManager;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.phone.core.voice.util.Cryptos;

import java.util.HashMap;
import java.util.List;

/**
 * name:Resource
 * fuction:资源请求任务
 */
public class Resource implements ResourceDelegate, ITask {

	/**
	 * Key passed to Cryptos.toBase64QES when setRequestBody encrypts.
	 */
	public static final String QES_KEY = "YOUR_QES_KEY";
	/**
	 * Property key under which setRequestBody stores the body string.
	 */
	public static final String Request_Body = "Request-Body";
	private int resourceType = 0;
	private String requestKey = "";
	private Document document;
	private HashMap<String, Object> requestProperties;
	private HashMap<String, List<?>> params;
	/**
	 * Volatile so that a cancel() made on one thread is seen by isCancelled() on the worker
	 * thread.
	 */
	private volatile boolean cancelled = false;
	private int progressStyle = 0;
	/**
	 * Starts at 0, which is none of ITask's PENDING, RUNNING or OVER codes, until setState is
	 * called.
	 */
	private int resRunState = 0;
	private Parser parser;
	private UICallback callbackUpdate;
	/**
	 * Retry count, 2 unless setTrytimes changes it; this class only stores it.
	 */
	private int trytimes = 2;
	private boolean isForce = false;
	private boolean restRequest = false;
	private String url = "";
	private int contentLength = 0;

	public static final int MAX_TRY_TIMES = 3;

	public Resource() {

	}

        public Resource(UICallback callbackUpdate){
        this.callbackUpdate = callbackUpdate;
        }

	public Resource(String requestKey) {
		this.requestKey = requestKey;
	}

	// 通过服务访问时，存放返回模型
	public void putDocument(Document doc) {
		document = doc;
	}

	// 通过服务访问时返回模型
	public Document getDocument() {
		return document;
	}

	public HashMap<String, Object> getRequestProperties() {
		return requestProperties;
	}

	public String getRequestProperties(String key) {
		if (requestProperties == null) {
			return null;
		}
		// Throws ClassCastException when the key was stored through the byte[] overload, since the
		// value is cast to String.
		return (String) requestProperties.get(key);
	}

	public void setRequestProperties(String key, String value) {
		// The map is created on first use; putting an existing key replaces its value in both
		// overloads.
		if (requestProperties == null) {
			requestProperties = new HashMap<String, Object>();
		}

		requestProperties.put(key, value);
	}

	public void setRequestProperties(String key, byte[] value) {
		if (requestProperties == null) {
			requestProperties = new HashMap<String, Object>();
		}
		requestProperties.put(key, value);
	}

	/**
	 * When encrypt is true the xml is passed through Cryptos.toBase64QES with QES_KEY before being
	 * stored.
	 */
	public void setRequestBody(String xml, boolean encrypt) {
		// The encrypted Base64 text, not the plain xml, is what lands under Request_Body.
		if (encrypt) {
			xml = Cryptos.toBase64QES(QES_KEY, xml);
		}
		setRequestProperties(Request_Body, xml);
	}

	public void setRequestBody(String xml) {
		// Encrypts by default; call the two-argument form with false to store plain text.
		setRequestBody(xml, true);
	}

	public void setParams(String key, List<?> value) {
		if (params == null) {
			params = new HashMap<String, List<?>>();
		}
		params.put(key, value);
	}

	public List<?> getParams(String key) {
		return params == null ? null : params.get(key);
	}

	public void notifyHandlerFinish(Document document) {
		// A null document is ignored. Otherwise the key and content length are copied from this
		// request, and every type other than RESOURCE_NETWORK also gets the fixed code "000000";
		// network documents keep their own code.
		if (document != null) {
			document.setRequestKey(getRequestKey());
			document.setContentLength(getContentLength());
			if (getResourceType() != RESOURCE_NETWORK) {
				document.setRespCode("000000");
			}
		}
	}

	public String getRequestKey() {
		return requestKey;
	}

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	public int getProgressStyle() {
		return progressStyle;
	}

	public void setProgressStyle(int progressStyle) {
		this.progressStyle = progressStyle;
	}

	public void cancel() {
		// Only sets the flag and logs it; this class does not interrupt a request that is already
		// running.
		cancelled = true;
		LogUtil.d("Resource [" + getRequestKey() + "] has cancelled:" + cancelled);
	}

	public String getName() {
		return "Task_" + getRequestKey();
	}

	public void run() {
		try {
			ResourceHandler.getInstance().handleResource(this);
		} catch (Exception e) {
			// A failure in the handler is printed and passed to the callback, if one was given,
			// instead of leaving the pool thread.
			e.printStackTrace();
			if (callbackUpdate != null) {
				callbackUpdate.onError(getRequestKey(), e);
			}
		} finally {
			// In finally so the pool is told this task finished on success and on failure alike.
			ThreadPoolManager.getInstance().complete(this);
		}
	}

	public int getState() {
		return resRunState;
	}

	/**
	 * Clears and drops both maps and releases the document. Afterwards getUrl() returns null and
	 * getRequestProtocol() returns 0, since TextUtils.isEmpty(null) is true.
	 */
	public void released() {
		if (requestProperties != null) {
			requestProperties.clear();
			requestProperties = null;
		}
		if (params != null) {
			params.clear();
			params = null;
		}
		if (document != null) {
			document.released();
			document = null;
		}
		parser = null;
		url = null;
		LogUtil.d("[Resource - released] running finish.");
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;

	}

	public boolean isCancelled() {

		return cancelled;
	}

	public void setCancelled(boolean cancell) {
		cancelled = cancell;

	}

	public void setState(int state) {
		resRunState = state;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRequestMethod() {
		// Fixed; every Resource reports POST whatever its type.
		return "POST";
	}

	// 0: HTTP, 1: HTTPS
	public int getRequestProtocol() {
		if (!TextUtils.isEmpty(getUrl()) && getUrl().startsWith("https")) {
			LogUtil.e(getUrl());
			return 1;
		}
		return 0;
	}

	public UICallback getUICallback() {
		return callbackUpdate;
	}

	public Parser getParser() {
		return parser;
	}

	public void setParser(Parser parser) {
		this.parser = parser;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	/**
	 * 获取重试次数
	 */
	public int getTrytimes() {
		return trytimes;
	}

	/**
	 * 失败重试次数
	 */
	public void setTrytimes(int trytimes) {
		this.trytimes = trytimes;
	}

	public boolean isForce() {
		return isForce;
	}

	public boolean isRestRequest() {
		return restRequest;
	}

	public void setRestRequest(boolean restRequest) {
		this.restRequest = restRequest;
	}

	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}
}
