/*
 * Maps fragment names to factories and builds a new fragment on every request; registering a name
 * again replaces its factory.
 */
package com.mellario.plugin.impl;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellario.plugin.api.IFragmentInstancePool;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 按Fragment名称保存工厂，每次取Fragment都由工厂新建一个
 */
public class FragmentInstancePoolImpl implements IFragmentInstancePool {

	private static final String TAG = FragmentInstancePoolImpl.class.getName();

	private final ConcurrentMap<String, IFragmentFactory> factories = new ConcurrentHashMap<String, IFragmentFactory>();

	@Override
	public Fragment getFragment(String fragmentName) {
		IFragmentFactory factory = factories.get(fragmentName);
		// An unknown name is logged as a warning and yields null, so callers must handle a null
		// fragment.
		if (factory == null) {
			Log.w(TAG, "没有注册Fragment " + fragmentName);
			return null;
		}
		return factory.newFragment();
	}

	@Override
	public void addFragmentFactory(String fragmentName, IFragmentFactory factory) {
		factories.put(fragmentName, factory);
	}
}
