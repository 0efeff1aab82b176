/*
 * Mutable static switches read process-wide; a change affects only code that reads the value
 * afterwards.
 */
package com.mellario.plugin.api;

/**
 * 插件容器的运行配置
 */
public class PluginConfig {

	public static boolean checkDepsFeature = false;

	public static boolean checkPluginUpdate = false;

	public static boolean activityRebuild = false;

	/**
	 * Read by PluginContainer at boot and by PluginFacadeLoader before each APK is loaded.
	 */
	public static boolean verifySignature = false;

	public static String defaultFragment = null;

	public static int waitBootingTryNum = 0;

	public static int waitBootingRetryNum = 20;

	public static int waitStartTryTime = 0;

	public static int waitStartRetryTime = 20;
}
