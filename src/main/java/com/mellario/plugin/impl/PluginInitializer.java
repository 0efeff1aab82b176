/*
 * Brings a described plugin to the STARTED state by first starting everything it depends on, then
 * loading its facade, verifying its declared feature dependencies, handing it a scoped feature
 * registry, building its resources, recording the status and notifying listeners. initPlugin
 * recurses depth-first through the dependency manager, and the status manager's STARTED check
 * keeps a plugin shared by several dependents from being started twice. The inner
 * PluginFeatureRegistry wraps the shared registry. When PluginConfig.checkDepsFeature is on, a
 * plugin may look up only features it declared as dependencies or platform-wide ones, while
 * registrations of undeclared features are logged but still accepted.
 */
package com.mellario.plugin.impl;

import android.util.Log;

import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IFragmentInstancePool;
import com.mellario.plugin.api.IPluginDependentManager;
import com.mellario.plugin.api.IPluginFacade;
import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.IPluginStatusManager;
import com.mellario.plugin.api.PluginConfig;
import com.mellario.plugin.api.bean.FeatureDescription;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.util.Constants;
import com.mellario.plugin.api.util.PluginStatus;
import com.mellario.plugin.api.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PluginInitializer
{

	private static final String TAG = PluginInitializer.class.getName();

	/**
	 * Shared registry that every plugin's scoped registry delegates to; it is also the source of
	 * the fragment pool and of the optional start-notification listener.
	 */
	private final IFeatureRegistry featureRegistry;

	/**
	 * Held as the concrete class because setPluginStatus, used to mark plugins STARTED, is called
	 * on it directly; the constructor's cast fails with ClassCastException for any other
	 * IPluginStatusManager implementation.
	 */
	private final PluginStatusManager pluginStatusManager;
	private IPluginDependentManager pluginDependentManager;


	/**
	 * Read only by PluginFeatureRegistry.getCommonFeatures without a null check, so it must be set
	 * before a started plugin, with dependency checking on, queries a feature outside its declared
	 * dependencies.
	 */
	private PluginSetDescription pluginSet;

	public PluginInitializer(IFeatureRegistry featureRegistry,
			IPluginStatusManager pluginStatusManage,
			IPluginDependentManager pluginDependentManager)
	{
		this.featureRegistry = featureRegistry;
		this.pluginStatusManager = (PluginStatusManager) pluginStatusManage;
		this.pluginDependentManager = pluginDependentManager;
	}

	public void setPluginSetDescription(PluginSetDescription pluginSet)
	{
		this.pluginSet = pluginSet;
	}

	/**
	 * Replaces the dependency resolver used by later initPlugin calls; plugins already started are
	 * not revisited.
	 */
	public void setPluginDepsMgr(IPluginDependentManager pluginDependentManager)
	{
		this.pluginDependentManager = pluginDependentManager;
	}

	/**
	 * Returns with only a log line when the plugin is already STARTED; otherwise each dependency
	 * is started first through a recursive call, so for A depending on B depending on C the order
	 * is C, B, A. If the facade cannot be loaded only an error is logged and the status stays
	 * unchanged, so a later call tries again; a missing dependency feature throws and likewise
	 * leaves the status unset.
	 */
	public void initPlugin(PluginDescription plugin)
	{

		if (!isPluginInitialized(plugin))
		{
			/**
			 * 得到依赖插件
			 */
			long beginTime2 = System.currentTimeMillis();
			PluginDescription[] dependentPlugins = pluginDependentManager
					.getDependentPlugins(plugin);
			long endTime2 = System.currentTimeMillis();
			long escapeTime2 = TimeUtil.calBetweenTime(beginTime2, endTime2);
			Log.d(TAG, plugin.getPluginId() + "的依赖解决的时间" + escapeTime2 + " ms");

			// A null or empty array means no dependencies, and the plugin is started directly.
			if ((dependentPlugins != null) && (dependentPlugins.length > 0))
			{
				for (PluginDescription p : dependentPlugins)
				{
					initPlugin(p);
				}
			}
			Log.i(TAG,
					String.format("正在初始化插件%s-%s", plugin.getPluginId(),
							plugin.getVersion()));
			// 计算插件加载classloader的时间
			long beginTime4 = System.currentTimeMillis();
			IPluginFacade pluginFacade = PluginFacadeLoader
					.getPluginFacade(plugin);
			long endTime4 = System.currentTimeMillis();
			long escapeTime4 = TimeUtil.calBetweenTime(beginTime4, endTime4);
			Log.d(TAG, plugin.getPluginId() + "载入classloader的时间" + escapeTime4
					+ " ms");

			if (pluginFacade != null)
			{

				/**
				 * 检查依赖的插件.
				 */
				long beginTime3 = System.currentTimeMillis();
				// Runs after the dependencies have started, since the features they registered are
				// what this check looks for.
				checkDepsFeatures(plugin);
				long endTime3 = System.currentTimeMillis();
				long escapeTime3 = TimeUtil.calBetweenTime(beginTime3, endTime3);
				Log.d(TAG, plugin.getPluginId() + "检查依赖的时间" + escapeTime3 + " ms");

				// Each plugin gets its own wrapper bound to its description, so declared
				// capabilities and dependencies are checked per plugin while all registrations
				// land in the shared registry.
				IFeatureRegistry registry = new PluginFeatureRegistry(plugin);
				pluginFacade.initPlugin(registry);

				// Resources are built only after the facade's initPlugin returns, and the STARTED
				// status and notification that follow are reached only if both succeed, so an
				// exception in either leaves the plugin not STARTED and it is retried on the next
				// call.
				long beginTime = System.currentTimeMillis();
				// 在插件初始化成功之后初始化相应的resource.
				PluginResource.createOrGetResource(plugin);
				long endTime = System.currentTimeMillis();
				long escapeTime = TimeUtil.calBetweenTime(beginTime, endTime);
				Log.d(TAG, plugin.getPluginId() + "的初始化Resource的时间"
						+ escapeTime + " ms");

				// 插件状态设置为初始化完成.
				pluginStatusManager
						.setPluginStatus(plugin.getPluginId(),
								plugin.getVersion(), PluginStatus.STARTED);
				// 通知插件启动完毕
				notifyPluginStarted(plugin);

			} else
			{
				Log.e(TAG, "pluginFacade 为空初始化插件失败.");
			}
		} else
		{
			Log.i(TAG, plugin.getPluginId() + "已经初始化,忽略");
		}
	}

	/**
	 * Throws RuntimeException on the first declared dependency feature that is neither registered
	 * in the shared registry nor available from the fragment pool; a plugin with no declared
	 * dependencies always passes.
	 */
	private void checkDepsFeatures(PluginDescription plugin)
	{
		// 1. check depends.
		FeatureDescription[] features = plugin.getDeptsFeature();
		if (features != null && features.length > 0)
		{
			for (FeatureDescription feature : features)
			{

				// 依赖的feature也可能是Fragment.
				if (featureRegistry.queryFeature(feature.getFeatureName()) == null
						&& !isFragment(feature.getFeatureName()))
				{
					throw new RuntimeException("插件 " + plugin + " 依赖的feature："
							+ feature.getFeatureName() + " 为空，请检查！");
				}
			}
		}
	}

	/**
	 * Looks the name up in the fragment pool, which is dereferenced here and so must be registered
	 * in the shared registry under IFragmentInstancePool; a non-null fragment counts as a
	 * satisfied dependency.
	 */
	private boolean isFragment(String fragmentName)
	{
		IFragmentInstancePool fragmentPool = featureRegistry
				.queryFeature(IFragmentInstancePool.class);

		return fragmentPool.getFragment(fragmentName) != null;
	}

	/**
	 * True only for STARTED; NOTSTARTED, NOTDEFINED or null all count as not initialized. The
	 * status is read for the current version the status manager recorded for this id, not for
	 * plugin.getVersion().
	 */
	private boolean isPluginInitialized(PluginDescription plugin)
	{
		return (pluginStatusManager.getPluginStatus(plugin.getPluginId()) != null && pluginStatusManager
				.getPluginStatus(plugin.getPluginId()).equals(PluginStatus.STARTED));
	}

	/**
	 * The listener is optional; without an IPluginStateNotify in the shared registry only a log
	 * line is written.
	 */
	private void notifyPluginStarted(PluginDescription plugin)
	{
		IPluginStateNotify pluginStateNotify = featureRegistry
				.queryFeature(IPluginStateNotify.class);
		if (pluginStateNotify != null)
		{
			Log.i(TAG,
					String.format("插件加载完毕%s-%s", plugin.getPluginId(),
							plugin.getVersion()));
			pluginStateNotify.notifyStarted(plugin);
		} else
		{
			Log.i(TAG, "没有对应的插件启动成功实现，忽略！");
		}
	}

	/**
	 * Per-plugin view of the shared registry handed to the facade's initPlugin; the Class
	 * overloads delegate to the String ones using the canonical class name, so both forms share
	 * one key.
	 */
	private class PluginFeatureRegistry implements IFeatureRegistry
	{

		private final PluginDescription plugin;

		public PluginFeatureRegistry(PluginDescription plugin)
		{
			this.plugin = plugin;
		}

		/**
		 * The capability, dependency and common-feature lists all become empty lists when absent,
		 * so containFeature never receives null.
		 */
		private List<FeatureDescription> getProvidedFeatures()
		{
			return (plugin.getCapability() != null) ? Arrays.asList(plugin
					.getCapability()) : new ArrayList<FeatureDescription>();
		}

		private List<FeatureDescription> getDepsFeatures()
		{
			return (plugin.getDeptsFeature() != null) ? Arrays.asList(plugin
					.getDeptsFeature()) : new ArrayList<FeatureDescription>();
		}

		private List<FeatureDescription> getCommonFeatures()
		{
			return (pluginSet.getCommonFeatures() != null) ? Arrays
					.asList(pluginSet.getCommonFeatures())
					: new ArrayList<FeatureDescription>();
		}

		@Override
		public void registerFeature(String featureName, Object feature)
		{
			// The check only logs: a feature missing from the plugin's declared capabilities is
			// still registered below.
			if (PluginConfig.checkDepsFeature)
			{
				boolean isDefinedFeature = containFeature(getProvidedFeatures(), featureName);
				if (isDefinedFeature)
				{
					Log.i(TAG, "注册Feature：" + featureName);
				} else
				{
					Log.e(TAG,
							String.format("该Feature:%s 没有在描述文件里体现，请检查！",
									featureName));
				}
			}
			featureRegistry.registerFeature(featureName, feature);
		}

		@Override
		public void registerFeature(Class<?> clz, Object feature)
		{
			registerFeature(clz.getCanonicalName(), feature);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <F> F queryFeature(String featureName)
		{

			Object o = null;
			// Unlike registration, an undeclared lookup throws when checking is on; with checking
			// off every name goes straight to the shared registry.
			if (PluginConfig.checkDepsFeature)
			{
				// Allowed are declared dependencies, platform common features, names containing
				// com.mellario.plugin, and androidContext. Anything else throws.
				if (containFeature(getDepsFeatures(), featureName)
						|| isPlatfromCommonFeature(getCommonFeatures(), featureName))
				{
					Log.i(TAG, "获取依赖的Feature：" + featureName);
					o = featureRegistry.queryFeature(featureName);
				} else
				{
					throw new RuntimeException(String.format(
							"试图获取不属于该插件的feature:%s，请检查依赖", featureName));
				}
			} else
			{
				o = featureRegistry.queryFeature(featureName);
			}
			// Unchecked cast to the caller's type; a mismatch surfaces as ClassCastException at
			// the call site, not here.
			return (F) o;
		}

		@Override
		public <F> F queryFeature(Class<?> clz)
		{
			return queryFeature(clz.getCanonicalName());

		}

		/**
		 * Does nothing, so the shared registry is left intact when one plugin's view is destroyed.
		 */
		@Override
		public void destory()
		{
		}

		// ===================================私有方法===================================

		private boolean isPlatfromCommonFeature(
				List<FeatureDescription> commonFeatureList, String featureName)
		{
			boolean isCommonFeature = containFeature(commonFeatureList, featureName);
			// Uses contains rather than startsWith, so the platform prefix matches anywhere in the
			// name.
			boolean isSDKFeature = featureName.contains(Constants.PREFIX_PLUGIN_PLATFORM);
			boolean isContextFeature = featureName.equals(Constants.CONTEXT);
			return isCommonFeature || isSDKFeature || isContextFeature;
		}

		/**
		 * Linear scan using exact, case-sensitive name equality that stops at the first match.
		 */
		private boolean containFeature(List<FeatureDescription> featureList,
				String featureName)
		{
			boolean exsit = false;
			for (FeatureDescription f : featureList)
			{
				if (f.getFeatureName().equals(featureName))
				{
					exsit = true;
					break;
				}
			}
			return exsit;
		}
	}
}
