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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadImpl implements IDownloadProvider {
	private static final String TAG = "DownloadImpl";

	/** Message.what values. */
	private static final int STARTED = 0;
	private static final int RUNNING = 1;
	private static final int FINISHED = 2;
	private static final int FAILED = 3;

	private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<Handler>();

	public static void regeditDownloadHandler(Handler h) {
		HANDLERS.add(h);
	}

	public static void unregeditDownloadHandler(Handler h) {
		HANDLERS.remove(h);
	}

	@Override
	public void startTask(final DownloadEntity entity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(entity);
			}
		}, "download-" + entity.getId()).start();
	}

	private static void download(DownloadEntity entity) {
		notifyHandlers(STARTED, entity);
		File target = new File(entity.customLocation, entity.customName);
		try {
			target.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(entity.url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP status " + conn.getResponseCode() + " for " + entity.url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					notifyHandlers(RUNNING, entity);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			Log.i(TAG, "download finished: " + entity);
			notifyHandlers(FINISHED, entity);
		} catch (Exception e) {
			target.delete();
			entity.exception = e;
			Log.e(TAG, "download failed: " + entity, e);
			notifyHandlers(FAILED, entity);
		}
	}

	private static void notifyHandlers(int what, DownloadEntity entity) {
		for (Handler h : HANDLERS) {
			Message.obtain(h, what, entity).sendToTarget();
		}
	}
}
