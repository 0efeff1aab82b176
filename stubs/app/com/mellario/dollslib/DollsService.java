// Stand-in for the auto-start library that the app uses: the background service
// that the boot receiver and the app start.
package com.mellario.dollslib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DollsService extends Service {
	private static final String TAG = "DollsService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand startId=" + startId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
