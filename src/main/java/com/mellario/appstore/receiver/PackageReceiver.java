/*
 * Passes each received broadcast to an IPackageReceiver from the feature registry, but only when
 * ContaConstants.isDisableGxb or isUserManualConfirmSure returns true. The lookup runs in the
 * constructor and again per broadcast while nothing is cached. isShowIcon is the inverse of the
 * DISABLE_APP_UPDATE_NOTIFY metadata flag. Without an implementation the broadcast is only logged.
 */
package com.mellario.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellario.appstore.ContaConstants;
import com.mellario.appstore.baseapi.receiver.IPackageReceiver;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

public class PackageReceiver extends BroadcastReceiver {
	IPackageReceiver receiver = null;
	public PackageReceiver() {
		// The lookup may return null here, so onReceive retries through getIPackageReceiver. A
		// host may build manifest receivers before Application.onCreate sets the registry.
		if (FeatureRegistryHolder.getFeatureRegisry() != null) {
			receiver = FeatureRegistryHolder
			.getFeatureRegisry().queryFeature(IPackageReceiver.class);
		}
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// When both checks are false the broadcast is dropped with no log.
		if((ContaConstants.isDisableGxb(context))||
				ContaConstants.isUserManualConfirmSure(context)){
			if(getIPackageReceiver()!=null){
				// Inverted, so a flag of true gives shouldShow false and false gives true.
				boolean shouldShow = !ContaConstants.getBooleanMetaDate(context,
						ContaConstants.DISABLE_APP_UPDATE_NOTIFY);
				// Uses the field directly because the getter call just above has already filled
				// it.
				receiver.onReceive(context, intent, shouldShow);
			}else{
				Log.w("PackageReceiver", "PackageReceiver广播实现 接口未初始化");
			}
			
		}
		
	}
	private IPackageReceiver getIPackageReceiver() {
		// Queries again only while nothing is cached; once found, the implementation is reused for
		// later broadcasts.
		if (receiver == null) {
			receiver = FeatureRegistryHolder
					.getFeatureRegisry().queryFeature(IPackageReceiver.class);
		}
		return receiver;

	}
}
