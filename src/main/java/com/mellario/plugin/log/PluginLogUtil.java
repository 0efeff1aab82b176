package com.mellario.plugin.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps plugin logs until notifyLogReady writes them to the Android log.
 */
public class PluginLogUtil {

	private static final String TAG = "PluginLog";

	private static final List<PluginLog> logs = new ArrayList<PluginLog>();

	public static synchronized void addLog(PluginLog log) {
		logs.add(log);
	}

	public static synchronized void notifyLogReady() {
		for (PluginLog log : logs) {
			Log.i(TAG, log.toJsonString());
		}
		logs.clear();
	}
}
