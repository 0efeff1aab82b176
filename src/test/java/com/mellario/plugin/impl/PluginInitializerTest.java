/*
 * Checks PluginInitializer on a six-plugin set built in setUp. Each plugin's entrance is one of
 * the nested IPluginFacade classes, loaded by name, and each gets an APK copied to the path
 * PluginFacadeLoader looks in. Starting a plugin must start the plugins it depends on first. A
 * missing dependency, a foreign APK, an APK with an unsigned entry, or use of an undeclared
 * feature while checkDepsFeature is on must throw and leave the plugin at NOTSTARTED.
 */
package com.mellario.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.mellario.appstore.AppTestSupport;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IPluginFacade;
import com.mellario.plugin.api.IPluginStatusManager;
import com.mellario.plugin.api.PluginConfig;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginSetBuilder;
import com.mellario.plugin.api.util.PluginStatus;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.dynamic.DynamicPluginInitMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plugin start through PluginFacadeLoader: dependencies, declared features and signatures of every entry. */
@RunWith(RobolectricTestRunner.class)
public class PluginInitializerTest {

	/**
	 * Static, so the facades, which the loader builds by name, can record the order they were
	 * started in; setUp clears it.
	 */
	static final List<String> STARTED = new ArrayList<String>();

	public static class Base implements IPluginFacade {
		@Override
		public void initPlugin(IFeatureRegistry registry) {
			// base's facade registers feature.base, the feature that top depends on.
			registry.registerFeature("feature.base", "base");
			STARTED.add("base");
		}
	}

	public static class Top implements IPluginFacade {
		@Override
		public void initPlugin(IFeatureRegistry registry) {
			// This queries feature.base whether or not the plugin declared it, which is what makes
			// "nosy" fail once undeclared features are checked.
			registry.queryFeature("feature.base");
			STARTED.add("top");
		}
	}

	private PluginSetDescription set;
	private PluginStatusManager statusManager;
	private PluginInitializer initializer;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.awaitBootEnded();
		STARTED.clear();
		// Nested classes load by their binary name, Outer$Inner, so this prefix plus Top or Base
		// names each entrance.
		String base = getClass().getName() + "$";
		set = PluginSetBuilder.buildPluginSetDescription(new JSONObject("{version:1,plugins:["
				+ "{pluginid:'top',url:'',version:1,entrance:'" + base + "Top',deps:[{featurename:'feature.base',version:1}]},"
				+ "{pluginid:'base',url:'',version:1,entrance:'" + base + "Base',capability:[{featurename:'feature.base',version:1}]},"
				+ "{pluginid:'orphan',url:'',version:1,entrance:'" + base + "Top',deps:[{featurename:'feature.none',version:1}]},"
				+ "{pluginid:'foreign',url:'',version:1,entrance:'" + base + "Base'},"
				+ "{pluginid:'nosy',url:'',version:1,entrance:'" + base + "Top'},"
				+ "{pluginid:'unsigned',url:'',version:1,entrance:'" + base + "Base'}]}"));
		// The APK shipped with the UI plugin; every plugin except foreign gets a copy of it.
		File shipped = new File(PluginUtil.getPluginRepoPath(), PluginContainerTest.UI_PLUGIN + "/5/1.apk");
		for (PluginDescription plugin : set.getPlugins()) {
			File apk = PluginFacadeLoader.getPluginApk(plugin);
			apk.getParentFile().mkdirs();
			// The foreign APK comes from the foreign.apk system property; if it is unset, new
			// File(null) throws a NullPointerException and setUp fails.
			File source = plugin.getPluginId().equals("foreign") ? new File(System.getProperty("foreign.apk")) : shipped;
			Files.copy(source.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Rebuilds the last plugin, "unsigned", from the shipped APK with one extra entry in
		// front.
		prependUnsignedEntry(shipped, PluginFacadeLoader.getPluginApk(set.getPlugins()[5]));
		IFeatureRegistry registry = FeatureRegistryHolder.getFeatureRegisry();
		statusManager = registry.queryFeature(IPluginStatusManager.class);
		// Statuses come from this set, so every plugin starts at NOTSTARTED.
		statusManager.init(set);
		initializer = new PluginInitializer(registry, statusManager, new DynamicPluginInitMgr(set));
		initializer.setPluginSetDescription(set);
	}

	@After
	public void tearDown() {
		// The flag is static, so it is turned off again here after refusedPlugins turns it on.
		PluginConfig.checkDepsFeature = false;
		AppTestSupport.awaitBootEnded();
	}

	@Test
	public void dependenciesStartFirst() {
		// Plugin 0 is top; its dependency, base, is expected to start first.
		initializer.initPlugin(set.getPlugins()[0]);
		assertEquals("[base, top]", STARTED.toString());
		assertEquals(PluginStatus.STARTED, PluginUtil.getPluginStatus("top"));
		assertEquals(PluginStatus.STARTED, PluginUtil.getPluginStatus("base"));
	}

	@Test
	public void refusedPlugins() {
		// These are orphan, whose feature no plugin provides, foreign, and unsigned.
		assertRefused(set.getPlugins()[2]);
		assertRefused(set.getPlugins()[3]);
		assertRefused(set.getPlugins()[5]);

		PluginConfig.checkDepsFeature = true;
		// base is started first, so feature.base exists, and nosy's refusal can only come from the
		// query it never declared.
		initializer.initPlugin(set.getPlugins()[1]);
		assertRefused(set.getPlugins()[4]);
		assertEquals("[base]", STARTED.toString());

		// A plugin with no APK on disk gives a null facade instead of throwing.
		assertNull(PluginFacadeLoader.getPluginFacade(new PluginDescription("absent", "", "", "", "", 1, null, null)));
	}

	/** The signed APK's entries after one entry that no signature covers. */
	private static void prependUnsignedEntry(File signed, File apk) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(signed));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			// A one-byte entry ahead of the signed ones, so the APK holds content that no
			// signature covers.
			out.putNextEntry(new ZipEntry("added.txt"));
			out.write('x');
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				// Only the name is copied, so the output stream works out the size and CRC again
				// for the data that follows.
				out.putNextEntry(new ZipEntry(entry.getName()));
				in.transferTo(out);
			}
		}
	}

	private void assertRefused(PluginDescription plugin) {
		try {
			initializer.initPlugin(plugin);
			fail(plugin.getPluginId() + " started");
		} catch (RuntimeException expected) {
			// A refused plugin must not be left in a partly started state.
			assertEquals(PluginStatus.NOTSTARTED, PluginUtil.getPluginStatus(plugin.getPluginId()));
		}
	}
}
