/*
 * Immutable pair of a class key and the object to register under it; PluginContainer registers
 * each pair by getFeatureClass before loading plugins.
 */
package com.mellario.plugin.api;

/**
 * 由应用外壳提供给所有插件的公共Feature，容器按其类注册
 */
public class CommonFeature {

	private final Class<?> featureClass;

	private final Object feature;

	public CommonFeature(Class<?> featureClass, Object feature) {
		this.featureClass = featureClass;
		this.feature = feature;
	}

	public Class<?> getFeatureClass() {
		return featureClass;
	}

	public Object getFeature() {
		return feature;
	}
}
