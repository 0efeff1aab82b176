// Stand-in for the download library that the app uses: downloads each task's URL
// on its own thread with HttpURLConnection and reports progress to registered Handlers.
package com.mellario.android.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadImpl implements IDownloadProvider {
	private static final String TAG = "DownloadImpl";

	/** Message.what values: 0 started, 1 running, 2 finished, 3 failed. */
	private static final int STARTED = 0;
	private static final int RUNNING = 1;
	private static final int FINISHED = 2;
	private static final int FAILED = 3;

	private static final int TIMEOUT_MS = 15 * 1000;
	private static final int MAX_RUNNING_MESSAGES = 4;
	private static final long RUNNING_INTERVAL_MS = 250;

	private static final CopyOnWriteArrayList<Handler> HANDLERS = new CopyOnWriteArrayList<Handler>();

	public static void regeditDownloadHandler(Handler h) {
		if (h != null && HANDLERS.addIfAbsent(h)) {
			Log.d(TAG, "handler registered, count=" + HANDLERS.size());
		}
	}

	public static void unregeditDownloadHandler(Handler h) {
		if (h != null && HANDLERS.remove(h)) {
			Log.d(TAG, "handler unregistered, count=" + HANDLERS.size());
		}
	}

	@Override
	public void startTask(final DownloadEntity entity) {
		if (entity == null) {
			throw new IllegalArgumentException("entity is null");
		}
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				download(entity);
			}
		}, "download-" + entity.getId());
		worker.setDaemon(true);
		worker.start();
	}

	private static void download(DownloadEntity entity) {
		Log.i(TAG, "download started: " + entity);
		notifyHandlers(STARTED, entity);
		File target = null;
		boolean writing = false;
		HttpURLConnection conn = null;
		try {
			if (entity.getUrl() == null) {
				throw new IOException("no URL set");
			}
			if (entity.getCustomLocation() == null) {
				throw new IOException("no custom location set");
			}
			File dir = new File(entity.getCustomLocation());
			if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
				throw new IOException("cannot create directory " + dir);
			}
			String name = entity.getCustomName();
			if (name == null || name.length() == 0) {
				name = nameFromUrl(entity.getUrl(), entity.getId());
			}
			target = new File(dir, name);

			conn = (HttpURLConnection) new URL(entity.getUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				InputStream err = conn.getErrorStream();
				if (err != null) {
					err.close();
				}
				throw new IOException("HTTP status " + status + " for " + entity.getUrl());
			}

			long total = 0;
			int runningSent = 0;
			long lastRunning = 0;
			InputStream in = conn.getInputStream();
			try {
				writing = true;
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						total += n;
						long now = System.currentTimeMillis();
						if (runningSent < MAX_RUNNING_MESSAGES
								&& (runningSent == 0 || now - lastRunning >= RUNNING_INTERVAL_MS)) {
							runningSent++;
							lastRunning = now;
							notifyHandlers(RUNNING, entity);
						}
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			Log.i(TAG, "download finished (" + total + " bytes): " + entity);
			notifyHandlers(FINISHED, entity);
		} catch (Exception e) {
			if (writing && target.exists() && !target.delete()) {
				Log.w(TAG, "could not delete partial file " + target);
			}
			entity.exception = e;
			Log.e(TAG, "download failed: " + entity, e);
			notifyHandlers(FAILED, entity);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String nameFromUrl(String url, String fallback) {
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() == 0 ? fallback : name;
	}

	private static void notifyHandlers(int what, DownloadEntity entity) {
		for (Handler h : HANDLERS) {
			Message.obtain(h, what, entity).sendToTarget();
		}
	}
}
