/*
 * Runs the app as a user would, inside a test. It launches LogoActivity with a launcher intent,
 * presses OK in the confirm dialog without ticking it, waits for the boot to end, then builds the
 * activity the plugin started. show prints each screen's visible text and renders it at 480 by 800
 * pixels into a PNG under target/screens.
 */
package com.mellario.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.mpgame.gksc.R;
import com.mellario.appstore.activity.LogoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher as a user would and shows what it shows: prints each screen's
 * text and saves a PNG of it under target/screens. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
		AppTestSupport.idleMainLooper();
		show("1-logo", logo.getWindow().getDecorView());

		// The confirm dialog is a DialogFragment tagged dialog_gxb, and its window's decor view is
		// what gets drawn.
		Dialog dialog = ((DialogFragment) logo.getSupportFragmentManager().findFragmentByTag("dialog_gxb")).getDialog();
		View dialogView = dialog.getWindow().getDecorView();
		show("2-confirm-dialog", dialogView);
		System.out.println("pressing OK");
		dialogView.findViewById(R.id.ok_button).performClick();

		AppTestSupport.awaitBootEnded();
		Intent next = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		// Drains started activities up to the first one whose class name contains ShardActivity.
		while (next != null && !next.getComponent().getClassName().contains("ShardActivity")) {
			next = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		}
		System.out.println("the plugin opens " + next);
		// The class is loaded by name through the test's own class loader and built as a plain
		// Activity.
		Class<? extends Activity> frameClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName(), true, getClass().getClassLoader()).asSubclass(Activity.class);
		Activity frame = Robolectric.buildActivity(frameClass, next).setup().get();
		AppTestSupport.idleMainLooper();
		show("3-plugin-frame", frame.getWindow().getDecorView());
	}

	private static void show(String name, View view) throws IOException {
		System.out.println("== " + name + " ==");
		printText(view);
		int width = 480;
		int height = 800;
		// EXACTLY specs force a 480 by 800 size whatever the layout asks for, so every PNG has the
		// same dimensions.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getPath());
	}

	private static void printText(View view) {
		// A hidden or gone view is skipped together with all its children, and a text view with
		// empty text prints nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
