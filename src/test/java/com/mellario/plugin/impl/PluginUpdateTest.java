/*
 * Tests how the app updates its plugins from the local plugin server: each test writes a plugin
 * description and APKs into the server root with serve and write, starts an update check, then
 * waits on the events the UI plugin records in UIPluginFacade.EVENTS and on log lines. setUp must
 * put signed.apk in place before any description points at it. Local state carries over within a
 * test, so a later update in the same test waits for a higher event count and expects a higher
 * local version.
 */
package com.mellario.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellario.appstore.AppTestSupport;
import com.mellario.opensky.androidho.ui.UIPluginFacade;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IPluginFacade;
import com.mellario.plugin.api.IPluginLocalInfoHandler;
import com.mellario.plugin.api.IPluginUpdateManager;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginStatus;
import com.mellario.plugin.api.util.PluginUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Plugin update from the plugin server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PluginUpdateTest {

	/**
	 * The UI plugin's id, used both as its folder under the plugin repo and as its pluginid in
	 * served descriptions.
	 */
	private static final String UI = PluginContainerTest.UI_PLUGIN;

	/**
	 * Counts runs of ExtraFacade.initPlugin; it is reset to zero in setUp, so a value of 2 means
	 * the extra plugin was started twice within one test.
	 */
	static int started;

	/**
	 * Entrance class that served descriptions name for the 'extra' plugin, even though that
	 * plugin's APK is a copy of the UI plugin's APK.
	 */
	public static class ExtraFacade implements IPluginFacade {
		@Override
		public void initPlugin(IFeatureRegistry registry) {
			started++;
		}
	}

	@Before
	public void setUp() throws IOException {
		AppTestSupport.awaitBootEnded();
		started = 0;
		// Serves the UI plugin's version 5 APK as signed.apk, so any plugin URL naming it gets a
		// signed APK; Files.copy without REPLACE_EXISTING throws if signed.apk is already in the
		// server root.
		Files.copy(new File(PluginUtil.getPluginRepoPath(), UI + "/5/1.apk").toPath(),
				new File(AppTestSupport.serverRoot(), "signed.apk").toPath());
	}

	@After
	public void tearDown() {
		// Waits for boot to end again, so that a restart triggered by the test has settled before
		// the next test runs.
		AppTestSupport.awaitBootEnded();
	}

	@Test
	public void newPluginStartsAtOnceAndUpgradeAtNextBoot() throws IOException {
		// UI stays at version 5, while 'extra' is new at version 1, so only 'extra' has to be
		// downloaded.
		serve("plugin.description", 2, 5, "signed.apk");
		PluginUtil.checkAndUpdatePlugins(AppTestSupport.server().url("plugin.description"));
		awaitEvent("updateSucceed", 1);
		assertTrue(new File(PluginUtil.getPluginRepoPath(), "extra/1/1.apk").isFile());
		assertEquals(2, localVersion());
		// The new plugin is started during the update itself, with no restart.
		assertEquals(1, started);
		assertEquals(PluginStatus.STARTED, PluginUtil.getPluginStatus("extra"));
		assertTrue(UIPluginFacade.EVENTS.containsAll(java.util.Arrays.asList("updateStarted",
				"downloadStarted:extra:1", "downloadSucceed:extra:1", "pluginStarted:extra")));

		// The host description is the one checked after a restart; it raises the UI plugin to 6
		// while version 5 is still running.
		serve(AppTestSupport.HOST_DESCRIPTION, 3, 6, "signed.apk");
		AppTestSupport.restartApp();
		// Version 6 only reaches READYSTARTED, while the running UI plugin stays STARTED; only
		// after the second restart is version 6 itself STARTED.
		AppTestSupport.await(() -> PluginUtil.getPluginStatus(UI, 6) == PluginStatus.READYSTARTED);
		awaitEvent("updateSucceed", 2);
		assertEquals(3, localVersion());
		assertEquals(PluginStatus.STARTED, PluginUtil.getPluginStatus(UI));
		// The restart started 'extra' again, so the count goes from 1 to 2.
		assertEquals(2, started);

		AppTestSupport.restartApp();
		assertEquals(PluginStatus.STARTED, PluginUtil.getPluginStatus(UI, 6));
	}

	@Test
	public void notNewerBrokenOrFailedUpdatesChangeNothingAndTheNextUpdateStillRuns() throws IOException {
		IPluginUpdateManager updates = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IPluginUpdateManager.class);
		updates.setDescriptionFileUrl(AppTestSupport.server().url("plugin.description"));
		serve("plugin.description", 1, 6, "signed.apk");
		updates.checkAndUpdatePluginVersion();
		write("plugin.description", "{broken");
		updates.checkAndUpdatePluginVersion();
		// The log text checked here is what the update manager writes for a description it cannot
		// parse.
		assertTrue(PluginContainerTest.pluginLogs().contains("获取插件描述文件错误"));
		assertFalse(UIPluginFacade.EVENTS.contains("updateStarted"));

		// missing.apk is absent from the server root, so the server answers 404 and the download
		// of 'extra' fails.
		serve("plugin.description", 2, 5, "missing.apk");
		updates.checkAndUpdatePluginVersion();
		awaitEvent("downloadFailed:extra:1", 1);
		// Waiting for this log line means the failure has been fully handled before checking that
		// the local version stayed 1.
		AppTestSupport.await(() -> ShadowLog.getLogsForTag(PluginUpdateManagerImpl.class.getName()).stream()
				.anyMatch(l -> l.msg.contains("放弃本次更新")));
		assertEquals(1, localVersion());
		assertFalse(UIPluginFacade.EVENTS.contains("updateSucceed"));

		// The same description version 2 is tried again and now succeeds, so the failed attempt
		// was not recorded as done.
		serve("plugin.description", 2, 5, "signed.apk");
		updates.checkAndUpdatePluginVersion();
		awaitEvent("updateSucceed", 1);
		assertEquals(2, localVersion());
	}

	/**
	 * Writes a lenient JSON description with two plugins. Example: serve("plugin.description", 2,
	 * 5, "signed.apk") gives version 2, the UI plugin at signed.apk version 5 with FrameFragment
	 * as a version 1 capability, and 'extra' version 1 at signed.apk. url("") ends in a slash, so
	 * file names are appended directly.
	 */
	private static void serve(String description, int version, int uiVersion, String extraApk) throws IOException {
		String url = AppTestSupport.server().url("");
		write(description, "{version:" + version + ",plugins:["
				+ "{pluginid:'" + UI + "',url:'" + url + "signed.apk',version:" + uiVersion
				+ ",entrance:'" + UIPluginFacade.class.getName() + "',capability:[{featurename:'"
				+ com.mellario.opensky.androidho.ui.FrameFragment.class.getName() + "',version:1}]},"
				+ "{pluginid:'extra',url:'" + url + extraApk + "',version:1,entrance:'"
				+ ExtraFacade.class.getName() + "'}]}");
	}

	private static void write(String name, String text) throws IOException {
		// Files.write truncates an existing file, so each call replaces the whole description.
		Files.write(new File(AppTestSupport.serverRoot(), name).toPath(), text.getBytes("UTF-8"));
	}

	private static int localVersion() {
		IPluginLocalInfoHandler local = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IPluginLocalInfoHandler.class);
		// The top-level version of the locally stored plugin description, not any single plugin's
		// version.
		return local.getLocalPluginsInfo().getVersion();
	}

	private static void awaitEvent(String event, int count) {
		// Counts matching entries, so a count of 2 waits for the second occurrence within the same
		// test.
		AppTestSupport.await(() -> Collections.frequency(UIPluginFacade.EVENTS, event) >= count);
	}
}
