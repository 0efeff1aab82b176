/*
 * Checks FGUtil.launchActivity. Each activity type registered for a fragment must start its own
 * activity class with its own intent flags, with the fragment's name in the "_fragment_" extra. A
 * repeat launch within 500 ms must be dropped. When no context is given, the launch goes from the
 * application with FLAG_ACTIVITY_NEW_TASK, or from the activity on top of ActivityStack with no
 * flags.
 */
package com.mellario.plugin.api.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mellario.appstore.AppTestSupport;
import com.mellario.opensky.androidho.ui.FrameFragment;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.activity.ShardActivity;
import com.mellario.plugin.api.activity.SingleInstanceActivity0;
import com.mellario.plugin.api.activity.SingleTaskShardActivity;
import com.mellario.plugin.api.activity.SingleTopShardActivity;
import com.mellario.plugin.api.activity.TransparentActivity;
import com.mellario.plugin.api.fragment.annotation.ActivityType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launching a registered fragment: its activity and flags, the 500 ms throttle, the context fallback. */
@RunWith(RobolectricTestRunner.class)
public class FGUtilTest {

	public static class Top extends Activity {
		/**
		 * Set by the overridden startActivity, which records the intent instead of starting
		 * anything.
		 */
		Intent started;

		@Override
		public void startActivity(Intent intent) {
			started = intent;
		}
	}

	@After
	public void tearDown() {
		AppTestSupport.awaitBootEnded();
	}

	@Test
	public void launchStartsTheAssignedActivityWithItsFlags() {
		AppTestSupport.awaitBootEnded();
		Activity from = Robolectric.buildActivity(Activity.class).create().get();
		ActivityType[] types = { ActivityType.PROTOTYPE, ActivityType.SINGLETON, ActivityType.TRANSPARENT,
				ActivityType.SINGLETOP, ActivityType.SINGLETASK };
		// Each class only lends its canonical name as the registration key, one for each type.
		Class<?>[] fragments = { Byte.class, Short.class, Integer.class, Long.class, Float.class };
		Class<?>[] activities = { ShardActivity.class, SingleInstanceActivity0.class, TransparentActivity.class,
				SingleTopShardActivity.class, SingleTaskShardActivity.class };
		// Only SINGLETON adds NEW_TASK and only SINGLETOP adds SINGLE_TOP; the others carry no
		// flags, since the launch comes from an activity.
		int[] flags = { 0, Intent.FLAG_ACTIVITY_NEW_TASK, 0, Intent.FLAG_ACTIVITY_SINGLE_TOP, 0 };
		for (int i = 0; i < 5; i++) {
			FGUtil.registerFragment(types[i], fragments[i], FrameFragment::new);
			FGUtil.launchActivity(from, null, fragments[i].getCanonicalName());
			Intent intent = shadowOf(from).getNextStartedActivity();
			assertEquals(activities[i].getName(), intent.getComponent().getClassName());
			assertEquals(flags[i], intent.getFlags());
			assertEquals(fragments[i].getCanonicalName(), intent.getStringExtra("_fragment_"));
		}
	}

	@Test
	public void repeatWithin500msIsDroppedAndNullContextFallsBackToTopThenRoot() {
		AppTestSupport.awaitBootEnded();
		String frame = FrameFragment.class.getCanonicalName();
		// Nothing is passed as context or intent, so the application starts it; that is why
		// NEW_TASK is expected.
		FGUtil.launchActivity(null, null, frame);
		Intent first = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals(ShardActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, first.getFlags());
		FGUtil.launchActivity(null, null, frame);
		// The same launch 0 ms later falls inside the 500 ms window, so nothing is started.
		assertNull(shadowOf(AppTestSupport.app()).getNextStartedActivity());

		Top top = Robolectric.buildActivity(Top.class).create().get();
		ActivityStack.getActivityStack().push(top);
		// 510 ms is just past the 500 ms throttle, so the next launch goes through.
		AppTestSupport.sleep(510);
		FGUtil.launchActivity(null, new Intent().putExtra("k", "v"), frame);
		assertEquals(ShardActivity.class.getName(), top.started.getComponent().getClassName());
		// No flags are expected here because the launch comes from the top activity, and the given
		// intent's extras are kept.
		assertEquals(0, top.started.getFlags());
		assertEquals("v", top.started.getStringExtra("k"));
	}
}
