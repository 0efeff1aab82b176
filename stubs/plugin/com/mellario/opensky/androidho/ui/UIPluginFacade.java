/*
 * Stand-in for the shipped business plugin com.mellario.opensky.androidho.ui (version 5), whose
 * real code is not to be had. It registers the features the app hands its work to and keeps what
 * it was handed in EVENTS, so that a run or a test can see it. The build packs these classes into
 * assets/pluginApk/com.mellario.opensky.androidho.ui/5/1.apk and signs it.
 */
package com.mellario.opensky.androidho.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.mellario.appstore.baseapi.application.IAppstoreExitSupport;
import com.mellario.appstore.baseapi.application.IMainUIEntrance;
import com.mellario.appstore.baseapi.receiver.IPackageReceiver;
import com.mellario.appstore.baseapi.receiver.IStoreActionReceiver;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IFragmentInstancePool;
import com.mellario.plugin.api.IPluginFacade;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.biz.BizPluginUpdateListener;
import com.mellario.plugin.api.fragment.FGUtil;
import com.mellario.plugin.api.util.PluginUpdateStatusNotify;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UIPluginFacade implements IPluginFacade, IMainUIEntrance, IStoreActionReceiver, IPackageReceiver,
		IAppstoreExitSupport, BizPluginUpdateListener, PluginUpdateStatusNotify {

	/** What the app handed to this plugin, in order, e.g. "loadFrame:Entry_Main". */
	public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

	public static final String FRAME_EXTRA = "frame";

	@Override
	public void initPlugin(IFeatureRegistry registry) {
		registry.registerFeature(IMainUIEntrance.class, this);
		registry.registerFeature(IStoreActionReceiver.class, this);
		registry.registerFeature(IPackageReceiver.class, this);
		registry.registerFeature(IAppstoreExitSupport.class, this);
		registry.registerFeature(BizPluginUpdateListener.class, this);
		registry.registerFeature(PluginUpdateStatusNotify.class, this);
		FGUtil.registerFragment(FrameFragment.class, new IFragmentInstancePool.IFragmentFactory() {
			@Override
			public Fragment newFragment() {
				return new FrameFragment();
			}
		});
		EVENTS.add("init");
	}

	@Override
	public boolean checkBeforeEntry() {
		return true;
	}

	@Override
	public View getLogo(Context context) {
		return new TextView(context);
	}

	@Override
	public void loadFrame(String frameName, byte[] frameArray) {
		EVENTS.add("loadFrame:" + frameName);
		Intent intent = new Intent();
		intent.putExtra(FRAME_EXTRA, frameName);
		FGUtil.launchActivity(null, intent, FrameFragment.class.getCanonicalName());
	}

	@Override
	public void onReceive(Context context, Intent intent, boolean isShowIcon) {
		EVENTS.add("receive:" + intent.getAction() + ":" + isShowIcon);
	}

	@Override
	public void kill(Context context) {
		EVENTS.add("kill");
	}

	@Override
	public void onPluginUpdateStarted() {
		EVENTS.add("updateStarted");
	}

	@Override
	public void onPluginDownloadStarted(String pluginId, Integer version) {
		EVENTS.add("downloadStarted:" + pluginId + ":" + version);
	}

	@Override
	public void onPluginDownloadProcess(String pluginId, Integer version) {
	}

	@Override
	public void onPluginDownloadSucceed(String pluginId, Integer version) {
		EVENTS.add("downloadSucceed:" + pluginId + ":" + version);
	}

	@Override
	public void onPluginDownloadFailed(String pluginId, Integer version) {
		EVENTS.add("downloadFailed:" + pluginId + ":" + version);
	}

	@Override
	public void onPluginUpdateSucceed() {
		EVENTS.add("updateSucceed");
	}

	@Override
	public void onPluginStarted(List<PluginDescription> plugins) {
		for (PluginDescription plugin : plugins) {
			EVENTS.add("pluginStarted:" + plugin.getPluginId());
		}
	}
}
