package com.mellario.appstore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellario.opensky.androidho.ui.UIPluginFacade;
import com.mellario.plugin.api.IPluginClassLoader;
import com.mellario.plugin.api.IPluginResource;
import com.mellario.plugin.api.PluginConfig;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.fragment.FGUtil;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.log.PluginLog;

import com.mellario.plugin.server.PluginServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Waits for the app's boot thread and puts back the process-wide state a test run leaves behind,
 * as a new process would have it.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** The description the boot's own update check fetches. */
	public static final String HOST_DESCRIPTION = "host-plugin.description";

	private static PluginServer server;

	private static File serverRoot;

	/** The plugin server on 127.0.0.1, serving an empty folder until a test puts files in it. */
	public static synchronized PluginServer server() {
		if (server == null) {
			try {
				serverRoot = Files.createTempDirectory("plugin-server").toFile();
				server = new PluginServer(serverRoot);
				server.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** The folder the plugin server serves. */
	public static File serverRoot() {
		server();
		return serverRoot;
	}

	/** The certificate the build signs the shipped plugin with. */
	public static byte[] appCertificate() {
		try {
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			try (FileInputStream in = new FileInputStream(System.getProperty("plugin.keystore"))) {
				store.load(in, "plugin".toCharArray());
			}
			return store.getCertificate("plugin").getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException("no plugin keystore; run the build first", e);
		}
	}

	public static MpGameApplication app() {
		return (MpGameApplication) RuntimeEnvironment.getApplication();
	}

	/** Waits until the boot thread has ended, running what it posted to the main thread. */
	public static void awaitBootEnded() {
		await(() -> !PluginUtil.PluginsBooting);
	}

	/** Waits until the plugins are up, through any retries. */
	public static void awaitBooted() {
		await(() -> PluginUtil.PluginsBooted && !PluginUtil.PluginsBooting);
	}

	/** Starts the app again in this process, as the next launch would. */
	public static void restartApp() {
		FeatureRegistryHolder.destory();
		PluginUtil.PluginsBooted = false;
		app().onCreate();
		awaitBooted();
	}

	/** Waits up to ten seconds for a condition, running what was posted to the main thread. */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			sleep(20);
			idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	public static void idleMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Puts back the statics that an earlier test's process left behind. */
	static void newProcess() {
		ActivityStack.getActivityStack().finishAll();
		FeatureRegistryHolder.destory();
		PluginUtil.PluginsBooted = false;
		PluginUtil.PluginsBooting = false;
		PluginUtil.exceptionBoot = false;
		PluginConfig.waitBootingTryNum = 0;
		PluginConfig.waitStartTryTime = 0;
		UIPluginFacade.EVENTS.clear();
		PluginLog.APPPLUGINVERSION = -1;
		PluginLog.APPPLUGINUPDATEVERSION = -1;
		for (File file : serverRoot().listFiles()) {
			file.delete();
		}
		clear(FGUtil.class, null, "fgLaunchTimeMap");
		clear(MpGameApplication.class, null, "broadcasts");
		clear(com.mellario.plugin.api.PluginImplHolder.class, IPluginClassLoader.HOLDER, "impls");
		clear(com.mellario.plugin.api.PluginImplHolder.class, IPluginResource.HOLDER, "impls");
	}

	private static void clear(Class<?> owner, Object target, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			Object value = field.get(target);
			if (value instanceof Map) {
				((Map<?, ?>) value).clear();
			} else if (value instanceof java.util.Collection) {
				((java.util.Collection<?>) value).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
