/*
 * Hook with the same signature as the Android onActivityResult callback.
 */
package com.mellario.plugin.api;

import android.content.Intent;

public interface IOnActivityResult {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
