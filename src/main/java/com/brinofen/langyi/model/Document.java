package com.brinofen.langyi.model;

import java.util.List;

/**
 * One server reply or one local result: status code ("000000" = success) and text, the key of the
 * request it answers, and a list and an object whose content the request key decides.
 */
public class Document implements Cloneable {

	private String respCode;
	private String respDesc;
	/** Kept as the very String given: callers compare it with == to their key literals. */
	private String requestKey;
	private int contentLength;
	private List<?> dataList;
	private Object object;

	public String getRespCode() { return respCode; }
	public void setRespCode(String respCode) { this.respCode = respCode; }
	public String getRespDesc() { return respDesc; }
	public void setRespDesc(String respDesc) { this.respDesc = respDesc; }
	public String getRequestKey() { return requestKey; }
	public void setRequestKey(String requestKey) { this.requestKey = requestKey; }
	public int getContentLength() { return contentLength; }
	public void setContentLength(int contentLength) { this.contentLength = contentLength; }
	public List<?> getDataList() { return dataList; }
	public void setDataList(List<?> dataList) { this.dataList = dataList; }
	public Object getObject() { return object; }
	public void setObject(Object object) { this.object = object; }

	/**
	 * Drops the references to the list and the object; the lists themselves, which a screen may
	 * still show, and the fields of subclasses stay as they are.
	 */
	public void released() {
		dataList = null;
		object = null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
