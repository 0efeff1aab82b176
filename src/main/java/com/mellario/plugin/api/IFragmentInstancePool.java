/*
 * Name-to-factory registry; FragmentInstancePoolImpl asks the factory for a new fragment on every
 * getFragment call.
 */
package com.mellario.plugin.api;

import android.support.v4.app.Fragment;

/**
 * 按Fragment名称保存创建Fragment的工厂
 */
public interface IFragmentInstancePool {

	Fragment getFragment(String fragmentName);

	void addFragmentFactory(String fragmentName, IFragmentFactory factory);

	interface IFragmentFactory {

		Fragment newFragment();
	}
}
