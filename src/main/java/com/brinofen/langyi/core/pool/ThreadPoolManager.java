package com.brinofen.langyi.core.pool;

import com.brinofen.langyi.core.ITask;
import com.brinofen.langyi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * name:ThreadPoolManager
 * fuction:后台任务线程池
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;

	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	/**
	 * Tasks queued or running, so cancelTask can reach them.
	 */
	private final List<ITask> tasks = new ArrayList<ITask>();

	private ThreadPoolManager() {
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * Runs the task on a worker thread. It leaves the task list when it ends, also for tasks that
	 * never call complete().
	 */
	public void addTask(final ITask task) {
		if (task == null) {
			return;
		}
		synchronized (tasks) {
			tasks.add(task);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					complete(task);
				}
			}
		});
	}

	public void complete(ITask task) {
		synchronized (tasks) {
			tasks.remove(task);
		}
	}

	/**
	 * Calls cancel() on every queued or running task with this name (Resource names are
	 * "Task_" + request key).
	 */
	public void cancelTask(String name) {
		synchronized (tasks) {
			for (ITask task : tasks) {
				if (task.getName() != null && task.getName().equals(name)) {
					LogUtil.d("[ThreadPoolManager] cancel task " + name);
					task.cancel();
				}
			}
		}
	}
}
