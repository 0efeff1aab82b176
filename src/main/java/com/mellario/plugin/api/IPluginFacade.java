/*
 * PluginFacadeLoader creates the entrance class through its no-argument constructor and casts the
 * result to this type.
 */
package com.mellario.plugin.api;

/**
 * 插件入口，描述文件的entrance指向它的实现类
 */
public interface IPluginFacade {

	void initPlugin(IFeatureRegistry featureRegistry);
}
