/*
 * Locates a plugin's APK in the repository, optionally verifies its signature, opens it with a
 * DexClassLoader and instantiates the entrance class as an IPluginFacade.
 */
package com.mellario.plugin.impl;

import android.text.TextUtils;
import android.util.Log;

import com.mellario.plugin.api.IPluginClassLoader;
import com.mellario.plugin.api.IPluginFacade;
import com.mellario.plugin.api.PluginConfig;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.util.PluginUtil;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * 从插件仓库里的APK加载插件入口类
 */
public class PluginFacadeLoader {

	private static final String TAG = PluginFacadeLoader.class.getName();

	/**
	 * repo/<pluginId>/<version>/ 下的 1.apk，或有md5时的 <md5>.apk
	 */
	static File getPluginApk(PluginDescription plugin) {
		// Example: plugin "p" at version 3 with no md5 maps to <repo>/p/3/1.apk; when an md5 is
		// set, the file name is that md5 plus ".apk".
		String name = TextUtils.isEmpty(plugin.getMd5()) ? "1.apk" : plugin.getMd5() + ".apk";
		return new File(PluginUtil.getPluginRepoPath() + File.separator + plugin.getPluginId()
				+ File.separator + plugin.getVersion(), name);
	}

	public static IPluginFacade getPluginFacade(PluginDescription plugin) {
		File apk = getPluginApk(plugin);
		if (!apk.exists()) {
			Log.e(TAG, "插件文件不存在:" + apk.getAbsolutePath());
			return null;
		}
		if (PluginConfig.verifySignature) {
			SignatureUtil.verifySignature(apk.getAbsolutePath());
		}
		// The parent is this class's own loader, so plugin code resolves the shared API classes
		// from the host; no native library path is given.
		final ClassLoader loader = new DexClassLoader(apk.getAbsolutePath(), PluginUtil.getDexoutPath(), null,
				PluginFacadeLoader.class.getClassLoader());
		// Stored before instantiation, so the loader stays registered even if loading the entrance
		// class fails.
		IPluginClassLoader.HOLDER.setImpl(plugin.getPluginId(), new IPluginClassLoader() {
			@Override
			public ClassLoader getSelf() {
				return loader;
			}
		});
		try {
			// Needs an accessible no-argument constructor; any failure here becomes a
			// RuntimeException that carries the cause.
			return (IPluginFacade) loader.loadClass(plugin.getEntrance()).newInstance();
		} catch (Exception e) {
			throw new RuntimeException("加载插件入口" + plugin.getEntrance() + "失败. " + e, e);
		}
	}
}
