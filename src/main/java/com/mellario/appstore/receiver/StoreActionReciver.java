/*
 * Passes each received broadcast to an IStoreActionReceiver from the feature registry, gated by
 * the same two ContaConstants checks as PackageReceiver, with isShowIcon as the inverse of the
 * DISABLE_PUSH metadata flag. The lookup runs in the constructor and again per broadcast while
 * nothing is cached. When no implementation exists, the intent goes to the application's
 * addBroadCastIntent instead of being dropped.
 */
package com.mellario.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellario.appstore.ContaConstants;
import com.mellario.appstore.MpGameApplication;
import com.mellario.appstore.baseapi.receiver.IStoreActionReceiver;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

public class StoreActionReciver extends BroadcastReceiver {
	IStoreActionReceiver receiver = null;
	public StoreActionReciver() {
		receiver = FeatureRegistryHolder
		.getFeatureRegisry().queryFeature(IStoreActionReceiver.class);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// When both checks are false the intent is neither forwarded nor handed to the
		// application.
		if((ContaConstants.isDisableGxb(context))||
				ContaConstants.isUserManualConfirmSure(context)){
			if(getIStoreActionReceiver()!=null){
				Log.i("hdt", "Appstore onReceive.."+intent.getAction());
				boolean shouldShow = !ContaConstants.getBooleanMetaDate(context,
						ContaConstants.DISABLE_PUSH);
				// receiver is non-null here because the getter just returned it from the same
				// field.
				receiver.onReceive(context, intent, shouldShow);
			}else{
				Log.w("StoreActionReciver", "Appstore StoreActionReciver广播实现 接口未初始化");
				// Requires the application object to be a MpGameApplication; otherwise this cast
				// throws ClassCastException.
				MpGameApplication application =(MpGameApplication) context.getApplicationContext();
				application.addBroadCastIntent(intent);
			}
			
		}
		
	}
	private IStoreActionReceiver getIStoreActionReceiver() {
		if (receiver == null) {
			receiver = FeatureRegistryHolder
					.getFeatureRegisry().queryFeature(IStoreActionReceiver.class);
		}
		return receiver;

	}

}
