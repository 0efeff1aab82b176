/*
 * Base Application that keeps the last-constructed instance in a static field. When a subclass
 * calls startPlugins, it prepares the plugin repository directory, runs the subclass hooks and
 * starts a PluginContainer.
 */
package com.mellario.plugin.impl;

import android.app.Application;

import com.mellario.plugin.api.CommonFeature;
import com.mellario.plugin.api.IPluginContainer;
import com.mellario.plugin.api.exception.PluginsBootException;
import com.mellario.plugin.api.util.Constants;

import java.io.File;

public abstract class PluginApplication extends Application {
	
	protected IPluginContainer container;
	private static PluginApplication instance;
	
	public static PluginApplication getInstance() {
		// Fails until the framework has constructed the Application.
		if (instance == null) {
			throw new IllegalStateException("Application 尚未创建");
		}
		return instance;
	}
	
	public PluginApplication() {
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	/**
	 * Order matters: the repository directory exists before assets are copied, and the container
	 * is built only after the copy and the config reset.
	 */
	protected void startPlugins() throws PluginsBootException {

        String pluginRepoPath = getFilesDir().getAbsoluteFile() + File.separator + Constants.REPO_DIR;
        File pluginRepoFile = new File(pluginRepoPath);
		if(!pluginRepoFile.exists()){
            pluginRepoFile.mkdir();
        }

		copyPluginsFromAssets();
        resetPluginsConfig();
        container = new PluginContainer(buildCommonFeatures());
		container.start();
	}
	
	protected void resetPluginsConfig() {
		
	}
	
	protected abstract void copyPluginsFromAssets();
	protected abstract CommonFeature[] buildCommonFeatures();
	
	
}
