// Stand-in for the download library that the app uses: one download task
// (source URL, target folder and file name, and the failure, if any).
package com.mellario.android.download;

import android.util.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadEntity<T> {
	private static final String TAG = "DownloadEntity";
	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final String id;
	private final String url;
	private volatile String customLocation;
	private volatile String customName;
	/** Set by DownloadImpl before the "failed" message is sent. */
	volatile Exception exception;

	public boolean isSingleThreadDownload;

	public DownloadEntity(String url) {
		this.id = String.valueOf(NEXT_ID.getAndIncrement());
		this.url = url;
		Log.d(TAG, "created entity " + id + " for " + url);
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public Exception getException() {
		return exception;
	}

	public void setCustomLocation(String dir) {
		this.customLocation = dir;
	}

	public String getCustomLocation() {
		return customLocation;
	}

	public void setCustomName(String file) {
		this.customName = file;
	}

	public String getCustomName() {
		return customName;
	}

	@Override
	public String toString() {
		String dir = customLocation;
		String name = customName;
		String target = (dir == null || name == null) ? null : new File(dir, name).getPath();
		return "DownloadEntity{id=" + id + ", url=" + url + ", file=" + target + "}";
	}
}
