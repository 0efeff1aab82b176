/*
 * Callback for a forwarded broadcast; StoreActionReciver sets isShowIcon from a metadata flag.
 */
package com.mellario.appstore.baseapi.receiver;

import android.content.Context;
import android.content.Intent;

public interface IStoreActionReceiver {
	public abstract void onReceive(Context context, Intent intent,
			boolean isShowIcon);
}
