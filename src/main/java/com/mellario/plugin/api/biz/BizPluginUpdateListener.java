/*
 * Callbacks for the stages of a plugin update; each download callback names the plugin by its id
 * and version.
 */
package com.mellario.plugin.api.biz;

/**
 * 插件更新过程的业务通知，由业务插件实现
 */
public interface BizPluginUpdateListener {

	void onPluginUpdateStarted();

	void onPluginDownloadStarted(String pluginId, Integer version);

	void onPluginDownloadProcess(String pluginId, Integer version);

	void onPluginDownloadSucceed(String pluginId, Integer version);

	void onPluginDownloadFailed(String pluginId, Integer version);

	void onPluginUpdateSucceed();
}
