/*
 * Starts newly downloaded plugins once a download succeeds. The pending descriptions go first to
 * the dynamic init manager, and only if it reports success does each get a status entry,
 * initialization through the plugin initializer and a notice to any registered listener. The list
 * must be set through setDynamicPluginList before the callback fires, or the callback works on the
 * initial empty list.
 */
package com.mellario.plugin.dynamic;

import android.util.Log;

import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.bean.ApiPluginDescription;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.util.PluginUpdateStatusNotify;
import com.mellario.plugin.impl.PluginDownloadListener;
import com.mellario.plugin.impl.PluginInitializer;
import com.mellario.plugin.impl.PluginStatusManager;

import java.util.ArrayList;
import java.util.List;

public class DynamicPluginsLoader implements PluginDownloadListener {
	
	private static final String TAG = DynamicPluginsLoader.class.getName();
	
	private PluginInitializer pluginInitializer;
	
	private final IFeatureRegistry featureRegistry;

	private final PluginStatusManager pluginStatusMgr;

	private final DynamicPluginInitMgr dynPluginDepMgr;

	/**
	 * The setter swaps in the caller's list itself rather than a copy.
	 */
	private List<PluginDescription> dynamicPluginList = new ArrayList<PluginDescription>();

	public DynamicPluginsLoader(DynamicPluginInitMgr dynPluginDepMgr, PluginInitializer pluginInitializer,
									IFeatureRegistry featureRegistry, PluginStatusManager pluginStatusMgr) {
		this.dynPluginDepMgr = dynPluginDepMgr;
		this.pluginInitializer = pluginInitializer;
		this.featureRegistry = featureRegistry;
		this.pluginStatusMgr = pluginStatusMgr;
	}
	
	public void setDynamicPluginList(List<PluginDescription> newPluginList) {
		this.dynamicPluginList = newPluginList;
	}

	/**
	 * The listener is optional: if no feature is registered for PluginUpdateStatusNotify, the
	 * loaded plugins are only logged.
	 */
	private void notifyPluginStatus() {
		PluginUpdateStatusNotify statusNotify = featureRegistry.queryFeature(PluginUpdateStatusNotify.class);
		if (statusNotify != null) {
			Log.i(TAG, "通知插件动态加载完毕。" + dynamicPluginList);
			statusNotify.onPluginStarted(dynamicPluginList);
		} else {
			Log.i(TAG, "没有对应的插件通知实现，忽略！");
		}
	}
	
	@Override
	public void onDownloadSucceed() {
		Log.i(TAG, "监听到插件下载成功......");
		
		boolean hasInitialized = dynPluginDepMgr.initDynamicPlugin(dynamicPluginList);
		// When the manager returns false, nothing below runs: no status entries, no initialization
		// and no notification.
		if (hasInitialized) {
			
			// The first pass creates a status entry for every description and initializes API-type
			// descriptions. The second pass then initializes every description in list order.
			for (PluginDescription pluginDesc : dynamicPluginList) {
				pluginStatusMgr.init(pluginDesc);
				if (pluginDesc instanceof ApiPluginDescription) {
					pluginInitializer.initPlugin(pluginDesc);
				}
			}
			
			for (PluginDescription pluginDesc : dynamicPluginList) {
				pluginInitializer.initPlugin(pluginDesc);
			}
			
			notifyPluginStatus();
		} else {
			Log.i(TAG, "不能动态加载本次更新的插件. 更新的插件不是全新的插件，而是旧有的版本升级");
		}
	}

}
