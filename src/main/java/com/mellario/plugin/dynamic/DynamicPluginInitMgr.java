/*
 * Indexes plugin descriptions by id and by each feature they provide, first from the local set and
 * later from newly downloaded plugins. API plugins are indexed before ordinary ones, so when two
 * plugins declare the same feature, the one indexed later owns it. Dependency lookups go through
 * the feature index, and initDynamicPlugin adds a batch only when none of its ids are known yet.
 */
package com.mellario.plugin.dynamic;

import android.util.Log;

import com.mellario.plugin.api.IPluginDependentManager;
import com.mellario.plugin.api.bean.FeatureDescription;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Resolves plugins by the features they provide: built from the local description, and extended
 * with brand-new plugins that an update downloads.
 */
public class DynamicPluginInitMgr implements IPluginDependentManager {

	private static final String TAG = DynamicPluginInitMgr.class.getName();

	private final ConcurrentMap<String, PluginDescription> pluginsById = new ConcurrentHashMap<String, PluginDescription>();

	/**
	 * Holds one provider per feature name; put overwrites, so the last plugin indexed with a given
	 * name wins.
	 */
	private final ConcurrentMap<String, PluginDescription> pluginsByFeature = new ConcurrentHashMap<String, PluginDescription>();

	public DynamicPluginInitMgr(PluginSetDescription pluginSet) {
		if (pluginSet.getApiPlugins() != null) {
			addPlugins(Arrays.<PluginDescription> asList(pluginSet.getApiPlugins()));
		}
		if (pluginSet.getPlugins() != null) {
			addPlugins(Arrays.asList(pluginSet.getPlugins()));
		}
	}

	private void addPlugins(List<PluginDescription> plugins) {
		for (PluginDescription plugin : plugins) {
			pluginsById.put(plugin.getPluginId(), plugin);
			if (plugin.getCapability() != null) {
				for (FeatureDescription feature : plugin.getCapability()) {
					pluginsByFeature.put(feature.getFeatureName(), plugin);
				}
			}
		}
	}

	@Override
	public PluginDescription getPluginByFeatureName(String featureName) {
		return pluginsByFeature.get(featureName);
	}

	@Override
	public PluginDescription[] getDependentPlugins(PluginDescription plugin) {
		List<PluginDescription> deps = new ArrayList<PluginDescription>();
		// Example: A depends on f1, f2 and f3, B provides f1 and f2, and A itself provides f3. The
		// result is [B]: B appears once, in declaration order, and A is excluded.
		if (plugin.getDeptsFeature() != null) {
			for (FeatureDescription feature : plugin.getDeptsFeature()) {
				PluginDescription provider = pluginsByFeature.get(feature.getFeatureName());
				// A feature no plugin provides (a common feature, say) is left to checkDepsFeatures.
				if (provider != null && !provider.getPluginId().equals(plugin.getPluginId())
						&& !deps.contains(provider)) {
					deps.add(provider);
				}
			}
		}
		return deps.toArray(new PluginDescription[deps.size()]);
	}

	/**
	 * Adds brand-new plugins; an already known id means an upgrade, which starts at the next boot.
	 */
	public boolean initDynamicPlugin(List<PluginDescription> plugins) {
		// The whole batch is checked before anything is added, so a single known id leaves every
		// plugin in the list unindexed.
		for (PluginDescription plugin : plugins) {
			if (pluginsById.containsKey(plugin.getPluginId())) {
				Log.i(TAG, "插件" + plugin.getPluginId() + "已存在，下次启动时生效");
				return false;
			}
		}
		addPlugins(plugins);
		return true;
	}
}
