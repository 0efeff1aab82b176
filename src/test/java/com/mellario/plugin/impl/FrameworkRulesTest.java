/*
 * Tests the plugin framework's parts one by one, each on its own objects apart from the app's
 * registry in the local-description test. SET is a plugin set written as relaxed JSON, which
 * org.json accepts with unquoted keys and single quotes. The tests cover duplicate refusal in the
 * feature registry, parsing and dependency lookup, per-version statuses, the swap of a downloaded
 * description, listener notices and shared log fields.
 */
package com.mellario.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.mellario.appstore.AppTestSupport;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.bean.FeatureDescription;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginSetBuilder;
import com.mellario.plugin.api.util.PluginStatus;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.dynamic.DynamicPluginInitMgr;
import com.mellario.plugin.log.PluginLog;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the plugin framework rests on: registry, descriptions, statuses, dependencies, notices, logs. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

	/**
	 * Plugin a, version 3, provides fa and needs fb, which b provides, and common, which is listed
	 * as a common feature. One API plugin and a main entrance that calls "go" on fa complete the
	 * set.
	 */
	private static final String SET = "{version:2,bizVersion:'b',plugins:["
			+ "{pluginid:'a',url:'u',version:3,entrance:'A',capability:[{featurename:'fa',version:1}],deps:[{featurename:'fb',version:1},{featurename:'common',version:1}]},"
			+ "{pluginid:'b',url:'u',version:1,entrance:'B',capability:[{featurename:'fb',version:1}]}],"
			+ "apiplugins:[{pluginid:'api',url:'u',version:1,entrance:'C'}],"
			+ "mainentrance:{featurename:'fa',method:'go'},commonfeatures:[{featurename:'common',version:1}]}";

	@After
	public void tearDown() {
		AppTestSupport.awaitBootEnded();
	}

	@Test
	public void featureRegistry() {
		IFeatureRegistry registry = new FeatureRegistryImpl();
		assertSame(registry, registry.queryFeature(IFeatureRegistry.class));
		registry.registerFeature(Runnable.class, "r");
		// A Class and its canonical name are the same key, so registering by class and querying by
		// name find the same value.
		assertEquals("r", registry.queryFeature("java.lang.Runnable"));
		// A second registration under a name already taken throws and leaves "r" in place.
		assertThrows(RuntimeException.class, () -> registry.registerFeature("java.lang.Runnable", "again"));
		assertEquals("r", registry.queryFeature(Runnable.class));
	}

	@Test
	public void descriptionsAndDependencies() throws Exception {
		PluginSetDescription set = PluginSetBuilder.buildPluginSetDescription(new JSONObject(SET));
		assertEquals(2, set.getVersion());
		assertEquals("go", set.getEntranceplugin().getMethod());
		// b's entry has no md5 key and is expected to give an empty string, not null.
		assertEquals("", set.getPlugins()[1].getMd5());
		// A version of 0 and a set without a plugins array are both rejected.
		assertThrows(RuntimeException.class, () -> PluginSetBuilder.buildPluginSetDescription(new JSONObject("{version:0,plugins:[]}")));
		assertThrows(RuntimeException.class, () -> PluginSetBuilder.buildPluginSetDescription(new JSONObject("{version:1}")));

		DynamicPluginInitMgr deps = new DynamicPluginInitMgr(set);
		assertEquals("b", deps.getPluginByFeatureName("fb").getPluginId());
		// Only b is listed because common is a common feature, so no plugin has to supply it.
		assertEquals("[b]", ids(deps.getDependentPlugins(set.getPlugins()[0])));
		// The batch also holds plugin b, which the set already has, so it is refused, and "new" is
		// refused with it, as the next line checks.
		assertFalse(deps.initDynamicPlugin(Arrays.asList(plugin("new", "fn"), plugin("b", "fx"))));
		assertNull(deps.getPluginByFeatureName("fn"));
		assertTrue(deps.initDynamicPlugin(Arrays.asList(plugin("new", "fn"))));
		assertEquals("new", deps.getPluginByFeatureName("fn").getPluginId());
	}

	@Test
	public void pluginStatuses() throws Exception {
		AppTestSupport.awaitBootEnded();
		PluginStatusManager statuses = new PluginStatusManager();
		// Before init every id is NOTDEFINED.
		assertEquals(PluginStatus.NOTDEFINED, statuses.getPluginStatus("a"));
		statuses.init(PluginSetBuilder.buildPluginSetDescription(new JSONObject(SET)));
		assertEquals(PluginStatus.NOTSTARTED, statuses.getPluginStatus("a"));
		// API plugins get statuses too, not only the ordinary plugins.
		assertEquals(PluginStatus.NOTSTARTED, statuses.getPluginStatus("api", 1));
		// Version 4 is newer than the declared 3 and has no status until one is set; setting it
		// leaves version 3's status as it was.
		assertEquals(PluginStatus.NULL, statuses.getPluginStatus("a", 4));
		statuses.setPluginStatus("a", 4, PluginStatus.DOWNLOADED);
		assertEquals(PluginStatus.DOWNLOADED, statuses.getPluginStatus("a", 4));
		assertEquals(PluginStatus.NOTSTARTED, statuses.getPluginStatus("a"));
		// Version 2 is older than the declared 3 and is refused, and so is a negative version.
		assertThrows(IllegalArgumentException.class, () -> statuses.getPluginStatus("a", 2));
		assertThrows(IllegalArgumentException.class, () -> statuses.setPluginStatus("a", -1, PluginStatus.STARTED));
		assertEquals(PluginStatus.NULL, PluginUtil.getPluginStatus(""));
	}

	@Test
	public void localDescriptionIsSavedBesideAndSwappedIn() throws Exception {
		AppTestSupport.awaitBootEnded();
		PluginLocalInfoHandlerImpl local = new PluginLocalInfoHandlerImpl(FeatureRegistryHolder.getFeatureRegisry());
		File temp = new File(PluginUtil.getPluginRepoPath(), "tempPlugin.description");
		// Text that is not valid JSON returns null and leaves no temporary file behind.
		assertNull(local.saveRemotePluginDesctiprion("{broken".getBytes("UTF-8")));
		assertFalse(temp.exists());
		// A valid description is parsed and stored as the temporary file, while the local info
		// stays at version 1 until updateLocalPluginInfo swaps it in.
		assertEquals(2, local.saveRemotePluginDesctiprion(SET.getBytes("UTF-8")).getVersion());
		assertEquals(1, local.getLocalPluginsInfo().getVersion());
		local.updateLocalPluginInfo();
		assertFalse(temp.exists());
		assertEquals(2, local.getLocalPluginsInfo().getVersion());
		// A second update with no temporary file left keeps version 2.
		local.updateLocalPluginInfo();
		assertEquals(2, local.getLocalPluginsInfo().getVersion());
	}

	@Test
	public void stateNoticesAndLogs() {
		PluginStateNotifySupport support = new PluginStateNotifySupport();
		final StringBuilder seen = new StringBuilder();
		IPluginStateNotify listener = new IPluginStateNotify() {
			@Override
			public void notifyStarted(PluginDescription plugin) {
				seen.append(plugin.getPluginId());
			}

			@Override
			public void notifyAllStarted() {
				seen.append(support.isAllPluginsStarted());
			}
		};
		support.addPluginNotify(listener);
		support.notifyStarted(plugin("p", "f"));
		// Removing null is tolerated and keeps the listener, so the next notice still appends
		// "true"; after the real removal nothing more is appended, giving "ptrue".
		support.removeNotify(null);
		support.notifyAllStarted();
		support.removeNotify(listener);
		support.notifyAllStarted();
		assertEquals("ptrue", seen.toString());

		AppTestSupport.awaitBootEnded();
		new PluginLog().setAppPluginVersion(7);
		// The plugin_version of 1 is expected even after the call above set 7.
		assertTrue(new PluginLog().setLogType(PluginLog.STARTSUCCEED).toJsonString().contains("\"plugin_version\":1"));
		assertTrue(new PluginLog().setAppPluginUpdateVersion(9).toJsonString().contains("\"new_version\":9"));
		// A fresh log still carries new_version 9, so that value is shared by every PluginLog and
		// not kept per instance.
		assertTrue(new PluginLog().toJsonString().contains("\"new_version\":9"));
	}

	private static PluginDescription plugin(String id, String feature) {
		// A plugin with the given id and one feature at version 1, the rest empty or null.
		return new PluginDescription(id, "", "", "", "", 1, null,
				new FeatureDescription[] { new FeatureDescription(feature, 1) });
	}

	private static String ids(PluginDescription[] plugins) {
		StringBuilder ids = new StringBuilder();
		for (PluginDescription plugin : plugins) {
			// Comma-separated ids inside brackets; an empty array gives "[]".
			ids.append(ids.length() == 0 ? "" : ",").append(plugin.getPluginId());
		}
		return "[" + ids + "]";
	}
}
