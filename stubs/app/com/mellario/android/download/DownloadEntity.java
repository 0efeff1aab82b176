// Stand-in for the download library that the app uses: one download task
// (source URL, target folder and file name, and the failure, if any).
package com.mellario.android.download;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadEntity<T> {
	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final String id = String.valueOf(NEXT_ID.getAndIncrement());
	final String url;
	String customLocation;
	String customName;
	/** Set by DownloadImpl before the "failed" message is sent. */
	volatile Exception exception;

	public boolean isSingleThreadDownload;

	public DownloadEntity(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public Exception getException() {
		return exception;
	}

	public void setCustomLocation(String dir) {
		this.customLocation = dir;
	}

	public void setCustomName(String file) {
		this.customName = file;
	}

	@Override
	public String toString() {
		return "DownloadEntity{id=" + id + ", url=" + url + ", file=" + new File(customLocation, customName) + "}";
	}
}
