/*
 * Runs each given task on one shared, unbounded cached thread pool that reuses idle threads.
 */
package com.RalveRix.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void executor(Runnable runnable) {
		executor.execute(runnable);
	}
}
