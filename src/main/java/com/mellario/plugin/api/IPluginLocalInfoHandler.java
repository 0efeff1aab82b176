/*
 * PluginContainer reads the local set from getLocalPluginsInfo at boot, and a null result fails
 * the boot.
 */
package com.mellario.plugin.api;

import com.mellario.plugin.api.bean.PluginSetDescription;

/**
 * 读取、保存和替换本地插件描述文件
 */
public interface IPluginLocalInfoHandler {

	PluginSetDescription getLocalPluginsInfo();

	void updateLocalPluginInfo();

	PluginSetDescription saveRemotePluginDesctiprion(byte[] pluginDescBytes);
}
