package com.mellario.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mellario.appstore.AppTestSupport;
import com.mellario.appstore.baseapi.application.IMainUIEntrance;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginStatus;
import com.mellario.plugin.api.util.PluginUtil;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginContainerTest {

	private static final String UI_PLUGIN = "com.mellario.opensky.androidho.ui";

	@After
	public void tearDown() {
		AppTestSupport.awaitBootEnded();
	}

	@Test
	public void appStartBootsTheShippedPlugin() {
		AppTestSupport.awaitBootEnded();
		assertTrue(PluginUtil.PluginsBooted);
		assertEquals(PluginStatus.STARTED, PluginUtil.getPluginStatus(UI_PLUGIN, 5));
		assertNotNull(FeatureRegistryHolder.getFeatureRegisry().queryFeature(IMainUIEntrance.class));
		PluginStateNotifySupport notify = FeatureRegistryHolder.getFeatureRegisry().queryFeature(PluginStateNotifySupport.class);
		assertTrue(notify.isAllPluginsStarted());
		assertTrue(new File(AppTestSupport.app().getFilesDir(), "repo/" + UI_PLUGIN + "/5/1.apk").isFile());
	}
}
