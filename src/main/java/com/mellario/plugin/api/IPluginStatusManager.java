/*
 * Looks up a plugin's PluginStatus by id, or by id and version.
 */
package com.mellario.plugin.api;

import com.mellario.plugin.api.util.PluginStatus;

public interface IPluginStatusManager {

	PluginStatus getPluginStatus(String pluginId);

	PluginStatus getPluginStatus(String pluginId, Integer version);
}
