package com.mellario.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.mellario.plugin.api.util.Constants;

/**
 * The app as a device hosts it, named in robolectric.properties. Each test is a new process: the
 * statics an earlier test left are put back when it is made. Robolectric's package manager knows
 * no signing certificate, so the host's part is done here too: the app is signed with the key the
 * build signs the shipped plugin with. The plugin host URL points at the local plugin server's
 * HOST_DESCRIPTION, apart from the files that tests check explicitly.
 */
public class HostedMpGameApplication extends MpGameApplication {

	private boolean started;

	public HostedMpGameApplication() {
		AppTestSupport.newProcess();
	}

	@Override
	public void onCreate() {
		// A failed boot calls onCreate again in the same process.
		if (!started) {
			started = true;
			PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
			info.signatures = new Signature[] { new Signature(AppTestSupport.appCertificate()) };
			Constants.PLUGIN_HOST_URL = AppTestSupport.server().url(AppTestSupport.HOST_DESCRIPTION);
		}
		super.onCreate();
	}
}
