/*
 * Checks how ActivityAssignerImpl maps a fragment class to an activity, either from its
 * @AssociatedActivity annotation or from an ActivityType passed in. PROTOTYPE, TRANSPARENT,
 * SINGLETOP and SINGLETASK always map to one fixed activity each. SINGLETON takes the next free
 * SingleInstanceActivity slot, 0 first and 9 last, and fails once all ten are taken. A class
 * without the annotation gets ShardActivity, and null or empty arguments throw
 * IllegalArgumentException.
 */
package com.mellario.plugin.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.mellario.appstore.AppTestSupport;
import com.mellario.plugin.api.activity.ShardActivity;
import com.mellario.plugin.api.activity.SingleInstanceActivity0;
import com.mellario.plugin.api.activity.SingleInstanceActivity1;
import com.mellario.plugin.api.activity.SingleInstanceActivity9;
import com.mellario.plugin.api.activity.SingleTaskShardActivity;
import com.mellario.plugin.api.activity.SingleTopShardActivity;
import com.mellario.plugin.api.activity.TransparentActivity;
import com.mellario.plugin.api.fragment.annotation.ActivityType;
import com.mellario.plugin.api.fragment.annotation.AssociatedActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity a fragment's type asks for, and the ten singleton slots. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAssignerImplTest {

	@AssociatedActivity(type = ActivityType.PROTOTYPE)
	static class Proto {
	}

	@AssociatedActivity(type = ActivityType.SINGLETON)
	static class Single {
	}

	@AssociatedActivity(type = ActivityType.TRANSPARENT)
	static class Clear {
	}

	@AssociatedActivity(type = ActivityType.SINGLETOP)
	static class Top {
	}

	@AssociatedActivity(type = ActivityType.SINGLETASK)
	static class Task {
	}

	@After
	public void tearDown() {
		AppTestSupport.awaitBootEnded();
	}

	@Test
	public void theTypePicksTheActivity() {
		ActivityAssignerImpl assigner = new ActivityAssignerImpl();
		Class<?>[] annotated = { Proto.class, Single.class, Clear.class, Top.class, Task.class };
		// Annotated and typed classes are assigned in the same loop, so at i = 1 Single takes
		// singleton slot 0 and Short takes slot 1, as the two expected rows show.
		Class<?>[] typed = { Byte.class, Short.class, Integer.class, Long.class, Float.class };
		Class<?>[][] expected = {
				{ ShardActivity.class, SingleInstanceActivity0.class, TransparentActivity.class, SingleTopShardActivity.class, SingleTaskShardActivity.class },
				{ ShardActivity.class, SingleInstanceActivity1.class, TransparentActivity.class, SingleTopShardActivity.class, SingleTaskShardActivity.class } };
		for (int i = 0; i < 5; i++) {
			assigner.assignAcitivity(annotated[i]);
			// Indexing values() assumes the enum is declared in the order PROTOTYPE, SINGLETON,
			// TRANSPARENT, SINGLETOP, SINGLETASK, the order the expected rows use.
			assigner.assignAcitivity(ActivityType.values()[i], typed[i]);
			assertSame(expected[0][i], assigner.getAssociatedAcitivity(annotated[i].getCanonicalName()));
			assertSame(expected[1][i], assigner.getAssociatedAcitivity(typed[i].getCanonicalName()));
		}
		// String carries no annotation and falls back to ShardActivity.
		assigner.assignAcitivity(String.class);
		assertSame(ShardActivity.class, assigner.getAssociatedAcitivity("java.lang.String"));
	}

	@Test
	public void tenSingletonSlotsThenAnErrorAndNullArgumentsRefused() {
		ActivityAssignerImpl assigner = new ActivityAssignerImpl();
		// Eleven classes: the loop assigns the first ten, and Math is kept back for the overflow
		// check.
		Class<?>[] fragments = { Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class,
				Character.class, Boolean.class, Number.class, Void.class, Math.class };
		for (int i = 0; i < 10; i++) {
			assigner.assignAcitivity(ActivityType.SINGLETON, fragments[i]);
		}
		// Void is the tenth singleton, so it gets the last slot, 9.
		assertSame(SingleInstanceActivity9.class, assigner.getAssociatedAcitivity("java.lang.Void"));
		// An eleventh singleton finds no free slot and throws.
		assertThrows(RuntimeException.class, () -> assigner.assignAcitivity(ActivityType.SINGLETON, Math.class));
		// The annotated path also draws from the same ten slots, so it fails too.
		assertThrows(RuntimeException.class, () -> assigner.assignAcitivity(Single.class));
		assertThrows(IllegalArgumentException.class, () -> assigner.assignAcitivity(null, Math.class));
		assertThrows(IllegalArgumentException.class, () -> assigner.assignAcitivity((Class<?>) null));
		// An empty name is refused, not answered with null.
		assertThrows(IllegalArgumentException.class, () -> assigner.getAssociatedAcitivity(""));
	}
}
