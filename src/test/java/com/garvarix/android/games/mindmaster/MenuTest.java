/*
 * Checks the welcome menu that the launcher opens: its button images for the pressed, selected and
 * checked states, the flash animation, the looping music, the mode choice passed to the game, and
 * the rules and about dialogs. It also checks that every R id names its resource. The static
 * helpers image, touch and assertMusicPlays are also used by GameTest.
 */
package com.garvarix.android.games.mindmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private ActivityController<? extends Activity> menu;

	@Before
	public void launch() throws Exception {
		Host.prepare();
		menu = Host.launch();
	}

	static int image(View button) {
		// Returns the resource id that the button's current drawable was made from; a view that is
		// not an ImageButton throws ClassCastException.
		return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
	}

	static void touch(View view, int action) {
		// Sends one event at (5, 5) with a down time of 0, so callers must send DOWN and UP
		// separately when they need both.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, 5, 0));
	}

	static void assertMusicPlays(Activity activity, boolean looping) {
		MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(looping, player.isLooping());
	}

	@Test
	public void launcherOpensTheMenuWithItsButtonsFlashAndLoopingMusic() throws Exception {
		Activity activity = menu.get();
		// The launcher activity in the manifest must be WelcomeScreen.
		assertSame(WelcomeScreen.class, activity.getClass());
		// Normal mode starts checked and Hard does not.
		int[][] buttons = {{R.id.btn_start, R.drawable.btn_start}, {R.id.btn_rules, R.drawable.btn_rules},
				{R.id.btn_about, R.drawable.btn_about}, {R.id.btn_normal, R.drawable.btn_normal_checked},
				{R.id.btn_hard, R.drawable.btn_hard}};
		for (int[] button : buttons) {
			View view = activity.findViewById(button[0]);
			assertTrue(view.isShown());
			assertEquals(button[1], image(view));
		}
		View flash = activity.findViewById(R.id.img_main_flash);
		assertEquals(View.VISIBLE, flash.getVisibility());
		Drawable frame = flash.getBackground();
		// 300 ms of looper time must be enough for the flash to move to another frame.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNotSame(frame, flash.getBackground());
		assertMusicPlays(activity, true);
		Host.save(activity, "welcome_screen");
	}

	@Test
	public void buttonShowsPressedThenSelectedThenNormalImages() {
		View rules = menu.get().findViewById(R.id.btn_rules);
		// Down shows the pressed image and up the selected one; moving focus away brings back the
		// normal image. The Enter key gives the same sequence.
		touch(rules, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.btn_rules_pressed, image(rules));
		touch(rules, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.btn_rules_selected, image(rules));
		menu.get().findViewById(R.id.btn_about).requestFocus();
		assertEquals(R.drawable.btn_rules, image(rules));
		rules.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(R.drawable.btn_rules_pressed, image(rules));
		rules.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(R.drawable.btn_rules_selected, image(rules));
	}

	@Test
	public void modeChoiceShowsCheckedImageAndGoesToTheGame() {
		Activity activity = menu.get();
		View normal = activity.findViewById(R.id.btn_normal);
		View hard = activity.findViewById(R.id.btn_hard);
		// Choosing one mode unchecks the other. A DPAD_CENTER or Enter key down alone switches the
		// choice, and Hard reaches the game as game_mode 1.
		touch(hard, MotionEvent.ACTION_DOWN);
		touch(hard, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.btn_hard_selected_checked, image(hard));
		assertEquals(R.drawable.btn_normal, image(normal));
		normal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(R.drawable.btn_normal_selected_checked, image(normal));
		assertEquals(R.drawable.btn_hard, image(hard));
		hard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		activity.findViewById(R.id.btn_start).performClick();
		ActivityController<MindMaster> game = Host.follow(menu, MindMaster.class);
		assertEquals(1, game.get().getIntent().getIntExtra("game_mode", -1));
		game.pause().stop().destroy();
	}

	@Test
	public void rulesAndAboutOpenAndCloseBackToTheMenu() throws Exception {
		// Each row holds the menu button, the dialog's class, the dialog's close button and the
		// picture name.
		Object[][] screens = {{R.id.btn_rules, HelpScreen.class, R.id.btn_help_close, "help_dialog"},
				{R.id.btn_about, AboutScreen.class, R.id.btn_about_close, "about_dialog"}};
		for (Object[] screen : screens) {
			menu.get().findViewById((Integer) screen[0]).performClick();
			ActivityController<? extends Activity> dialog = Host.follow(menu, (Class<? extends Activity>) screen[1]);
			Host.save(dialog.get(), (String) screen[3]);
			dialog.get().findViewById((Integer) screen[2]).performClick();
			Host.back(menu, dialog);
			// The menu's music must be looping again after each dialog closes.
			assertMusicPlays(menu.get(), true);
		}
	}

	@Test
	public void eachIdOfRNamesItsResource() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		// Each nested class of R must be the resource type of the same name, and each of its
		// fields must be that resource's entry name. Style fields are the exception: underscores
		// stand for dots, so A_B names the style A.B.
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				assertEquals(field.getName(), type.getSimpleName(), resources.getResourceTypeName(id));
				assertEquals(field.getName().replace('_', type == R.style.class ? '.' : '_'),
						resources.getResourceEntryName(id));
			}
		}
		// Also checks that the drawable can really be loaded, not only its name.
		assertNotNull(resources.getDrawable(R.drawable.solid_red, null));
	}
}
