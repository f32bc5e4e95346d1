package com.brinofen.langyi.core;

/**
 * name:ReadDataListener
 * fuction:下载文件
 */
public interface ReadDataListener {
	/**
	 * Progress callback; onComplete and onCancel are the two ways a transfer ends.
	 */
	void notifyByteProgress(int bytesRead, int totalByte);

	void onComplete();

	void onCancel();
}
