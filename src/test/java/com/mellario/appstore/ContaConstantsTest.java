/*
 * Tests ContaConstants helpers on Robolectric's application: the user confirmation stored in
 * default shared preferences, the ask text read from a file in the app's files folder with a
 * built-in string as fallback, and boolean flags read from the application's meta-data. metaData
 * is shared with the other tests, which use it to set flags through the shadow package manager.
 */
package com.mellario.appstore;

import static com.mellario.appstore.AppTestSupport.app;
import static com.mellario.appstore.ContaConstants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.mpgame.gksc.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The confirm, ask-text and meta-data rules the shell's screens and receivers rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContaConstantsTest {

	@After
	public void tearDown() {
		AppTestSupport.awaitBootEnded();
	}

	static void metaData(String... flags) {
		Bundle bundle = new Bundle();
		for (String flag : flags) {
			bundle.putBoolean(flag, true);
		}
		// The bundle is replaced as a whole, so flags set by an earlier call are dropped.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = bundle;
	}

	@Test
	public void confirmHoldsForTheTickedCurrentVersionOnly() {
		assertFalse(isUserManualConfirm(app()) || isUserManualConfirmSure(app()));
		// Without the tick only the sure check holds; only the ticked call makes
		// isUserManualConfirm true.
		ConfirmUserAsk(false, app());
		assertFalse(isUserManualConfirm(app()));
		assertTrue(isUserManualConfirmSure(app()));
		ConfirmUserAsk(true, app());
		assertTrue(isUserManualConfirm(app()));
		// Overwriting ASK_MANUAL_CHECK_VER with 7 turns both checks false, so a confirmation holds
		// only for the version value stored with it.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong(ASK_MANUAL_CHECK_VER, 7).commit();
		assertFalse(isUserManualConfirm(app()) || isUserManualConfirmSure(app()));
	}

	@Test
	public void askTextFallsBackToTheBuiltInOneWhenTheCacheIsMissingOrEmpty() throws Exception {
		String builtIn = app().getString(R.string.netnotecontent);
		assertEquals(builtIn, QueryAskContent(app()));
		File cache = new File(app().getFilesDir(), ASK_CONTRNT_LOCAL_FILE);
		// An empty cache file must count the same as a missing one.
		Files.write(cache.toPath(), new byte[0]);
		assertEquals(builtIn, QueryAskContent(app()));
		Files.write(cache.toPath(), "caf\u00e9".getBytes("UTF-8"));
		assertEquals("caf\u00e9", QueryAskContent(app()));
	}

	@Test
	public void metaDataFlagsAreFalseUnlessSet() {
		// Null meta-data must read as false rather than fail.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = null;
		assertFalse(isDisableGxb(app()));
		metaData(DISABLE_GXB);
		assertTrue(isDisableGxb(app()));
		assertFalse(getBooleanMetaDate(app(), DISABLE_PUSH));
	}
}
