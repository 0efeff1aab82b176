/*
 * Callback for a forwarded broadcast; PackageReceiver sets isShowIcon from a metadata flag.
 */
package com.mellario.appstore.baseapi.receiver;

import android.content.Context;
import android.content.Intent;

public interface IPackageReceiver {

	public abstract void onReceive(Context context, Intent intent,
			boolean isShowIcon);
}
