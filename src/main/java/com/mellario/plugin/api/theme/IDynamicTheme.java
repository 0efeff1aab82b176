/*
 * Applies a theme to the activity passed in.
 */
package com.mellario.plugin.api.theme;

import android.app.Activity;

public interface IDynamicTheme {

	void setTheme(Activity activity);
}
