/*
 * One-method callback interface whose onDownloadSucceed takes no arguments and returns nothing.
 */
package com.mellario.plugin.impl;

/**
 * 插件全部下载完成的回调
 */
public interface PluginDownloadListener {

	void onDownloadSucceed();
}
