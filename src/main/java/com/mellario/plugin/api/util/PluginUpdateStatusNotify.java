/*
 * Receives, in a single call, the list of plugins that started after an update.
 */
package com.mellario.plugin.api.util;

import com.mellario.plugin.api.bean.PluginDescription;

import java.util.List;

/**
 * 动态加载的插件启动后通知业务，由业务插件实现
 */
public interface PluginUpdateStatusNotify {

    void onPluginStarted(List<PluginDescription> plugins);
}
