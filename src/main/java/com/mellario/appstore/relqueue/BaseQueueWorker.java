/*
 * Messages taken from the queue by the consumer thread are gathered in eventsBuffer and handed as
 * one list to the subclass handler(List). A batch is flushed when the buffer reaches
 * getBatchSize(), when the optional Timer fires, or in clean() when the consumer thread ends.
 * eventsBuffer and _handlerStatus are shared between the consumer thread and the Timer thread, and
 * _handlerStatus keeps a new flush from starting while one is running.
 */
package com.mellario.appstore.relqueue;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 队列消费的线程类(一个队列,一个线程)
 */
public abstract class BaseQueueWorker extends BlockingConsumer {

	private static final int minIntervalTime = 60000;// 最小时间间隔,默认是1分钟,小于一分钟时按一分钟处理.
	private static final byte HANDLER_STATE_INIT = 0; //处理状态-初始化
	private static final byte HANDLER_STATE_ING = 1; //处理状态-处理中
	private int _handlerStatus = HANDLER_STATE_INIT; // 处理状态;
	
	protected final List<Object> eventsBuffer = new ArrayList<Object>();

	private Timer timer;

	public BaseQueueWorker(Context context,String queueName) {
		super(context,queueName);
		_handlerStatus = HANDLER_STATE_INIT;
		// With a zero or negative interval no timer is created, so flushes happen only by batch
		// size or in clean().
		if(getIntervalTime()>0){
			startTimer();
		}
	}

	/**
	 * 启动定时器
	 */
	protected void startTimer() {
		// Intervals below one minute are raised to it: getIntervalTime() of 5000 gives 60000,
		// while 120000 stays 120000.
		int interval = getIntervalTime() >= minIntervalTime ? getIntervalTime() : minIntervalTime ;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// An empty buffer or a batch still being processed skips this tick, and the
				// messages wait for the next tick or for the batch-size trigger.
				if (eventsBuffer.size() <= 0 || _handlerStatus == HANDLER_STATE_ING) {
					return;
				} else {
					Log.d(TAG, "处理队列的时间间隔到,处理..");
					handler(); // 处理
				}
			}
		}, interval, interval);
	}

	/**
	 * 需要清理的队列
	 */
	public void clean() {
		// Handles leftovers when the consumer thread ends, and stops the timer with it.
		if (timer != null) {
			// Cancelling stops further timer ticks, so the final flush below is not joined by a
			// timer flush afterwards.
			timer.cancel();
		}
		if (!eventsBuffer.isEmpty()) {
			handler();
		}
	}

	/**
	 * 将消息插入队列中
	 * 
	 * @param obj 消息
	 */
	public void append(Object obj) {
		if (null != obj) {
			// If the field is null, it is looked up again by queue name so the message reaches the
			// same shared queue that run() takes from.
			if (null == queue) {
				queue = QueuesHolder.getQueue(queueName);
			}
			if (null != obj) {
				Log.d(TAG, "插入一条日志:" + obj.toString());
			}
			queue.offer(obj);
		}
	}

	/**
	 * 子类需要实现该方法,批量处理
	 */
	public abstract void handler(List<Object> list) throws Exception;
	
	/**
	 * 子类实现,异常错误处理
	 */
	public abstract void handlerError(Throwable t,List<Object> list);

	/**
	 * 获取批量处理的时间间隔(多长时间批量处理一次队列)
	 * 单位:毫秒
	 */
	public abstract int getIntervalTime();
	
	/**
	 * 获取批量处理的Size.即队列达到N条时,进行队列中的消息批量处理
	 */
	public abstract int getBatchSize();

	@Override
	protected void processMessage(Object obj) {
		synchronized (eventsBuffer) {
			eventsBuffer.add(obj);
		}
		// With a batch size of 10, the tenth buffered message triggers the flush, unless a batch
		// is already in progress.
		if (eventsBuffer.size() >= getBatchSize() // 超过批量处理的最小值
				&& _handlerStatus != HANDLER_STATE_ING) { 
			handler();
		}
	}

	/**
	 * 进行队列中的消息批量处理
	 */
	private void handler() {
		Log.i(TAG,"队列["+this.queueName+"]handler,eventsBuffer size:"+eventsBuffer.size());
		// The buffer is copied and cleared under its lock, so the subclass works on a fixed
		// snapshot while new messages can still be added.
		List<Object> hList = new ArrayList<Object>();
		synchronized (eventsBuffer) {
			for (int i = 0; i < eventsBuffer.size(); i++) {
				hList.add(eventsBuffer.get(i));
			}
			// 清空
			eventsBuffer.clear();
		}
		try {
			// While processing runs, the timer and processMessage skip their flushes, and the
			// buffer keeps collecting.
			_handlerStatus = HANDLER_STATE_ING;
			handler(hList); // 子类处理消息
		} catch (Exception e) { // 异常处理,交给子类处理
			Log.e(TAG, "批处理队列["+this.queueName+"]时出现错误!");
			// The failed batch goes only to handlerError, and it is not put back into
			// eventsBuffer.
			handlerError(e, hList);
		}
		// Reached after success or a caught Exception, so later flushes are allowed again.
		_handlerStatus = HANDLER_STATE_INIT;
	}
}
