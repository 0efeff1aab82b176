/*
 * A plugin's own Resources and assets; PluginResource caches one instance per plugin id in HOLDER.
 */
package com.mellario.plugin.api;

import android.content.res.AssetManager;
import android.content.res.Resources;

public interface IPluginResource {

	PluginImplHolder<IPluginResource> HOLDER = new PluginImplHolder<IPluginResource>();

	Resources getResources();

	AssetManager getAssets();
}
