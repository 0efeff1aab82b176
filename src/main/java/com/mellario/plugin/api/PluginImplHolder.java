/*
 * Concurrent map from plugin id to one implementation. setImpl replaces any earlier entry, and
 * ConcurrentHashMap rejects a null id or value with a NullPointerException.
 */
package com.mellario.plugin.api;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 按插件ID保存每个插件的实现
 */
public class PluginImplHolder<T> {

	private final ConcurrentMap<String, T> impls = new ConcurrentHashMap<String, T>();

	public T getImpl(String pluginId) {
		return impls.get(pluginId);
	}

	public void setImpl(String pluginId, T impl) {
		impls.put(pluginId, impl);
	}
}
