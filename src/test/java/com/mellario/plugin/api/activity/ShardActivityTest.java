/*
 * Runs ShardActivity under Robolectric in three ways. The app's own LogoActivity is started with
 * an entry extra and is expected to launch a ShardActivity that shows FrameFragment with the UI
 * plugin's class loader. A test plugin whose only feature is ListeningFragment borrows the UI
 * plugin's loader and resources, and the activity must pass each event to that fragment, in the
 * order CALLS records. A recreated ShardActivity relaunches itself with its saved state, and one
 * created before plugins are registered sends the user to LogoActivity.
 */
package com.mellario.plugin.api.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellario.appstore.AppTestSupport;
import com.mellario.appstore.ContaConstants;
import com.mellario.appstore.activity.LogoActivity;
import com.mellario.opensky.androidho.ui.FrameFragment;
import com.mellario.plugin.api.IBackPressedListener;
import com.mellario.plugin.api.IDispatchTouchEventListener;
import com.mellario.plugin.api.IOnActivityResult;
import com.mellario.plugin.api.IOnTouchEventListener;
import com.mellario.plugin.api.IOptionsMenuListener;
import com.mellario.plugin.api.IPluginClassLoader;
import com.mellario.plugin.api.IPluginDependentManager;
import com.mellario.plugin.api.IPluginResource;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.bean.FeatureDescription;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.fragment.FGUtil;
import com.mellario.plugin.api.theme.IDynamicTheme;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.dynamic.DynamicPluginInitMgr;
import com.mellario.plugin.impl.FeatureRegistryImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plugin fragments shown in ShardActivity, from the app's start and from a test plugin. */
@RunWith(RobolectricTestRunner.class)
public class ShardActivityTest {

	/**
	 * The id of the shipped UI plugin, whose class loader and resources the assertions compare
	 * against.
	 */
	static final String UI_PLUGIN = "com.mellario.opensky.androidho.ui";

	/**
	 * Static and shared, so the event test clears it first; each listener method appends one tag,
	 * and the whole order is compared as one string.
	 */
	static final List<String> CALLS = new ArrayList<String>();

	/**
	 * The return values differ on purpose, false from dispatch and menu and true from touch, so
	 * the assertions show the activity returns the fragment's answer.
	 */
	public static class ListeningFragment extends Fragment implements IBackPressedListener, IOnTouchEventListener,
			IDispatchTouchEventListener, IOptionsMenuListener, IOnActivityResult, IDynamicTheme {

		public void onBackPressed() {
			CALLS.add("back");
		}

		public boolean onTouchEvent(MotionEvent event) {
			CALLS.add("touch");
			return true;
		}

		public boolean dispatchTouchEvent(MotionEvent ev) {
			CALLS.add("dispatch");
			return false;
		}

		public boolean onCreateOptionsMenu(Menu menu) {
			CALLS.add("menu");
			return false;
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			CALLS.add("result:" + requestCode + ":" + resultCode);
		}

		public void setTheme(Activity activity) {
			// Recorded during setup, which is why "theme" comes before every call the test makes
			// directly.
			CALLS.add("theme");
		}
	}

	@After
	public void tearDown() {
		AppTestSupport.awaitBootEnded();
	}

	static Intent shardIntent(String fragmentName) {
		// "_fragment_" is the extra that carries the fragment's canonical class name, the key
		// FGUtil and ActivityStack also use.
		return new Intent().putExtra("_fragment_", fragmentName);
	}

	@Test
	public void appStartShowsThePluginFrameInShardActivity() {
		ContaConstants.ConfirmUserAsk(true, AppTestSupport.app());
		Robolectric.buildActivity(LogoActivity.class, new Intent().putExtra("Entry", "Entry_Games")).setup();
		AppTestSupport.awaitBootEnded();
		// Pops the latest intent the application started, which is the one LogoActivity sent on.
		Intent next = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals(ShardActivity.class.getName(), next.getComponent().getClassName());
		ShardActivity shard = Robolectric.buildActivity(ShardActivity.class, next).setup().get();
		assertTrue(shard.getFragment() instanceof FrameFragment);
		// The entry extra given to LogoActivity has to travel through to the fragment's first
		// TextView.
		assertEquals("frame: Entry_Games", ((TextView) ((ViewGroup) shard.getFragment().getView()).getChildAt(0)).getText().toString());
		// The activity must hand out the plugin's class loader rather than the app's own.
		assertSame(IPluginClassLoader.HOLDER.getImpl(UI_PLUGIN).getSelf(), shard.getClassLoader());
	}

	@Test
	public void eventsGoToTheListeningFragmentWithThePluginsLoaderResourcesAndTheme() {
		AppTestSupport.awaitBootEnded();
		CALLS.clear();
		String name = ListeningFragment.class.getCanonicalName();
		// A plugin whose single feature, version 1, is the fragment's canonical name, so
		// initDynamicPlugin maps that name to "test.plugin".
		PluginDescription plugin = new PluginDescription("test.plugin", null, null, null, null, 1, null,
				new FeatureDescription[] { new FeatureDescription(name, 1) });
		((DynamicPluginInitMgr) FeatureRegistryHolder.getFeatureRegisry().queryFeature(IPluginDependentManager.class))
				.initDynamicPlugin(Collections.singletonList(plugin));
		IPluginResource resource = IPluginResource.HOLDER.getImpl(UI_PLUGIN);
		// The test plugin has no APK of its own, so it takes the UI plugin's loader and resources,
		// and the identity checks below compare against those objects.
		IPluginClassLoader.HOLDER.setImpl("test.plugin", IPluginClassLoader.HOLDER.getImpl(UI_PLUGIN));
		IPluginResource.HOLDER.setImpl("test.plugin", resource);
		// Gives FGUtil a factory for the class, so ShardActivity can create the fragment named in
		// the intent.
		FGUtil.registerFragment(ListeningFragment.class, ListeningFragment::new);

		ShardActivity shard = Robolectric.buildActivity(ShardActivity.class, shardIntent(name)).setup().get();
		assertTrue(shard.getFragment() instanceof ListeningFragment);
		assertSame(IPluginClassLoader.HOLDER.getImpl(UI_PLUGIN).getSelf(), shard.getClassLoader());
		assertSame(resource.getResources(), shard.getResources());
		// The theme must be built on the plugin's resources as well, not only getResources.
		assertSame(resource.getResources(), shard.getTheme().getResources());
		// Arguments are downTime, eventTime, action, x, y and metaState, all zero except the
		// action.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		assertFalse(shard.dispatchTouchEvent(event));
		assertTrue(shard.onTouchEvent(event));
		assertFalse(shard.onCreateOptionsMenu(null));
		shard.onActivityResult(1, 2, null);
		shard.onBackPressed();
		// The fragment handles back, so the activity is expected to stay open.
		assertFalse(shard.isFinishing());
		assertEquals("[theme, dispatch, touch, menu, result:1:2, back]", CALLS.toString());
	}

	@Test
	public void opensTheLauncherBeforeThePluginsAreUpAndRelaunchesWhenRebuilt() {
		AppTestSupport.awaitBootEnded();
		String frame = FrameFragment.class.getCanonicalName();
		Bundle saved = new Bundle();
		saved.putString("k", "v");
		// Creating with a saved bundle makes the activity act as if it were being rebuilt, and it
		// is expected to finish at once.
		ShardActivity rebuilt = Robolectric.buildActivity(ShardActivity.class, shardIntent(frame)).create(saved).get();
		assertTrue(rebuilt.isFinishing());
		Intent again = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals(ShardActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(frame, again.getStringExtra("_fragment_"));
		// The saved bundle's entries are copied into the relaunch intent next to the fragment
		// name.
		assertEquals("v", again.getStringExtra("k"));

		// Swaps in a registry that holds only PluginStateNotifySupport, so ShardActivity sees that
		// the plugins are not up yet.
		FeatureRegistryHolder.destory();
		FeatureRegistryImpl registry = new FeatureRegistryImpl();
		registry.registerFeature(PluginStateNotifySupport.class.getCanonicalName(), new PluginStateNotifySupport());
		FeatureRegistryHolder.setFeatureRegisry(registry);
		ShardActivity early = Robolectric.buildActivity(ShardActivity.class, shardIntent(frame)).create().get();
		assertTrue(early.isFinishing());
		// Before the plugins are up, the activity gives way to LogoActivity instead of showing the
		// fragment.
		assertEquals(LogoActivity.class.getName(),
				shadowOf(AppTestSupport.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
