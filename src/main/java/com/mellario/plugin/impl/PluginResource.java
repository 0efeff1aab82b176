/*
 * Builds a Resources object over a plugin's own APK, combined with the host's display metrics and
 * configuration. It caches the result per plugin id, so later calls get the same instance.
 */
package com.mellario.plugin.impl;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.mellario.plugin.api.IPluginResource;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.util.PluginUtil;

/**
 * 插件APK自己的资源，每个插件只创建一次
 */
public class PluginResource implements IPluginResource {

	private final Resources resources;

	private PluginResource(Resources resources) {
		this.resources = resources;
	}

	/**
	 * Synchronized so that concurrent first calls for one plugin build a single instance; on
	 * failure nothing is cached, and the next call tries again.
	 */
	public static synchronized IPluginResource createOrGetResource(PluginDescription plugin) {
		IPluginResource resource = HOLDER.getImpl(plugin.getPluginId());
		if (resource == null) {
			try {
				AssetManager assets = AssetManager.class.newInstance();
				// addAssetPath is called by reflection and points the new AssetManager at the same
				// APK path that PluginFacadeLoader uses.
				AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets,
						PluginFacadeLoader.getPluginApk(plugin).getAbsolutePath());
				Resources host = PluginUtil.getRootContext().getResources();
				resource = new PluginResource(new Resources(assets, host.getDisplayMetrics(), host.getConfiguration()));
			} catch (Exception e) {
				throw new RuntimeException("创建插件" + plugin.getPluginId() + "的资源失败. " + e, e);
			}
			HOLDER.setImpl(plugin.getPluginId(), resource);
		}
		return resource;
	}

	@Override
	public Resources getResources() {
		return resources;
	}

	@Override
	public AssetManager getAssets() {
		return resources.getAssets();
	}
}
