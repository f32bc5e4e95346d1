/*
 * Runnable task with a name, cancellation, release and run-state codes.
 */
package com.brinofen.langyi.core;

/**
 * name:ITask
 * fuction:任务
 */
public interface ITask extends Runnable {
	int PENDING = 160;
	int RUNNING = 161;
	int OVER = 162;

	void released();

	void cancel();

	String getName();

	int getState();
}
