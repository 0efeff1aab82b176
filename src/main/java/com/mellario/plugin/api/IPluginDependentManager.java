/*
 * Feature-to-provider and dependency lookup, implemented by DynamicPluginInitMgr.
 */
package com.mellario.plugin.api;

import com.mellario.plugin.api.bean.PluginDescription;

public interface IPluginDependentManager {

	PluginDescription getPluginByFeatureName(String featureName);

	PluginDescription[] getDependentPlugins(PluginDescription plugin);
}
