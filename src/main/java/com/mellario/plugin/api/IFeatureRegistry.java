/*
 * Registry keyed by name or by class; PluginContainer puts the context under a name and the
 * framework services under classes.
 */
package com.mellario.plugin.api;

/**
 * 功能注册表：按名称或类注册、查询Feature
 */
public interface IFeatureRegistry {

	void registerFeature(String featureName, Object feature);

	void registerFeature(Class<?> featureClz, Object feature);

	<F> F queryFeature(String featureName);

	<F> F queryFeature(Class<?> featureClz);

	void destory();
}
