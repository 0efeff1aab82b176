/*
 * Assigns host activity classes to fragments: by fragment class, by class with an explicit
 * ActivityType, or by instance. It also looks the assigned class up by fragment name.
 */
package com.mellario.plugin.api;

import com.mellario.plugin.api.fragment.SingletonPluginFragment;
import com.mellario.plugin.api.fragment.annotation.ActivityType;

/**
 * 为Fragment分配承载它的Activity
 */
public interface IActivityAssigner {

	@Deprecated
	void assignAcitivity(SingletonPluginFragment fragment);

	void assignAcitivity(Class<?> fragmentClz);

	void assignAcitivity(ActivityType type, Class<?> fragmentClz);

	Class<?> getAssociatedAcitivity(String fragmentName);
}
