/*
 * PluginStateNotifySupport forwards both calls to its listeners; PluginContainer calls
 * notifyAllStarted after the main entrance has run.
 */
package com.mellario.plugin.api;

import com.mellario.plugin.api.bean.PluginDescription;

/**
 * 插件启动状态通知
 */
public interface IPluginStateNotify {

	void notifyStarted(PluginDescription plugin);

	void notifyAllStarted();
}
