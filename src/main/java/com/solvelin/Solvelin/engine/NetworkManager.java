package com.solvelin.Solvelin.engine;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the network and database work off the main thread.
 */
public class NetworkManager {

	private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);

	public void execute(Runnable task) {
		executor.execute(task);
	}

	/**
	 * Drops the tasks that have not started; running ones finish.
	 */
	public void cancelPendingTasks() {
		executor.getQueue().clear();
	}
}
