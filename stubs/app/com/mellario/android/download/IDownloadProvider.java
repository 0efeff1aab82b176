// Stand-in for the download library that the app uses: the provider interface
// through which download tasks are handed over.
package com.mellario.android.download;

public interface IDownloadProvider {
	/** Queues the given entity for download; progress is reported asynchronously. */
	void startTask(DownloadEntity entity);
}
