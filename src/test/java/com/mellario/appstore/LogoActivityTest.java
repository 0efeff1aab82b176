/*
 * Drives LogoActivity and MyGamesActivity through Robolectric and checks what they leave behind:
 * the confirm dialog tagged dialog_gxb, the loadFrame entries recorded in UIPluginFacade.EVENTS,
 * and the shortcut-install broadcasts the app sent. launch sets an activity up and then runs the
 * main looper, so work posted during creation has run before the caller checks it. tearDown waits
 * for the boot thread, so its posts do not spill into the next test. MpGameApplicationTest reuses
 * events and shortcuts.
 */
package com.mellario.appstore;

import static com.mellario.appstore.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mpgame.gksc.R;
import com.mellario.appstore.activity.LogoActivity;
import com.mellario.appstore.activity.MyGamesActivity;
import com.mellario.opensky.androidho.ui.UIPluginFacade;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launcher and my games screens: confirm dialog, entry hand-over, shortcuts, memory clean-up. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	@After
	public void tearDown() {
		AppTestSupport.awaitBootEnded();
	}

	static LogoActivity launch(Intent intent) {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
		AppTestSupport.idleMainLooper();
		return logo;
	}

	private static DialogFragment dialog(LogoActivity logo) {
		// Null when the activity showed no confirm dialog.
		return (DialogFragment) logo.getSupportFragmentManager().findFragmentByTag("dialog_gxb");
	}

	private static void confirm(LogoActivity logo, String text, boolean tick) {
		View view = dialog(logo).getDialog().getWindow().getDecorView();
		assertEquals(text, ((TextView) view.findViewById(R.id.note_text)).getText().toString());
		((CheckBox) view.findViewById(R.id.netAsk)).setChecked(tick);
		view.findViewById(R.id.ok_button).performClick();
	}

	static List<String> events(String prefix) {
		return UIPluginFacade.EVENTS.stream().filter(e -> e.startsWith(prefix)).collect(Collectors.toList());
	}

	static List<String> shortcuts() {
		// Keeps only shortcut-install broadcasts, in the order they were sent, mapped to the
		// shortcut names they carry.
		return shadowOf(app()).getBroadcastIntents().stream().filter(i -> AppTools.ACTION_INSTALL_SHORTCUT.equals(i.getAction()))
				.map(i -> i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)).collect(Collectors.toList());
	}

	@Test
	public void confirmDialogShowsTheAskTextAndOnlyATickEndsIt() throws Exception {
		File cache = new File(app().getFilesDir(), ContaConstants.ASK_CONTRNT_LOCAL_FILE);
		Files.write(cache.toPath(), "cached".getBytes("UTF-8"));
		// OK is pressed without a tick, so the dialog is expected again on the next launch.
		confirm(launch(null), "cached", false);
		cache.delete();
		// With the cache deleted the built-in text shows, and ticking here is why the third launch
		// has no dialog.
		confirm(launch(null), app().getString(R.string.netnotecontent), true);
		assertNull(dialog(launch(null)));
		AppTestSupport.awaitBootEnded();
		// All three launches load a frame, whether or not the box was ticked.
		assertEquals(3, events("loadFrame").size());
	}

	@Test
	public void launcherEntryReachesLoadFrame() {
		// Confirming first keeps the dialog away, so the launch goes straight to the frame.
		ContaConstants.ConfirmUserAsk(true, app());
		launch(new Intent().putExtra("Entry", "Entry_Game"));
		AppTestSupport.awaitBootEnded();
		// With no Entry extra the expected event carries Entry_Main.
		launch(null);
		assertEquals(Arrays.asList("loadFrame:Entry_Game", "loadFrame:Entry_Main"), events("loadFrame"));
	}

	@Test
	public void firstLaunchAsksForBothShortcutsOnce() {
		ContaConstants.ConfirmUserAsk(true, app());
		launch(null);
		// The second launch adds no broadcasts: the list holds one of each name, my games first.
		launch(null);
		assertEquals(Arrays.asList(app().getString(R.string.mygames), app().getString(R.string.app_name)), shortcuts());
	}

	@Test
	public void shortcutsFollowMetaDataAndTheAssistantSource() throws Exception {
		// The assistant-source launch finishes by itself, before any confirmation.
		LogoActivity assistant = launch(new Intent().putExtra("source", "2_zhushou_"));
		AppTestSupport.await(assistant::isFinishing);
		ContaConstants.ConfirmUserAsk(true, app());
		for (String flag : new String[] { ContaConstants.DISABLE_MYGAME_SHUTCUT, ContaConstants.DISABLE_LOGO_SHUTCUT }) {
			// PARAM_CONFIG is cleared before each launch so it asks for shortcuts again as a first
			// launch does; each metaData call replaces the previous flag.
			app().getSharedPreferences(ContaConstants.PARAM_CONFIG, 0).edit().clear().commit();
			ContaConstantsTest.metaData(flag);
			launch(null);
		}
		String games = app().getString(R.string.mygames);
		String main = app().getString(R.string.app_name);
		assertEquals(Arrays.asList(games, main, main, games), shortcuts());
	}

	@Test
	public void myGamesLoadsItsFrameOnceConfirmedAndCleansMemoryOncePerMinute() throws Exception {
		AppTestSupport.awaitBootEnded();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		ActivityController<MyGamesActivity> first = Robolectric.buildActivity(MyGamesActivity.class).setup();
		// Read after the unconfirmed first screen, so the later check shows that creating the
		// confirmed screen leaves MEMORY_CLEAR_TIME unchanged.
		long cleaned = prefs.getLong(ContaConstants.MEMORY_CLEAR_TIME, 0);
		ContaConstants.ConfirmUserAsk(true, app());
		MyGamesActivity games = Robolectric.buildActivity(MyGamesActivity.class).setup().get();
		assertEquals(Arrays.asList("loadFrame:goto_MyGames"), events("loadFrame"));
		assertEquals(cleaned, prefs.getLong(ContaConstants.MEMORY_CLEAR_TIME, 0));
		((ViewGroup) games.findViewById(R.id.myGamesScroll)).getChildAt(0).performClick();
		Intent more = shadowOf(games).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(MyGamesActivity.STR_APP_ENTRY_MYGAMES, more.getStringExtra("Entry"));
		games.findViewById(R.id.close_btn).performClick();
		assertTrue(games.isFinishing());
		Thread.sleep(2000);
		// Pausing the first screen brings the clean-up toast, whose text carries a size with one
		// decimal digit, such as 3.2M.
		first.pause();
		AppTestSupport.await(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().matches(".*\\d\\.\\dM.*"));
	}
}
