/*
 * Static helpers that look up a service or the root Context in the shared feature registry and
 * delegate to it, plus process-wide boot and version flags. No lookup is cached, so each call uses
 * whatever registry FeatureRegistryHolder holds at that moment. The registry must be set first,
 * with each service registered under its interface or under Constants.CONTEXT.
 */
package com.mellario.plugin.api.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.plugin.api.IPluginDependentManager;
import com.mellario.plugin.api.IPluginStatusManager;
import com.mellario.plugin.api.IPluginUpdateListener;
import com.mellario.plugin.api.bean.PluginDescription;

import java.io.File;

public class PluginUtil {
    private static final String TAG = PluginUtil.class.getName();
    public static final int VERSION = 31;
    public static boolean exceptionBoot = false;
    /**
     * Volatile, so a write from one thread is visible to readers on other threads.
     */
    public static volatile boolean PluginsBooted = false;
    public static volatile boolean PluginsBooting = false;
    // PluginDescription verion number
    public static int PluginDescVersion = 0;
    //业务插件app版本
    public static String bizVersion = "";

    public static PluginDescription getPluginByFeatureName(String featureName) {
        IPluginDependentManager pluginDependentManager = FeatureRegistryHolder
                .getFeatureRegisry().queryFeature(IPluginDependentManager.class);
        return pluginDependentManager.getPluginByFeatureName(featureName);
    }

    /**
     * 获取插件仓库路径
     * 
     * @return
     */
    public static String getPluginRepoPath() {
        Context context = FeatureRegistryHolder.getFeatureRegisry().queryFeature(Constants.CONTEXT);
        // Gives <filesDir>/repo, under the app's private files directory; the repo directory
        // itself is not created here.
        return context.getFilesDir().getAbsoluteFile() + File.separator + Constants.REPO_DIR;
    }

    public static String getDexoutPath() {
        Context context = FeatureRegistryHolder.getFeatureRegisry().queryFeature(Constants.CONTEXT);

        // Context.getDir creates the directory if needed and adds an app_ prefix to its name, so
        // the path ends in app_dex.
        File dir = context.getDir("dex", Context.MODE_PRIVATE);
        return dir.getAbsolutePath();
    }

    public static PluginStatus getPluginStatus(final String pluginId) {
        PluginStatus status = null;
        // Null and empty ids both return PluginStatus.NULL without asking the status manager.
        if (TextUtils.isEmpty(pluginId)) {
            Log.e(TAG, "参数PluginId为空");
            status = PluginStatus.NULL;
        } else {
            IPluginStatusManager pluginStatusManager = FeatureRegistryHolder.getFeatureRegisry()
                    .queryFeature(IPluginStatusManager.class);
            status = pluginStatusManager.getPluginStatus(pluginId);
        }
        return status;

    }

    public static PluginStatus getPluginStatus(final String pluginId, Integer ver) {
        PluginStatus status = null;
        if (TextUtils.isEmpty(pluginId)) {
            Log.e(TAG, "参数PluginId为空");
            status = PluginStatus.NULL;
        } else {
            IPluginStatusManager pluginStatusManager = FeatureRegistryHolder.getFeatureRegisry()
                    .queryFeature(IPluginStatusManager.class);
            // ver is passed through as given, null included.
            status = pluginStatusManager.getPluginStatus(pluginId, ver);
        }
        return status;
    }

    public static void checkAndUpdatePlugins(final String url) {
        IPluginUpdateListener plgUpdateListener = FeatureRegistryHolder.getFeatureRegisry()
                .queryFeature(IPluginUpdateListener.class);
        // Only forwards the URL to the update listener; any checking or downloading happens there.
        plgUpdateListener.onNetConntected(url);
    }

    public static void checkAndUpdatePlugins(final String url, final String appname) {
        IPluginUpdateListener plgUpdateListener = FeatureRegistryHolder.getFeatureRegisry()
                .queryFeature(IPluginUpdateListener.class);
        plgUpdateListener.onNetConntected(url, appname);
    }

    public static Context getRootContext() {
        return FeatureRegistryHolder.getFeatureRegisry().queryFeature(Constants.CONTEXT);
    }

}
