/*
 * Builds one JSON status record through chained setters that each return this. The constructor
 * always writes container_version. It also copies plugin_version and new_version from static
 * fields once they are set, so later records carry values first given through setAppPluginVersion
 * and setAppPluginUpdateVersion. toJsonString serialises whatever has been put so far.
 */
package com.mellario.plugin.log;

import android.text.TextUtils;
import android.util.Log;

import com.mellario.plugin.api.util.PluginUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginLog {

	public static int GETDESCFILESUCCEED = 1;

	public static int STARTSUCCEED = 2;

	public static int DOWNLOADPLGSUCCEED = 3;

	public static int UPDDESFILESUCCEED = 4;

	public static int PLUGINCONTAINERERROR = 5;

	public static String GETDESCFILEFAILED = "获取插件描述文件错误";

	public static String STARTFAILED = "容器启动失败";

	public static String DOWNLOADPLGFAILED = "插件下载失败";

	public static String UPDDESFILFAILED = "更新插件描述文件失败";

	/**
	 * -1 means unset. These static fields are shared by every instance, so a value set through one
	 * record is seen by all records built after it.
	 */
	public static int APPPLUGINVERSION = -1;

	public static int APPPLUGINUPDATEVERSION = -1;

	private JSONObject jsonObject = new JSONObject();

	public PluginLog() {
		try {
			jsonObject.put("container_version", PluginUtil.VERSION);
			if (APPPLUGINVERSION != -1) {
				jsonObject.put("plugin_version", APPPLUGINVERSION);
			}

			if (APPPLUGINUPDATEVERSION != -1) {
				jsonObject.put("new_version", APPPLUGINUPDATEVERSION);
			}
		} catch (JSONException e) {
			Log.e("PluginLog", "setLogType error: " + e.getMessage());
		}
	}

	public PluginLog setLogType(int type) {
		try {
			// put replaces any status already set on this record.
			jsonObject.put("status", type);
		} catch (JSONException e) {
			Log.e("PluginLog", "setLogType error: " + e.getMessage());
		}
		return this;
	}

	public PluginLog setBootTime(long time) {
		try {
			jsonObject.put("boot_time", time);
		} catch (JSONException e) {
			Log.e("PluginLog", "setBootTime error: " + e.getMessage());
		}
		return this;
	}

	public PluginLog setAppPluginVersion(int appPluginVersion) {
		// Only the first call fixes the shared value, and later calls change just this record.
		// After setAppPluginVersion(3) and then setAppPluginVersion(5), new records still start
		// with 3.
		if (APPPLUGINVERSION == -1) {
			APPPLUGINVERSION = appPluginVersion;
		}

		try {
			jsonObject.put("plugin_version", appPluginVersion);
		} catch (JSONException e) {
			Log.e("PluginLog", "setAppPluginVersion error: " + e.getMessage());
		}

		return this;
	}

	public PluginLog setAppPluginUpdateVersion(int updateVersion) {
		// Same first-value-wins rule as the plugin version, here for new_version.
		if (APPPLUGINUPDATEVERSION == -1) {
			APPPLUGINUPDATEVERSION = updateVersion;
		}

		try {
			jsonObject.put("new_version", updateVersion);
		} catch (JSONException e) {
			Log.e("PluginLog", "setMessage error: " + e.getMessage());
		}

		return this;
	}

	public PluginLog setErrorMessage(String errorMessage) {
		// A null or empty message leaves the key out rather than writing an empty value.
		if (!TextUtils.isEmpty(errorMessage)) {
			try {
				jsonObject.put("error_desc", errorMessage);
			} catch (JSONException e) {
				Log.e("PluginLog", "setErrorMessage : " + e.getMessage());
			}
		}
		return this;
	}

	public PluginLog setDefinedExceptionMessage(String errorMessage) {
		if (!TextUtils.isEmpty(errorMessage)) {
			try {
				jsonObject.put("exception_desc", errorMessage);
			} catch (JSONException e) {
				Log.e("PluginLog", "setDefinedExceptionMessage error: " + e.getMessage());
			}
		}
		return this;
	}

	public String toJsonString() {
		// This is a snapshot, so setters called afterwards change the record but not the returned
		// string.
		return jsonObject.toString();
	}
}
