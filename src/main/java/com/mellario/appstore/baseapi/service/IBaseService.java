/*
 * Lists the same lifecycle callbacks as android.app.Service (onCreate, onStart, onBind,
 * onStartCommand, onDestroy), plus init with no arguments and resignSelf, which receives a Service
 * instance.
 */
package com.mellario.appstore.baseapi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public interface IBaseService {

	public abstract void onCreate();

	public abstract void onStart(Intent intent, int startId);

	public abstract IBinder onBind(Intent intent);

	public abstract int onStartCommand(Intent intent, int flags, int startId);

	public abstract void onDestroy();

	public abstract void init();

	public abstract void resignSelf(Service s);

}
