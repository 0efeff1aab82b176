/*
 * Boot entry point; PluginContainer.start tears down the registry and throws PluginsBootException
 * on any failure.
 */
package com.mellario.plugin.api;

import com.mellario.plugin.api.exception.PluginsBootException;

public interface IPluginContainer {

	void start() throws PluginsBootException;
}
