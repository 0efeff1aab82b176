/*
 * Tests MpGameApplication and its receivers, event handlers and crash handler through what they
 * record: UIPluginFacade.EVENTS entries such as receive:action:flag and kill, started activities,
 * shortcut broadcasts and Robolectric's log. Most tests first wait for the boot thread, then
 * change the confirmation, meta-data or feature registry and check the events that follow.
 * tearDown waits again, so a boot a test started ends before the next test. broadcast sends
 * through the app and runs the main looper, so receivers have run by the time it returns.
 */
package com.mellario.appstore;

import static com.mellario.appstore.AppTestSupport.app;
import static com.mellario.appstore.LogoActivityTest.events;
import static com.mellario.appstore.LogoActivityTest.shortcuts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.mpgame.gksc.R;
import com.mellario.appstore.activity.LogoActivity;
import com.mellario.appstore.activity.MyGamesActivity;
import com.mellario.appstore.baseapi.event.CreateShortCutEvent;
import com.mellario.appstore.baseapi.event.FrameLoadFailEvent;
import com.mellario.appstore.receiver.PackageReceiver;
import com.mellario.appstore.receiver.StoreActionReciver;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.impl.FeatureRegistryImpl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** What the application does: store broadcasts, plugin events, boot retries, exit and crash handling. */
@RunWith(RobolectricTestRunner.class)
public class MpGameApplicationTest {

	@After
	public void tearDown() {
		AppTestSupport.awaitBootEnded();
	}

	private static void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		AppTestSupport.idleMainLooper();
	}

	@Test
	public void storeAndPackageBroadcastsReachThePluginOnceConfirmed() throws Exception {
		AppTestSupport.awaitBootEnded();
		// Before confirmation the screen-off broadcast yields no event; after it, one flagged
		// true.
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ContaConstants.ConfirmUserAsk(true, app());
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ContaConstantsTest.metaData(ContaConstants.DISABLE_PUSH);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x"));
		// The sent broadcast gives package-added flagged false, while the first receiver the
		// package manager lists for it, built and called directly, gives it flagged true.
		broadcast(added);
		String declared = app().getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(declared).newInstance()).onReceive(app(), added);
		assertEquals(Arrays.asList("receive:" + Intent.ACTION_SCREEN_OFF + ":true", "receive:" + Intent.ACTION_PACKAGE_ADDED + ":false",
				"receive:" + Intent.ACTION_PACKAGE_ADDED + ":true"), events("receive"));
	}

	@Test
	public void receiversPassOnlyConfirmedOrUngatedBroadcastsWithTheirFlags() {
		AppTestSupport.awaitBootEnded();
		Intent intent = new Intent("x");
		StoreActionReciver store = new StoreActionReciver();
		PackageReceiver packages = new PackageReceiver();
		// Six receiver calls across three gate settings must yield exactly the four events listed
		// below, in that order.
		store.onReceive(app(), intent);
		packages.onReceive(app(), intent);
		ContaConstantsTest.metaData(ContaConstants.DISABLE_GXB, ContaConstants.DISABLE_PUSH);
		store.onReceive(app(), intent);
		packages.onReceive(app(), intent);
		// This bundle replaces the previous one, so DISABLE_GXB and DISABLE_PUSH are no longer
		// set.
		ContaConstantsTest.metaData(ContaConstants.DISABLE_APP_UPDATE_NOTIFY);
		ContaConstants.ConfirmUserAsk(false, app());
		store.onReceive(app(), intent);
		packages.onReceive(app(), intent);
		assertEquals(Arrays.asList("receive:x:false", "receive:x:true", "receive:x:true", "receive:x:false"), events("receive"));
	}

	@Test
	public void storeBroadcastWithoutReceiverWaitsUntilThePluginsStart() {
		AppTestSupport.awaitBootEnded();
		ContaConstants.ConfirmUserAsk(true, app());
		// The live registry is swapped for a fresh FeatureRegistryImpl for this one call and then
		// put back; the intent must stay undelivered until notifyAllStarted runs on the live
		// registry's PluginStateNotifySupport.
		IFeatureRegistry registry = FeatureRegistryHolder.getFeatureRegisry();
		FeatureRegistryHolder.destory();
		FeatureRegistryHolder.setFeatureRegisry(new FeatureRegistryImpl());
		new StoreActionReciver().onReceive(app(), new Intent("queued"));
		FeatureRegistryHolder.destory();
		FeatureRegistryHolder.setFeatureRegisry(registry);
		assertEquals(0, events("receive").size());
		registry.<PluginStateNotifySupport>queryFeature(PluginStateNotifySupport.class).notifyAllStarted();
		assertEquals(Arrays.asList("receive:queued:true"), events("receive"));
	}

	@Test
	public void pluginEventsReopenTheLauncherAndMakeShortcuts() {
		AppTestSupport.awaitBootEnded();
		LogoActivity logo = LogoActivityTest.launch(null);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong(ContaConstants.MEMORY_CLEAR_TIME, System.currentTimeMillis()).commit();
		MyGamesActivity games = Robolectric.buildActivity(MyGamesActivity.class).setup().get();
		// A frame-load failure must finish both screens and restart the launcher in a new task,
		// carrying the failed intent's Entry.
		EventBus.getDefault().post(new FrameLoadFailEvent(new Intent().putExtra("Entry", "Entry_Game")));
		assertTrue(logo.isFinishing() && games.isFinishing());
		Intent reopened = shadowOf(app()).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), reopened.getComponent().getClassName());
		assertEquals("Entry_Game", reopened.getStringExtra("Entry"));
		assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Shortcut event 0 asks for the my games shortcut, and event 1 for the main one.
		EventBus.getDefault().post(new CreateShortCutEvent(0));
		assertEquals(Arrays.asList(app().getString(R.string.mygames)), shortcuts());
		EventBus.getDefault().post(new CreateShortCutEvent(1));
		assertEquals(Arrays.asList(app().getString(R.string.mygames), app().getString(R.string.app_name)), shortcuts());
	}

	@Test
	public void terminateKillsThePluginAndStopsTheStoreReceiver() {
		AppTestSupport.awaitBootEnded();
		ContaConstants.ConfirmUserAsk(true, app());
		// After onTerminate a screen-off broadcast must reach nothing, even though the user has
		// confirmed.
		app().onTerminate();
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals(Arrays.asList("kill"), events("kill"));
		assertEquals(0, events("receive").size());
	}

	@Test
	public void failingBootIsRetriedFourTimesWithAFreshCopyThenTheAppEnds() throws Exception {
		AppTestSupport.awaitBootEnded();
		// This replaces the signature HostedMpGameApplication set from the plugin's certificate,
		// so the app's signature no longer matches it and the boots fail.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[] { new Signature(new byte[] { 1 }) };
		FeatureRegistryHolder.destory();
		PluginUtil.PluginsBooted = false;
		app().onCreate();
		// appStoreReceivier turning null marks that the app has ended after its last retry.
		AppTestSupport.await(() -> app().appStoreReceivier == null);
		assertEquals(1, log("\u8d85\u8fc7\u91cd\u8bd5"));
		assertEquals(4, log("\u5c1d\u8bd5\u91cd\u65b0\u52a0\u8f7d"));
		// The first attempt and each of the four retries log this text, 1 + 4 = 5 times in all.
		assertEquals(1 + 4, log("\u8bbe\u7f6e\u5df2\u7ecf\u89e3\u538b"));
		assertEquals(Arrays.asList("kill"), events("kill"));
		assertEquals(0, ShadowLog.getLogsForTag(CrashHandler.class.getName()).size());
		// tearDown waits for this flag to be false, so it is cleared here.
		PluginUtil.PluginsBooting = false;
	}

	private static long log(String part) {
		// Counts the log lines under the application's tag that contain the given text.
		return ShadowLog.getLogsForTag(MpGameApplication.class.getName()).stream().filter(l -> l.msg.contains(part)).count();
	}

	@Test
	public void crashIsLoggedAndHandedOnOnce() {
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		// The app installs CrashHandler as the default handler when it starts.
		assertSame(CrashHandler.getInstance(), installed);
		List<Throwable> handed = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
		try {
			// init runs twice while a recording handler is the default, yet the crash must reach
			// that handler exactly once.
			CrashHandler.getInstance().init(app());
			CrashHandler.getInstance().init(app());
			RuntimeException crash = new RuntimeException();
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(Collections.singletonList(crash), handed);
			assertSame(crash, ShadowLog.getLogsForTag(CrashHandler.class.getName()).get(0).throwable);
		} finally {
			// Restores the installed handler, so later tests keep the app's crash handling.
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
	}
}
