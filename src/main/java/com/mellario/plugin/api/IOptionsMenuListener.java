/*
 * Hook with the same signature as the Android onCreateOptionsMenu method.
 */
package com.mellario.plugin.api;

import android.view.Menu;

public interface IOptionsMenuListener {

	boolean onCreateOptionsMenu(Menu menu);
}
