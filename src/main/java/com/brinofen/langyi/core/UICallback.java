/*
 * Receives a request's parsed Document on success, or its key and exception on failure.
 */
package com.brinofen.langyi.core;

import com.brinofen.langyi.model.Document;

/**
 * name:UICallback
 * fuction:请求结果回调，可能在工作线程中调用
 */
public interface UICallback extends ProgressListener {

	void onProcess(Document doc);

	void onError(String requestKey, Exception e);
}
