/*
 * Hands out one unbounded blocking queue per name, created on first request and kept for the life
 * of the process, so callers using the same name share it.
 */
package com.mellario.appstore.relqueue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 按名称保存的队列(一个名称,一个队列)
 */
public class QueuesHolder {

	private static final Map<String, BlockingQueue> queues = new HashMap<String, BlockingQueue>();

	/**
	 * 获取指定名称的队列,第一次使用时创建
	 */
	public static synchronized BlockingQueue getQueue(String name) {
		BlockingQueue queue = queues.get(name);
		// The method is synchronized, so racing first calls for one name end up with the same
		// queue.
		if (queue == null) {
			queue = new LinkedBlockingQueue();
			queues.put(name, queue);
		}
		return queue;
	}
}
