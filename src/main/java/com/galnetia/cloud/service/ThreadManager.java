package com.galnetia.cloud.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pools the tasks run on: one for network requests, one for local work, one single
 * thread, and single threads by name. Each pool is made on first use and kept.
 */
public class ThreadManager {

	private static ExecutorService mNetWorkPool;
	private static ExecutorService mLocalPool;
	private static ExecutorService mSinglePool;
	private static Map<String, ExecutorService> mSinglePools = new HashMap<String, ExecutorService>();

	public static synchronized ExecutorService getNetWorkPool() {
		if (mNetWorkPool == null) {
			mNetWorkPool = newPool(3);
		}
		return mNetWorkPool;
	}

	public static synchronized ExecutorService getLocalPool() {
		if (mLocalPool == null) {
			mLocalPool = newPool(3);
		}
		return mLocalPool;
	}

	public static synchronized ExecutorService getSinglePool() {
		if (mSinglePool == null) {
			mSinglePool = newPool(1);
		}
		return mSinglePool;
	}

	/**
	 * One single-thread pool per name, so tasks given the same name run one after another.
	 */
	public static synchronized ExecutorService getSinglePoll(String name) {
		ExecutorService pool = mSinglePools.get(name);
		if (pool == null) {
			pool = newPool(1);
			mSinglePools.put(name, pool);
		}
		return pool;
	}

	private static ExecutorService newPool(int size) {
		// Idle threads end after a while, so the pools keep no thread alive when there is no work.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}
}
