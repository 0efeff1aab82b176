/*
 * Runnable base bound to a named queue from QueuesHolder, with optional file persistence in the
 * directory that getExceptionPersistencePath returns. start() first reads any persisted messages
 * back into the queue, then runs this object on a single named thread. destroy() interrupts that
 * thread, waits briefly, and writes the messages still in the queue to a file named after the
 * queue. destroy() uses the executor that start() creates, so start must come first.
 */
package com.mellario.appstore.relqueue;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

/**
 * 支持队列持久化的消费者
 */
public abstract class QueueConsumer implements Runnable {

	protected static final String TAG = "QueueConsumer";// 日志tag
	/**
	 * Held around restore in start and around persisting in destroy; persistenceWrite also locks
	 * on this.
	 */
	protected Object persistenceLock = new Object(); // 持久化时,持久化锁
	protected boolean persistence = false; // 是否需要支持持久化
	protected ExecutorService executor; // 线程池对象
	protected BlockingQueue queue = null; // 队列对象
	private String persistencePath = null; // 持久化目录
	protected Context context = null;
	protected String queueName;

	public QueueConsumer(Context ctx,String queueName) {
		context = ctx;
		// Null, empty or whitespace-only names are rejected before any queue lookup.
		if(StringUtils.isBlank(queueName)){
			throw new IllegalArgumentException("队列名称不能为空!");
		}
		this.queueName = queueName;
		queue = QueuesHolder.getQueue(queueName);
		initPersistencePath();
	}

	private void initPersistencePath() {
		String exPath = getExceptionPersistencePath(); // 获取持久化目录
		if (null != exPath) { // 持久化开启
			File dir = new File(exPath);
			boolean result = false;
			try {
				if (!dir.exists()) { // 不存在,的情况下,才创建该目录
					result = dir.mkdirs();
					Log.i(TAG, "持久化目录创建状态:" + result);
				}else{
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Persistence is enabled only if the directory already existed or mkdirs succeeded,
			// and the path is recorded either way.
			this.persistence = result; // 创建成功,允许持久化
			this.persistencePath = dir.getAbsolutePath();
			Log.d(TAG, "异常时是否需要持久化:" + this.persistence);
			Log.d(TAG, "persistencePath = " + this.persistencePath);
		}
	}

	/**
	 * 将队列中剩余的消息持久化到本地
	 */
	private void persistenceToLocal() {
		List<Object> list = new ArrayList<Object>();
		// drainTo moves every message still in the queue into the list without blocking.
		queue.drainTo(list);
		persistenceWrite(list);
	}

	public void persistenceWrite(List<Object> queue) {
		if (!persistence) {
			return;
		}
		if (!queue.isEmpty()) {
			synchronized (this) {
				File file = null;
				ObjectOutputStream oos = null;
				try {
					// Each queue has its own file, named after the queue, in the persistence
					// directory.
					file = new File(persistencePath, this.queueName);
					if (!file.exists()) {
						file.createNewFile();
					}
					// Must be set before the stream is built: if an earlier run left data in the
					// file, no second header is written and the new objects read as a
					// continuation.
					LogObjectOutputStream.myFile = file;
					// 创建文件数据输出流 true表示不覆盖原有数据
					oos = new LogObjectOutputStream(new BufferedOutputStream(
							new FileOutputStream(file, true)));
					// Iterates the list argument, which hides the queue field.
					for (Object obj : queue) {
						oos.writeObject(obj);// 写入一个对象
					}
					Log.d(TAG, "队列" + this.queueName + "已持久化" + queue.size()
							+ "个消息到" + file.getAbsolutePath());
				} catch (Exception e) {
					// 如果失败
					Log.e(TAG, "队列" + this.queueName + "持久化至本地时发生错误!", e);
					// On any write error the whole file is removed, including messages persisted
					// earlier.
					if (null != file && file.exists()) {// 如果失败,删除文件
						try {
							file.delete();
						} catch (Exception ex) {
						}
					}
				} finally {
					try {
						if (null != oos) {
							oos.close();
						}
					} catch (Exception e) {
					}
				}
			}
		} else {
			Log.d(TAG, "队列" + this.queueName + "为空,不需要持久化至本地!");
		}
	}

	/**
	 * 获取本地异常持久化的数据
	 */
	public void restore() {
		ObjectInputStream oin = null;
		File file = new File(persistencePath, this.queueName);
		if (file.exists() && file.isFile()) {
			int counter = 0;
			try {
				oin = new ObjectInputStream(new BufferedInputStream(
						new FileInputStream(file)));
				// The loop ends only by exception, and an EOFException marks the normal end of the
				// file.
				while (true) {
					Object object = oin.readObject();
					// Restored messages enter the queue before the consumer thread starts.
					queue.offer(object);
					counter++; // 计数
				}
			} catch (EOFException e) {//到最后一行了,必定会抛此异常
				Log.i(TAG, "队列" + this.queueName + "已从" + file.getAbsolutePath()
						+ "中恢复" + counter + "个消息!");
			} catch (Exception e) {
				// 如果失败,删除文件
				if (null != file && file.exists()) {
					try {
						file.delete();
					} catch (Exception ex) {
					}
				}
			} finally {
				try {
					if (null != oin) {
						oin.close();
					}
				} catch (Exception e) {
				}
				// The file is deleted whatever the outcome, so the same messages are not restored
				// twice.
				file.delete();// 删
			}
		}
	}

	/**
	 * 启动消费者线程
	 */
	public void start() {
		if (this.persistence) {
			// 读取本地持久数据
			synchronized (this.persistenceLock) {
				restore();
			}
		}
		// The single thread is named after the queue, and run() consumes on it.
		this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runable) {
				return new Thread(runable, "Queue Consumer-"+QueueConsumer.this.queueName);
			}
		});
		executor.execute(this);
		Log.i(TAG, "启动队列[" + this.queueName + "]");
	}

	/**
	 * 销毁消费者线程
	 */
	public void destroy() {
		try {
			// shutdownNow interrupts the consumer thread, which ends run()'s loop and calls
			// clean().
			this.executor.shutdownNow();
			// Waits at most 2000 ms, and persisting below goes ahead even if the thread has not
			// finished.
			this.executor.awaitTermination(2000, TimeUnit.MILLISECONDS);
			Log.w(TAG, "销毁队列[" + this.queueName + "]!");
		} catch (InterruptedException e) {
			Log.e(TAG, "awaitTermination被中断", e);
		}
		if (this.persistence) {
			synchronized (this.persistenceLock) {
				// Messages the consumer never took are saved here for restore on the next start.
				persistenceToLocal();
			}
		}
	}

	/**
	 * 获取异常后的持久化目录地址
	 */
	protected abstract String getExceptionPersistencePath();
}
