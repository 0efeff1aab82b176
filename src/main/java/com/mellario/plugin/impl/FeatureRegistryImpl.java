/*
 * Keeps shared features in a map by name. Class-based calls key by canonical class name, so class
 * and string lookups reach the same entry.
 */
package com.mellario.plugin.impl;

import android.util.Log;

import com.mellario.plugin.api.IFeatureRegistry;

import java.util.HashMap;

/**
 * 负责管理公开的Feature引用
 */
public class FeatureRegistryImpl implements IFeatureRegistry {

	private static final String TAG = "FeatureRegistryImpl";
	
	private final HashMap<String, Object> featureMap = new HashMap<String, Object>();

	public FeatureRegistryImpl() {
		this.registerFeature(IFeatureRegistry.class.getCanonicalName(), this);
	}
	
	@Override
	public void registerFeature(String featureName, Object feature) {
		Object holder = this.featureMap.get(featureName);
		// Duplicates are found through get, so a name first registered with a null value can be
		// registered again.
		if (holder != null) {
			Log.e(TAG, "重复的feature名称，请检查");
			throw new RuntimeException("重复的feature名称,请检查");
		}
		this.featureMap.put(featureName, feature);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <F> F queryFeature(String featureName) {
		// Unknown names return null. The cast is unchecked, so a wrong type fails at the caller's
		// assignment.
		Object val = this.featureMap.get(featureName);
		return (F) val;
		
	}

	@Override
	public <F> F queryFeature(Class<?> clz) {
		return this.queryFeature(clz.getCanonicalName());
	}

	@Override
	public void registerFeature(Class<?> featureClz, Object feature) {
		this.registerFeature(featureClz.getCanonicalName(), feature);
	}

	@Override
	public void destory() {
		this.featureMap.clear();
	}

}
