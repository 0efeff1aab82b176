/*
 * Callback for a back press; it returns no result.
 */
package com.mellario.plugin.api;

public interface IBackPressedListener {

	void onBackPressed();
}
