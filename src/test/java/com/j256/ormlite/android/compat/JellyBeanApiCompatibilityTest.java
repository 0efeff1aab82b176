/*
 * Checks JellyBeanApiCompatibility.rawQuery against an in-memory SQLite database. A query with a
 * cancellation hook and one without must each find the single matching row, and once the hook is
 * cancelled the next query using it must throw OperationCanceledException. tearDown waits for the
 * app's boot thread to end, so it does not run into the next test.
 */
package com.j256.ormlite.android.compat;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.OperationCanceledException;

import com.j256.ormlite.android.compat.ApiCompatibility.CancellationHook;
import com.mellario.appstore.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Raw queries on a real SQLite database, with a cancellation hook and without. */
@RunWith(RobolectricTestRunner.class)
public class JellyBeanApiCompatibilityTest {

	@After
	public void tearDown() {
		AppTestSupport.awaitBootEnded();
	}

	@Test
	public void rawQueryRunsWithAHookOrNoneAndAHookCancels() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE game (id INTEGER, name TEXT)");
		db.execSQL("INSERT INTO game VALUES (?, ?), (?, ?)", new Object[] { 1, "chess", 2, "go" });
		JellyBeanApiCompatibility compat = new JellyBeanApiCompatibility();
		String sql = "SELECT name FROM game WHERE id = ?";
		CancellationHook hook = compat.createCancellationHook();
		// The same hook is reused after the loop, so these uncancelled passes show that a fresh
		// hook does not block queries.
		for (CancellationHook h : new CancellationHook[] { hook, null }) {
			try (Cursor c = compat.rawQuery(db, sql, new String[] { "2" }, h)) {
				assertTrue(c.moveToFirst());
				assertEquals("go", c.getString(0));
				assertEquals(1, c.getCount());
			}
		}
		hook.cancel();
		try {
			compat.rawQuery(db, sql, new String[] { "1" }, hook).getCount();
			fail("cancelled query ran");
		} catch (OperationCanceledException expected) {
		}
		db.close();
	}
}
