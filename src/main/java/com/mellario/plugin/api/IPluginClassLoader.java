/*
 * Exposes a plugin's class loader; PluginFacadeLoader stores one per plugin id in HOLDER.
 */
package com.mellario.plugin.api;

public interface IPluginClassLoader {

	PluginImplHolder<IPluginClassLoader> HOLDER = new PluginImplHolder<IPluginClassLoader>();

	ClassLoader getSelf();
}
