/*
 * Hosts a plugin fragment inside an ordinary FragmentActivity. onCreate first makes sure the
 * plugin container has started, waiting or ending the process when it cannot. It then takes the
 * fragment name from the intent or the configured default, points this activity's class loader,
 * assets, resources and theme at the plugin owning that fragment, fetches the fragment from the
 * instance pool and makes it the whole content view. The activity pushes itself onto ActivityStack
 * while being created and removes itself on finish or destroy, and results, the options menu, back
 * presses and touch events go to the fragment when it implements the matching listener interface.
 */
package com.mellario.plugin.api.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;

import com.mellario.plugin.api.IBackPressedListener;
import com.mellario.plugin.api.IDispatchTouchEventListener;
import com.mellario.plugin.api.IFragmentInstancePool;
import com.mellario.plugin.api.IOnActivityResult;
import com.mellario.plugin.api.IOnTouchEventListener;
import com.mellario.plugin.api.IOptionsMenuListener;
import com.mellario.plugin.api.IPluginClassLoader;
import com.mellario.plugin.api.IPluginResource;
import com.mellario.plugin.api.PluginConfig;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.fragment.FGUtil;
import com.mellario.plugin.api.theme.IDynamicTheme;
import com.mellario.plugin.api.util.Constants;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginUtil;

/**
 * 承载插件Fragment的Activity
 * 
 */
public class ShardActivity extends FragmentActivity {

	private static final String TAG = ShardActivity.class.getName();

	private IPluginClassLoader classLoader;
	private Resources resources;
	private Resources.Theme theme;
	private AssetManager assetManager;
	private IPluginResource overrideResource;

	private Fragment fragment;

	public IPluginResource getOverrideResources() {
		return overrideResource;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		PluginStateNotifySupport pluginState = FeatureRegistryHolder
				.getFeatureRegisry().queryFeature(PluginStateNotifySupport.class);

		IFragmentInstancePool fragmentPool = null;

		// When plugins aren't all started, the app's launcher activity is opened instead and this
		// one closes; super.onCreate is still called because Android throws if onCreate returns
		// without it, and every other exit path below does the same.
		if (!pluginState.isAllPluginsStarted()) {
			// 插件未全部启动，重新打开应用的入口activity
			super.onCreate(savedInstanceState);
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					this.getPackageName());
			startActivity(intent);
			finish();
		} else {

			Intent intent = getIntent();
			String fragmentName = intent.getStringExtra(Constants.FRAGMENT_NAME_KEY);

			if (null == fragmentName || "".equals(fragmentName)) {
				Log.e(TAG, "FragmentName为空,使用默认的Fragment");

				fragmentName = PluginConfig.defaultFragment;
				// With neither an intent name nor a configured default there is no fragment to
				// show, so all tracked activities are finished and the process is ended.
				if (null == fragmentName || "".equals(fragmentName)) {

					// 错误需要退出主进程
					super.onCreate(null);
					finish();
					ActivityStack.getActivityStack().finishAll();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					return;
				}
			} else {
				Log.i(TAG, "FragmentName为" + fragmentName);
			}

			// 取得fragmentPool，取不到时等待插件容器启动后再取
			fragmentPool = FeatureRegistryHolder.getFeatureRegisry()
					.queryFeature(IFragmentInstancePool.class);
			if (fragmentPool == null) {
				if (!waitAndLaunchFragment()) {
					// 如果启动插件容器拒绝了本activity的启动，就退出自己。
					Log.i(TAG, "退出当前的Activity。Fragment=" + fragmentName);
					return;
				} else {
					fragmentPool = FeatureRegistryHolder.getFeatureRegisry()
							.queryFeature(IFragmentInstancePool.class);
					Log.i(TAG, "再次取到fragmentpool");
					if (fragmentPool == null) {
						Log.i(TAG, "fragmentPool仍然为空，退出");
						// 错误需要退出主进程
						super.onCreate(null);
						finish();
						ActivityStack.getActivityStack().finishAll();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
						return;
					}
				}
			}
			// 获取FragmentName对应的ClassLoader
			setRuntimeClassLoader(fragmentName);
			// 从fragmentPool获取Fragment实例
			fragment = fragmentPool.getFragment(fragmentName);
			// 设置activity主题
			setDynamicTheme();
			// 设置当前的activity
			setCurrentActivity();

			// By this point the class loader, resources and theme already point at the plugin, so
			// super.onCreate uses them. With activityRebuild off, a system recreate is not
			// honoured: the saved bundle is kept out of super.onCreate, copied into the intent
			// extras, and a new instance is launched with it while this one finishes.
			if (PluginConfig.activityRebuild) {
				super.onCreate(savedInstanceState);
			} else {
				if (null != savedInstanceState) {
					Log.i(TAG, "系统试图重建Acitivity.Fragment为" + fragment);
					// 重建时重新启动Activity
					super.onCreate(null);
					intent.putExtras(savedInstanceState);
					FGUtil.launchActivity(this, intent,
							fragmentName);
					finish();
				} else {
					super.onCreate(null);
				}
			}
			// 设置确切的ContentView
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Replacing android.R.id.content makes the fragment's view the whole screen content,
			// so no setContentView call is needed.
			ft.replace(android.R.id.content, fragment);
			ft.commit();
		}

	}

	/**
	 * 等待插件容器启动完成，等待次数用尽则退出进程。
	 * 
	 * @return 本activity是否继续进行。false代表系统出错，需要退出
	 */
	private boolean waitAndLaunchFragment() {

		boolean result = false;
		PluginStateNotifySupport pluginState = FeatureRegistryHolder
				.getFeatureRegisry().queryFeature(PluginStateNotifySupport.class);

		if (!pluginState.isAllPluginsStarted()) {

			Log.i(TAG, "当前插件启动状态为:" + PluginUtil.PluginsBooted + ". 正在启动状态为" + PluginUtil.PluginsBooting);

			// Polls until the container is started: while boot is in progress or done it retries
			// every 100 ms up to waitBootingRetryNum times, otherwise every 500 ms up to
			// waitStartRetryTime times. The counters are static fields of PluginConfig and are not
			// reset here, so with a limit of 5 a first call that used 3 tries leaves a later call
			// only 2. When they are used up the process is ended, so false is only returned after
			// the exit calls.
			while (true) {

				PluginUtil.exceptionBoot = true;

				if (PluginUtil.PluginsBooted || PluginUtil.PluginsBooting) {
					if (PluginConfig.waitBootingTryNum < PluginConfig.waitBootingRetryNum) {
						if (!pluginState.isAllPluginsStarted()) {
							Log.i(TAG, "插件容器没有启动，继续等待");
							PluginConfig.waitBootingTryNum++;
							SystemClock.sleep(100);
							continue;
						} else {
							Log.i(TAG, "插件容器启动成功，继续");
							result = true;
							// 插件容器已启动
							break;
						}
					} else {
						// 错误需要退出主进程
						super.onCreate(null);
						finish();
						ActivityStack.getActivityStack().finishAll();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
						return result;
					}
				} else {
					if (PluginConfig.waitStartTryTime < PluginConfig.waitStartRetryTime) {
						PluginConfig.waitStartTryTime++;
						SystemClock.sleep(500);
						continue;
					} else {
						// 错误需要退出主进程
						super.onCreate(null);
						finish();
						ActivityStack.getActivityStack().finishAll();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
						return result;
					}
				}
			}
		} else {
			// 插件已全部启动
			result = true;
		}

		return result;

	}

	/**
	 * 设置资源的引用
	 */
	public void setOverrideResources(IPluginResource myres) {

		if (null == myres) {
			resources = null;
			assetManager = null;
			theme = null;
		} else {
			resources = myres.getResources();
			assetManager = myres.getAssets();
			// The new theme is built from the plugin's resources and copied from whatever getTheme
			// currently returns, so its attributes carry over but resolve against the plugin's
			// resources; null clears all three overrides so the getters fall back to the host's
			// values.
			Resources.Theme copy = myres.getResources().newTheme();
			copy.setTo(getTheme());
			theme = copy;
		}

	}

	/**
	 * 将ActivityResult转交给加载的Fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (fragment instanceof IOnActivityResult) {
			((IOnActivityResult) fragment).onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each of these getters returns the plugin override when one has been set, and the host's own
	 * value otherwise.
	 */
	@Override
	public ClassLoader getClassLoader() {

		if (null == classLoader)
			return super.getClassLoader();
		return classLoader.getSelf();

	}

	@Override
	public AssetManager getAssets() {
		if (null == assetManager) {
			return super.getAssets();
		}
		return assetManager;
	}

	@Override
	public Resources getResources() {

		if (null == resources) {
			return super.getResources();
		}
		return resources;
	}

	@Override
	public Resources.Theme getTheme() {

		if (null == theme) {
			return super.getTheme();
		}
		return theme;
	}

	/**
	 * 通过FeatureName得到对应的插件信息，设定类加载器和资源加载器
	 */
	private boolean setRuntimeClassLoader(String fragmentName) {
		boolean result = false;

		if (waitAndLaunchFragment()) {
			// The fragment name is looked up as a feature name; a plugin with no entry, or with no
			// registered resource implementation, is treated as fatal and throws.
			PluginDescription plugin = PluginUtil.getPluginByFeatureName(fragmentName);
			if (plugin == null) {
				throw new RuntimeException(String.format(
						"ShardActivity里setRuntimeClassLoader获取不到feature:%s对应的插件信息", fragmentName));
			}
			// If getImpl returns null here, classLoader stays null and getClassLoader falls back
			// to the host's loader.
			classLoader = IPluginClassLoader.HOLDER.getImpl(plugin.getPluginId());
			IPluginResource pluginResources = IPluginResource.HOLDER.getImpl(plugin.getPluginId());
			if (pluginResources == null) {
				throw new RuntimeException("Fragment[" + this.getClass().getCanonicalName()
						+ "]找不到对应的pluginResource");
			}

			setOverrideResources(pluginResources);
			Log.d(TAG, "Fragment[" + fragmentName + "] 对应的PluginResource为"
					+ pluginResources);
			result = true;
		}
		return result;
	}

	/**
	 * 设置主题
	 */
	private void setDynamicTheme() {
		// A light, title-less base style is forced onto the current theme first, and a fragment
		// implementing IDynamicTheme may then change it further.
		getTheme().applyStyle(android.R.style.Theme_Light_NoTitleBar, true);
		if (fragment instanceof IDynamicTheme) {
			((IDynamicTheme) fragment).setTheme(this);
		}
	}

	/**
	 * 将当前的Activity压栈
	 */
	private void setCurrentActivity() {
		ActivityStack.getActivityStack().push(this);
	}

	/**
	 * 菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (fragment instanceof IOptionsMenuListener) {
			return ((IOptionsMenuListener) fragment).onCreateOptionsMenu(menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {

		// A fragment that handles the back key replaces the default behaviour completely, so the
		// activity only closes if the fragment closes it.
		if (fragment instanceof IBackPressedListener) {
			((IBackPressedListener) fragment).onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (fragment instanceof IOnTouchEventListener) {
			return ((IOnTouchEventListener) fragment).onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 派遣事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (fragment instanceof IDispatchTouchEventListener) {
			// The fragment acts as a filter: returning true passes the event on to normal
			// dispatch, returning false swallows it and reports it as not handled.
			return ((IDispatchTouchEventListener) fragment).dispatchTouchEvent(ev) ? super
					.dispatchTouchEvent(ev) : false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 从activity堆栈中移除并结束
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// ActivityStack.finish removes this activity from the stack, covering activities destroyed
		// without a finish call.
		ActivityStack.getActivityStack().finish(this);
	}

	/**
	 * 从activity堆栈中移除
	 */
	@Override
	public void finish() {
		// Removing before super.finish keeps ActivityStack from still listing an activity that is
		// already closing.
		ActivityStack.getActivityStack().remove(this);
		super.finish();
	}

	@Override
	public String toString() {
		if (fragment != null) {
			return "ShardActivity [ fragment=" + fragment.getClass().getName() + "]";
		} else {
			return super.toString();
		}
	}

	public Fragment getFragment() {
		return fragment;
	}

}
