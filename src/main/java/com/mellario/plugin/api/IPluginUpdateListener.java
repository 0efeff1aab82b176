/*
 * PluginContainer's implementation stores the URL and runs the update check on a new thread.
 */
package com.mellario.plugin.api;

/**
 * 网络连通后检查插件更新
 */
public interface IPluginUpdateListener {

	void onNetConntected(String url);

	void onNetConntected(String url, String appname);
}
