/*
 * Support-library fragment that stores the activity class given to setSingleInstanceActivity; the
 * field is null until that setter is called.
 */
package com.mellario.plugin.api.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 绑定到一个SingleInstanceActivity的插件Fragment
 */
public class SingletonPluginFragment extends Fragment {

	private Class<Activity> singleInstanceActivity;

	public void setSingleInstanceActivity(Class<Activity> singleInstanceActivity) {
		this.singleInstanceActivity = singleInstanceActivity;
	}
}
