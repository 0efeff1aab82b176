/*
 * Checks ActivityStack with real Robolectric activities: lookups that start from the top, finding
 * a screen by the fragment class named in its intent, and finishing one screen or all of them. The
 * test never pushes the ShardActivity, so its own setup must put it on the stack for
 * getActivityByFragment and finishAll to reach it.
 */
package com.mellario.plugin.api.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mellario.appstore.AppTestSupport;
import com.mellario.opensky.androidho.ui.FrameFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stack of open screens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

	@After
	public void tearDown() {
		AppTestSupport.awaitBootEnded();
	}

	private static Activity screen() {
		// Created but not resumed, which is enough for the stack and for isFinishing.
		return Robolectric.buildActivity(Activity.class).create().get();
	}

	@Test
	public void keepsFindsAndFinishesTheScreens() {
		AppTestSupport.awaitBootEnded();
		ActivityStack stack = ActivityStack.getActivityStack();
		String frame = FrameFragment.class.getCanonicalName();
		ShardActivity shard = Robolectric.buildActivity(ShardActivity.class, new Intent().putExtra("_fragment_", frame)).setup().get();
		Activity logo = screen();
		Activity a = screen();
		Activity b = screen();
		stack.setLogoActivity(logo);
		stack.push(a);
		stack.push(b);
		assertSame(b, stack.peek());
		assertSame(b, stack.getLastActivityAt(1));
		assertSame(a, stack.getLastActivityAt(2));
		// Positions count from 1 at the top, so 0 gives null.
		assertNull(stack.getLastActivityAt(0));
		assertSame(shard, stack.getActivityByFragment(frame));
		assertNull(stack.getActivityByFragment("none"));

		stack.finish(b);
		assertTrue(b.isFinishing());
		assertSame(a, stack.peek());
		stack.finishAll();
		// finishAll also finishes the logo screen, and the next line shows that it clears the logo
		// reference.
		assertTrue(a.isFinishing() && shard.isFinishing() && logo.isFinishing());
		assertNull(stack.peek());
		assertNull(stack.getLogoActivity());
	}
}
