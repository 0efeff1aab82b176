/*
 * Consumer loop run on the worker thread: it blocks on the queue, passes each message to
 * processMessage, and always calls clean() when the loop ends.
 */
package com.mellario.appstore.relqueue;

import android.content.Context;
import android.util.Log;

/**
 * 阻塞式队列线程
 */
public abstract class BlockingConsumer extends QueueConsumer {
	

	public BlockingConsumer(Context context,String queueName) {
		super(context,queueName);
	}

	public void run() {
		Log.i(TAG, "服务正常启动,队列["+this.queueName+"]..");
		try {
			while (!Thread.currentThread().isInterrupted()) {
				// take() waits until a message arrives, and an interrupt, such as from shutdownNow
				// in destroy(), ends the loop.
				Object obj = queue.take();
				// 主要工作在这里..
				processMessage(obj);
			}
		} catch (InterruptedException e) {
			Log.w(TAG, "消费线程阻塞被中断!");
			//被中断了...
		} finally {
			// Runs however the loop ends, so buffered messages get a final pass.
			clean();
		}
	}

	/**
	 * 需要清理的队列...
	 */
	public abstract void clean();

	/**
	 * 该方法需要子类实现...
	 */
	protected abstract void processMessage(Object obj);
}
