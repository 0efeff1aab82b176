/*
 * PluginContainer's update listener calls setDescriptionFileUrl before
 * checkAndUpdatePluginVersion, so the check sees the URL that was passed in.
 */
package com.mellario.plugin.api;

import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;

public interface IPluginUpdateManager {

	PluginDescription[] checkAndGetUpdatePlugins(PluginSetDescription remotePlugins);

	void checkAndUpdatePluginVersion();

	void setDescriptionFileUrl(String descriptionFileUrl);
}
