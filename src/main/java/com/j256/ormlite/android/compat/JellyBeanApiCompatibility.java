/*
 * Runs raw SQL queries through the Jelly Bean SQLiteDatabase overload that accepts a
 * CancellationSignal, and hands out hooks that each wrap such a signal so a caller can cancel a
 * running query.
 */
package com.j256.ormlite.android.compat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

/**
 * Jelly Bean API compatibility.
 */
public class JellyBeanApiCompatibility extends BasicApiCompatibility {

	@Override
	public Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs, CancellationHook cancellationHook) {
		// The hook must come from createCancellationHook here for the cast to hold; a null hook
		// passes a null signal, so the query cannot be cancelled.
		CancellationSignal cancellationSignal =
				(cancellationHook == null ? null : ((JellyBeanCancellationHook) cancellationHook).cancellationSignal);
		return db.rawQuery(sql, selectionArgs, cancellationSignal);
	}

	@Override
	public CancellationHook createCancellationHook() {
		return new JellyBeanCancellationHook();
	}

	protected static class JellyBeanCancellationHook implements CancellationHook {
		private final CancellationSignal cancellationSignal = new CancellationSignal();

		public JellyBeanCancellationHook() {
		}

		public void cancel() {
			cancellationSignal.cancel();
		}
	}
}
