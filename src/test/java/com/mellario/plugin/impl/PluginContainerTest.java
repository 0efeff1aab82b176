/*
 * Checks the boot that happens when Robolectric starts the app. The shipped UI plugin must be at
 * STARTED for version 5, the main UI entrance must be registered, every plugin must be reported
 * started, and its APK must be under the app's files directory. The second test corrupts the
 * stored plugin description and restarts the app. The failure must reach the logs, yet the plugin
 * still ends up started and the description is back at version 1.
 */
package com.mellario.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mellario.appstore.AppTestSupport;
import com.mellario.appstore.baseapi.application.IMainUIEntrance;
import com.mellario.plugin.api.IPluginLocalInfoHandler;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginStatus;
import com.mellario.plugin.api.util.PluginUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The container's boot from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class PluginContainerTest {

	static final String UI_PLUGIN = "com.mellario.opensky.androidho.ui";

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
		// The repository path is laid out as repo/<plugin id>/<version>/1.apk.
		assertTrue(new File(AppTestSupport.app().getFilesDir(), "repo/" + UI_PLUGIN + "/5/1.apk").isFile());
		// This pins status 2 as the key just before boot_time in the logged JSON.
		assertTrue(pluginLogs().contains("\"status\":2,\"boot_time\""));
		assertTrue(pluginLogs().contains("\"plugin_version\":1"));
	}

	@Test
	public void brokenDescriptionFailsTheBootAndTheRetryCopiesTheShippedOneBack() throws IOException {
		AppTestSupport.awaitBootEnded();
		// Writes invalid JSON over the stored description before the restart reads it.
		try (FileOutputStream out = new FileOutputStream(new File(AppTestSupport.app().getFilesDir(), "repo/plugin.description"))) {
			out.write("{broken".getBytes("UTF-8"));
		}
		AppTestSupport.restartApp();

		assertTrue(pluginLogs().contains("容器启动失败"));
		assertEquals(PluginStatus.STARTED, PluginUtil.getPluginStatus(UI_PLUGIN));
		IPluginLocalInfoHandler local = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IPluginLocalInfoHandler.class);
		// Version 1 shows that the shipped description was copied back over the broken one.
		assertEquals(1, local.getLocalPluginsInfo().getVersion());
	}

	static String pluginLogs() {
		// Joins every message that Robolectric's ShadowLog holds for the "PluginLog" tag, one
		// message to a line.
		StringBuilder logs = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginLog")) {
			logs.append(item.msg).append('\n');
		}
		return logs.toString();
	}
}
