package com.mellario.appstore.baseapi.application;

import android.content.Context;

/**
 * Called from the application's onTerminate so the plugin can release what it holds.
 */
public interface IAppstoreExitSupport {

	public abstract void kill(Context context);

}
