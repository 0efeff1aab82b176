/*
 * Boots the plugin system in one pass. It fills the shared feature registry with the context, the
 * shell's common features and the framework services, then reads and indexes the local plugin set
 * and initializes API plugins before ordinary ones. After that it registers the download and
 * update services, logs the boot time, calls the main entrance and announces that all plugins have
 * started. Any exception on this path is logged, the registry holder is torn down and
 * PluginsBootException is thrown.
 */
package com.mellario.plugin.impl;

import android.util.Log;

import com.mellario.android.download.DownloadImpl;
import com.mellario.android.download.IDownloadProvider;
import com.mellario.plugin.api.CommonFeature;
import com.mellario.plugin.api.IActivityAssigner;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IFragmentInstancePool;
import com.mellario.plugin.api.IPluginContainer;
import com.mellario.plugin.api.IPluginDependentManager;
import com.mellario.plugin.api.IPluginLocalInfoHandler;
import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.IPluginStatusManager;
import com.mellario.plugin.api.IPluginUpdateListener;
import com.mellario.plugin.api.IPluginUpdateManager;
import com.mellario.plugin.api.PluginConfig;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.bean.MainEntranceDescription;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.exception.PluginsBootException;
import com.mellario.plugin.api.util.Constants;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.api.util.TimeUtil;
import com.mellario.plugin.dynamic.DynamicPluginInitMgr;
import com.mellario.plugin.dynamic.DynamicPluginsLoader;
import com.mellario.plugin.log.PluginLog;
import com.mellario.plugin.log.PluginLogUtil;

/**
 * 插件容器：注册框架的Feature，按本地描述文件启动插件，然后通知所有监听者。
 * 启动失败时清空注册表并抛出PluginsBootException，由应用重试。
 */
public class PluginContainer implements IPluginContainer {

	private static final String TAG = PluginContainer.class.getName();

	/**
	 * May be null; in that case only the framework features are registered.
	 */
	private final CommonFeature[] commonFeatures;

	public PluginContainer(CommonFeature[] commonFeatures) {
		this.commonFeatures = commonFeatures;
	}

	@Override
	public void start() throws PluginsBootException {
		long beginTime = System.currentTimeMillis();
		try {
			IFeatureRegistry registry = FeatureRegistryHolder.getFeatureRegisry();
			registry.registerFeature(Constants.CONTEXT, PluginApplication.getInstance().getApplicationContext());
			if (commonFeatures != null) {
				for (CommonFeature feature : commonFeatures) {
					registry.registerFeature(feature.getFeatureClass(), feature.getFeature());
				}
			}
			// Binds IPluginStateNotify to whatever object is already registered under
			// PluginStateNotifySupport.class, so both keys reach the same notifier.
			registry.registerFeature(IPluginStateNotify.class, registry.queryFeature(PluginStateNotifySupport.class));
			PluginStatusManager statusManager = new PluginStatusManager();
			registry.registerFeature(IPluginStatusManager.class, statusManager);
			IPluginLocalInfoHandler localInfoHandler = new PluginLocalInfoHandlerImpl(registry);
			registry.registerFeature(IPluginLocalInfoHandler.class, localInfoHandler);
			registry.registerFeature(IActivityAssigner.class, new ActivityAssignerImpl());
			registry.registerFeature(IFragmentInstancePool.class, new FragmentInstancePoolImpl());
			// Signature checking is initialized only when enabled; PluginFacadeLoader checks the
			// same flag before loading each APK.
			if (PluginConfig.verifySignature) {
				SignatureUtil.init(registry);
			}

			PluginSetDescription pluginSet = localInfoHandler.getLocalPluginsInfo();
			if (pluginSet == null) {
				throw new IllegalStateException("本地插件描述文件不存在");
			}
			// The set's versions are published to PluginUtil statics before any plugin is
			// initialized.
			PluginUtil.PluginDescVersion = pluginSet.getVersion();
			PluginUtil.bizVersion = pluginSet.getBizVersion();
			DynamicPluginInitMgr pluginDepsMgr = new DynamicPluginInitMgr(pluginSet);
			registry.registerFeature(IPluginDependentManager.class, pluginDepsMgr);
			statusManager.init(pluginSet);
			PluginInitializer initializer = new PluginInitializer(registry, statusManager, pluginDepsMgr);
			initializer.setPluginSetDescription(pluginSet);
			// Both lists are optional; every API plugin goes through the initializer before any
			// ordinary plugin.
			if (pluginSet.getApiPlugins() != null) {
				for (PluginDescription plugin : pluginSet.getApiPlugins()) {
					initializer.initPlugin(plugin);
				}
			}
			if (pluginSet.getPlugins() != null) {
				for (PluginDescription plugin : pluginSet.getPlugins()) {
					initializer.initPlugin(plugin);
				}
			}

			IDownloadProvider downloadProvider = new DownloadImpl();
			registry.registerFeature(IDownloadProvider.class, downloadProvider);
			// The dynamic loader shares the dependency manager, initializer, registry and status
			// manager used for boot, so plugins added later are indexed and tracked alongside the
			// local ones.
			final IPluginUpdateManager updateManager = new PluginUpdateManagerImpl(localInfoHandler, downloadProvider,
					statusManager, new DynamicPluginsLoader(pluginDepsMgr, initializer, registry, statusManager));
			registry.registerFeature(IPluginUpdateManager.class, updateManager);
			registry.registerFeature(IPluginUpdateListener.class, new IPluginUpdateListener() {

				@Override
				public void onNetConntected(String url) {
					// The URL is stored before the check begins; the check then runs on its own
					// thread instead of the caller's.
					updateManager.setDescriptionFileUrl(url);
					new Thread(new Runnable() {
						@Override
						public void run() {
							updateManager.checkAndUpdatePluginVersion();
						}
					}).start();
				}

				@Override
				public void onNetConntected(String url, String appname) {
					// Logs the app name, then delegates to the one-argument overload.
					Log.i(TAG, appname + " 检查插件更新");
					onNetConntected(url);
				}
			});

			// Boot time runs from beginTime until this log entry, which comes before the main
			// entrance, so the entrance's own time is not counted.
			PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.STARTSUCCEED)
					.setBootTime(TimeUtil.calBetweenTime(beginTime, System.currentTimeMillis()))
					.setAppPluginVersion(pluginSet.getVersion()));
			PluginLogUtil.notifyLogReady();
			// The entrance runs before notifyAllStarted, and an exception from it fails the whole
			// boot.
			callMainEntrance(registry, pluginSet.getEntranceplugin());
			IPluginStateNotify stateNotify = registry.queryFeature(IPluginStateNotify.class);
			if (stateNotify != null) {
				stateNotify.notifyAllStarted();
			}
			// The automatic update check starts only after the listeners have been notified, and
			// only when the flag is on.
			if (PluginConfig.checkPluginUpdate) {
				PluginUtil.checkAndUpdatePlugins(Constants.PLUGIN_HOST_URL);
			}
		} catch (Exception e) {
			Log.e(TAG, "插件容器启动失败", e);
			PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.PLUGINCONTAINERERROR)
					.setErrorMessage(e.toString()).setDefinedExceptionMessage(PluginLog.STARTFAILED));
			PluginLogUtil.notifyLogReady();
			// Every failure path tears down the registry holder before throwing; the original
			// exception reaches only the log, not the PluginsBootException.
			FeatureRegistryHolder.destory();
			throw new PluginsBootException();
		}
	}

	/**
	 * 调用描述文件指定的主入口Feature的无参方法
	 */
	private void callMainEntrance(IFeatureRegistry registry, MainEntranceDescription entrance) throws Exception {
		if (entrance != null) {
			// The entrance is looked up by feature name, not by class. For example, an entrance of
			// feature "main" with method "run" calls main's public no-argument run(). A missing
			// feature throws IllegalStateException, and getMethod finds only public methods.
			Object feature = registry.queryFeature(entrance.getFeatureName());
			if (feature == null) {
				throw new IllegalStateException("主入口Feature不存在:" + entrance.getFeatureName());
			}
			feature.getClass().getMethod(entrance.getMethod()).invoke(feature);
		}
	}
}
