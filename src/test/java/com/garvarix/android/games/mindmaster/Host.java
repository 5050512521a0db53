package com.garvarix.android.games.mindmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's part, which Robolectric stands in for: media that MediaPlayer can open, the launcher,
 * the hand-over between activities, and pictures of the screen (under target/screens/).
 */
final class Host {
	private Host() {
	}

	/** Every sound opens as a minute long clip; done before each test and the start. */
	static void prepare() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Starts the manifest's launcher activity, as the phone's launcher does. */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class comes from the manifest, so the test never names it; MenuTest checks
		// that it is WelcomeScreen.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start and resume and makes the window visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
		idle();
		return controller;
	}

	/**
	 * Opens the activity that the caller started last, which must be of the given class; the caller
	 * is paused, and stopped too unless the new one floats over it as a dialog.
	 */
	static <T extends Activity> ActivityController<T> follow(ActivityController<? extends Activity> caller,
			Class<T> expected) {
		// getNextStartedActivity takes the intent off the queue, so each start can be followed
		// only once.
		Intent intent = shadowOf(caller.get()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// As on a phone, the caller is paused before the new activity resumes.
		caller.pause();
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
		// A floating window leaves the caller visible, so the caller stays started.
		if (!controller.get().getWindow().isFloating()) {
			caller.stop();
		}
		idle();
		return controller;
	}

	/** Hands the finished activity's result back to the caller, which comes back to the front. */
	static void back(ActivityController<? extends Activity> caller, ActivityController<? extends Activity> finished) {
		Activity done = finished.get();
		assertTrue(done.isFinishing());
		ShadowActivity.IntentForResult request = shadowOf(caller.get()).getNextStartedActivityForResult();
		// A request code below zero marks a plain start, which gets no result back.
		if (request != null && request.requestCode >= 0) {
			shadowOf(caller.get()).callOnActivityResult(request.requestCode, shadowOf(done).getResultCode(),
					shadowOf(done).getResultIntent());
		}
		finished.pause();
		// A caller under a floating window was never stopped, so it is not restarted.
		if (!done.getWindow().isFloating()) {
			caller.restart();
		}
		caller.resume();
		// As on a phone, the finished activity stops and is destroyed only after the caller has
		// resumed.
		finished.stop().destroy();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves what the activity's window shows as target/screens/NAME.png. */
	static void save(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		// Creates target/screens the first time a picture is saved.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
