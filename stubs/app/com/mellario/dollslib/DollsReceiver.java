// Stand-in for the auto-start library that the app uses: the boot receiver
// that starts DollsService.
package com.mellario.dollslib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DollsReceiver extends BroadcastReceiver {
	private static final String TAG = "DollsReceiver";

	private static boolean enabled = false;

	public static boolean getEnabled() {
		return enabled;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "received " + (intent == null ? null : intent.getAction()) + ", starting DollsService");
		context.startService(new Intent(context, DollsService.class));
	}
}
