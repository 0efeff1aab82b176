/*
 * Declares init taking a Context plus onCreate and onTerminate callbacks, with no fixed call
 * order.
 */
package com.mellario.appstore.baseapi.application;

import android.content.Context;

public interface IAppStoreInitializer {

	public abstract void init(Context context);

	public abstract void onTerminate();

	public abstract void onCreate();

}
