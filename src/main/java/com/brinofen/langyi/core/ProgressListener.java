/*
 * Receives progress display requests: open a display in one of the style codes with a label,
 * update its label and percent, then close it.
 */
package com.brinofen.langyi.core;

/**
 * name:ProgressListener
 * fuction:接收数据加载
 */
public interface ProgressListener {
	int CUSTOM_PERCENT_PROGRESS = 0x0000;
	int CUSTOM_PERCENT_PROGRESS_CANCELABLE = 0x0001;
	int CUSTOM_LOADING_PROGRESS = 0x0002;
	int LIST_PROGRESS = 0x0004;
	int CAN_CANCEL = 0x090a;
	int CANNOT_CANCEL = 0x090b;

	void showConnectionProgress(int progressStyle, String label);

	void closeConnectionProgress();

	void notifyProgress(String label, int percent);
}
