/*
 * Drives the game screen in Robolectric the way a player would. Each test launches the launcher
 * menu, presses Start (touching Hard first when asked), then plays rows by touching pegs, clicking
 * palette colors and Check. It reads the results from views, media player states and the private
 * gameHandler through reflection. The helpers share the menu controller set before each test and
 * the game controller set by startGame, so startGame must run before any view lookup. A finished
 * game is handed back to the menu with Host.back, and Host.follow then checks that the menu
 * started the victory or defeat screen.
 */
package com.garvarix.android.games.mindmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Index i is the peg in column i of the current row; peg(i) and play(...) use these indexes,
	 * so the order must stay left to right.
	 */
	private static final int[] PEGS = {R.id.btn_color_1, R.id.btn_color_2, R.id.btn_color_3, R.id.btn_color_4};
	/**
	 * Each entry is the selection marker of the peg with the same index in PEGS.
	 */
	private static final int[] SELECTIONS = {R.id.img_selection_1, R.id.img_selection_2, R.id.img_selection_3,
			R.id.img_selection_4};
	/**
	 * Keys are android Color values, which the tests compare directly with ColorButton.getColor()
	 * and the handler's matrices. Each value holds the palette button id at [0] and the
	 * result-screen drawable at [1].
	 */
	private static final Map<Integer, int[]> COLORS = new HashMap<>();

	static {
		// color: palette button, result image
		COLORS.put(Color.RED, new int[] {R.id.btn_red, R.drawable.result_red});
		COLORS.put(Color.GREEN, new int[] {R.id.btn_green, R.drawable.result_green});
		COLORS.put(Color.BLUE, new int[] {R.id.btn_blue, R.drawable.result_blue});
		COLORS.put(Color.YELLOW, new int[] {R.id.btn_yellow, R.drawable.result_yellow});
		COLORS.put(Color.WHITE, new int[] {R.id.btn_white, R.drawable.result_white});
		COLORS.put(Color.BLACK, new int[] {R.id.btn_black, R.drawable.result_black});
	}

	private ActivityController<? extends Activity> menu;
	/**
	 * Set only by startGame; it is still null in any test that has not started a game.
	 */
	private ActivityController<MindMaster> game;

	@Before
	public void launch() throws Exception {
		// Must come before launch, so that the menu's MediaPlayer opens a clip instead of failing.
		Host.prepare();
		menu = Host.launch();
	}

	private MindMaster startGame(boolean hard) {
		if (hard) {
			// A touch down on Hard is enough to select it, as the mode test in MenuTest shows.
			MenuTest.touch(menu.get().findViewById(R.id.btn_hard), MotionEvent.ACTION_DOWN);
		}
		menu.get().findViewById(R.id.btn_start).performClick();
		// Checks that Start opened MindMaster, pauses and stops the menu, and returns the new
		// controller.
		game = Host.follow(menu, MindMaster.class);
		return game.get();
	}

	private View view(int id) {
		return game.get().findViewById(id);
	}

	private GameHandler handler() {
		// The private field is read by name, so renaming it in MindMaster breaks every test that
		// calls this.
		return ReflectionHelpers.getField(game.get(), "gameHandler");
	}

	private ColorButton peg(int index) {
		return (ColorButton) view(PEGS[index]);
	}

	/** Touches each peg that gets a color (0 leaves it empty), clicks the color, then Check. */
	private void play(int... colors) {
		// Expects exactly four colors; a shorter array fails with an index error.
		for (int i = 0; i < 4; i++) {
			if (colors[i] != 0) {
				MenuTest.touch(peg(i), MotionEvent.ACTION_DOWN);
				view(COLORS.get(colors[i])[0]).performClick();
			}
		}
		view(R.id.btn_check).performClick();
		// Runs the work posted to the main looper so that the turn switcher and the marks are up
		// to date before the caller asserts.
		Host.idle();
	}

	/**
	 * Robolectric's ViewAnimator shadow keeps its own displayed child, so the number that the turn
	 * switcher was given is looked for in all of its views.
	 */
	private void assertTurnShown(int number) {
		ImageSwitcher switcher = (ImageSwitcher) view(R.id.turn_switcher);
		Set<Integer> shown = new HashSet<>();
		for (int i = 0; i < switcher.getChildCount(); i++) {
			Drawable drawable = ((ImageView) switcher.getChildAt(i)).getDrawable();
			// A child without an image is recorded as 0, which is not a resource id and so never
			// matches.
			shown.add(drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId());
		}
		assertTrue(shown.contains(number));
	}

	private static int[] wrongRow(int[] code) {
		// Changes only column 0, to a color other than the code's, so the row can never win. For
		// code {RED, G, B, Y} it gives {GREEN, G, B, Y}; for any other first color it gives {RED,
		// ...}.
		return new int[] {code[0] == Color.RED ? Color.GREEN : Color.RED, code[1], code[2], code[3]};
	}

	private static void assertPlays(Activity activity, String field, ShadowMediaPlayer.State state) {
		MediaPlayer player = ReflectionHelpers.getField(activity, field);
		assertEquals(state, shadowOf(player).getState());
	}

	private static void assertResults(Activity activity, int[] code) {
		int[] views = {R.id.img_result_1, R.id.img_result_2, R.id.img_result_3, R.id.img_result_4};
		for (int i = 0; i < 4; i++) {
			View result = activity.findViewById(views[i]);
			assertEquals(COLORS.get(code[i])[1], shadowOf(result.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void twoRowsAreColoredScoredAndDrawn() throws Exception {
		MindMaster activity = startGame(false);
		// Normal mode hides the countdown and never creates a time counter.
		assertEquals(View.INVISIBLE, view(R.id.text_time_left).getVisibility());
		assertNull(ReflectionHelpers.getField(activity, "timeCounter"));
		HashMap<Integer, Bitmap> bitmaps = ReflectionHelpers.getField(activity, "colors");

		MenuTest.touch(peg(0), MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, view(SELECTIONS[0]).getVisibility());
		view(R.id.btn_red).performClick();
		assertEquals(Color.RED, peg(0).getColor());
		// The peg shows the very bitmap from the activity's colors map, not a copy.
		assertSame(bitmaps.get(Color.RED), ((BitmapDrawable) peg(0).getDrawable()).getBitmap());
		// Enter on a peg selects it, just as a touch does, and moves the marker away from peg 0.
		peg(2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(View.VISIBLE, view(SELECTIONS[2]).getVisibility());
		assertEquals(View.INVISIBLE, view(SELECTIONS[0]).getVisibility());
		// Peg 0 is already red, so the first row is {RED, 0, BLUE, 0}, matching rows[0] below.
		play(0, 0, Color.BLUE, 0);

		// Check advances the turn, empties every peg to color 0 with color 0's bitmap, and hides
		// all selection markers.
		assertEquals(1, handler().getTurn());
		for (int i = 0; i < 4; i++) {
			assertEquals(0, peg(i).getColor());
			assertSame(bitmaps.get(0), ((BitmapDrawable) peg(i).getDrawable()).getBitmap());
			assertEquals(View.INVISIBLE, view(SELECTIONS[i]).getVisibility());
		}
		// The switcher shows the number of the next row, so turn 1 shows number_2.
		assertTurnShown(R.drawable.number_2);
		assertEquals(View.VISIBLE, view(R.id.img_mark_num_1).getVisibility());

		// With no peg selected, a palette click colors nothing, and Check on an all-empty row does
		// not use up a turn.
		view(R.id.btn_white).performClick();
		view(R.id.btn_check).performClick();
		assertEquals(0, peg(0).getColor());
		assertEquals(1, handler().getTurn());

		play(0, Color.GREEN, 0, Color.YELLOW);
		assertEquals(2, handler().getTurn());
		assertEquals(View.VISIBLE, view(R.id.img_mark_num_2).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.img_mark_num_3).getVisibility());
		assertTurnShown(R.drawable.number_3);
		// leaving the game and coming back keeps the code and the rows
		int[] code = handler().getGivenMatrix().clone();
		// A stop and restart without destroy; the turn and the code must survive it.
		game.pause().stop().restart().resume();
		assertEquals(2, handler().getTurn());
		assertArrayEquals(code, handler().getGivenMatrix());

		MarkView markView = (MarkView) view(R.id.mark_view);
		Bitmap drawn = Bitmap.createBitmap(markView.getWidth(), markView.getHeight(), Bitmap.Config.ARGB_8888);
		markView.draw(new Canvas(drawn));
		HashMap<Integer, Bitmap> marks = ReflectionHelpers.getField(markView, "marks");
		HashMap<Integer, Bitmap[]> signs = ReflectionHelpers.getField(markView, "signs");
		int[][] rows = {{Color.RED, 0, Color.BLUE, 0}, {0, Color.GREEN, 0, Color.YELLOW}};
		// Taken 5 px in from the right edge at half height, a spot the test treats as background.
		// Empty pegs and zero flags must match it.
		int empty = drawn.getPixel(drawn.getWidth() - 5, drawn.getHeight() / 2);
		for (int row = 0; row < 2; row++) {
			// Row 0 is checked in slot 8 and row 1 in slot 7, so each later row sits one
			// MARK_Y_INC higher.
			int y = 8 - row;
			for (int x = 0; x < 4; x++) {
				int color = rows[row][x];
				int expected = color == 0 ? empty : marks.get(color).getPixel(6, 6);
				// For example, column 2 of row 0 is sampled at MARK_X_OFFSET + 2 * MARK_X_INC + 6,
				// MARK_Y_OFFSET + 8 * MARK_Y_INC + 6.
				assertEquals(expected, drawn.getPixel(MarkView.MARK_X_OFFSET + MarkView.MARK_X_INC * x + 6,
						MarkView.MARK_Y_OFFSET + MarkView.MARK_Y_INC * y + 6));
				int flag = handler().getFlagMatrix()[row][x];
				// signs holds one bitmap per column for each flag, and SIGN_MATRIX gives each
				// column's offset inside the sign area.
				expected = flag == 0 ? empty : signs.get(flag)[x].getPixel(3, 2);
				assertEquals(expected, drawn.getPixel(MarkView.SIGN_X_OFFSET + MarkView.SIGN_MATRIX[x][0] + 3,
						MarkView.SIGN_Y_OFFSET + MarkView.SIGN_Y_INC * y + MarkView.SIGN_MATRIX[x][1] + 2));
			}
		}
		Host.save(activity, "mind_master");
		game.pause().stop().destroy();
	}

	@Test
	public void musicOffAndOnThenQuitToMenu() {
		startGame(false);
		// Starting the game pauses the menu's music and starts the game's own player.
		assertPlays(game.get(), "bkgPlayer", ShadowMediaPlayer.State.STARTED);
		assertPlays(menu.get(), "mediaPlayer", ShadowMediaPlayer.State.PAUSED);
		view(R.id.btn_music_off).performClick();
		assertPlays(game.get(), "bkgPlayer", ShadowMediaPlayer.State.PAUSED);
		view(R.id.btn_music_on).performClick();
		assertPlays(game.get(), "bkgPlayer", ShadowMediaPlayer.State.STARTED);
		view(R.id.btn_quit_to_menu).performClick();
		// Quitting finishes the game with RESULT_CANCELED, and the menu's music loops again
		// afterwards.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(game.get()).getResultCode());
		Host.back(menu, game);
		MenuTest.assertMusicPlays(menu.get(), true);
	}

	@Test
	public void hardModeCountsDownAndChecksTheRowAtZero() throws Exception {
		// Wall-clock time, because WaitingSystemClock makes the countdown sleep for real, twenty
		// times faster.
		long start = System.currentTimeMillis();
		startGame(true);
		TextView timeLeft = (TextView) view(R.id.text_time_left);
		assertEquals(View.VISIBLE, timeLeft.getVisibility());
		MenuTest.touch(peg(1), MotionEvent.ACTION_DOWN);
		view(R.id.btn_black).performClick();
		List<Integer> shown = new ArrayList<>();
		// Polls until the timeout checks the row, giving up after 5 s of real time.
		while (handler().getTurn() == 0 && System.currentTimeMillis() < start + 5000) {
			Thread.sleep(5);
			Host.idle();
			int left = Integer.parseInt(timeLeft.getText().toString());
			// Skips 25 and repeats, so the list holds each new value shown after the countdown
			// begins, and each must be lower than the one before.
			if (left != 25 && (shown.isEmpty() || left != shown.get(shown.size() - 1))) {
				assertTrue(shown.toString(), shown.isEmpty() || left < shown.get(shown.size() - 1));
				shown.add(left);
			}
		}
		// 24 game seconds take at least 24 * 1000 / 20 = 1200 ms of real time.
		assertTrue(System.currentTimeMillis() - start >= 24 * 1000 / WaitingSystemClock.SPEED_UP);
		// At least ten distinct values must appear, and 0 is never shown before the row is
		// checked.
		assertTrue(shown.toString(), shown.size() >= 10 && !shown.contains(0));
		assertEquals(1, handler().getTurn());
		// The timeout checked the row as it stood, with the black peg in column 1.
		assertEquals(Color.BLACK, handler().getGameMatrix()[0][1]);
		assertTrue(Integer.parseInt(timeLeft.getText().toString()) >= 24);
		// Check starts the next turn's countdown afresh too
		while (Integer.parseInt(timeLeft.getText().toString()) > 22 && System.currentTimeMillis() < start + 10000) {
			Thread.sleep(5);
			Host.idle();
		}
		assertTrue(timeLeft.getText().toString(), Integer.parseInt(timeLeft.getText().toString()) <= 22);
		play(Color.RED, 0, 0, 0);
		assertEquals(2, handler().getTurn());
		assertTrue(timeLeft.getText().toString(), Integer.parseInt(timeLeft.getText().toString()) >= 24);
		game.pause().stop().destroy();
	}

	@Test
	public void rightRowOpensVictoryWithCodeTimeAndTurns() throws Exception {
		startGame(false);
		int[] code = handler().getGivenMatrix().clone();
		play(wrongRow(code));
		// Moves the fake clock between the two rows, so the game's time must count at least 65 s.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
		play(code);
		int time = handler().getTime();
		assertTrue(time >= 65);
		Host.back(menu, game);
		ActivityController<VictoryScreen> victory = Host.follow(menu, VictoryScreen.class);
		assertResults(victory.get(), code);
		// Minutes and seconds, each two digits; for example, 65 s shows as "01:05".
		assertEquals(String.format("%02d:%02d", time / 60, time % 60), ((TextView) victory.get().findViewById(R.id.text_time)).getText().toString());
		// Two rows were played, the winning one included.
		assertEquals("2", ((TextView) victory.get().findViewById(R.id.text_turns)).getText().toString());
		assertPlays(victory.get(), "mediaPlayer", ShadowMediaPlayer.State.STARTED);
		Host.save(victory.get(), "victory_screen");
		victory.get().findViewById(R.id.btn_return_to_menu).performClick();
		Host.back(menu, victory);
		MenuTest.assertMusicPlays(menu.get(), true);
	}

	@Test
	public void wrongTenthRowOpensDefeatWithCode() throws Exception {
		startGame(false);
		int[] code = handler().getGivenMatrix().clone();
		for (int turn = 0; turn < 9; turn++) {
			play(wrongRow(code));
		}
		Host.save(game.get(), "mind_master_nine_rows");
		// Nine wrong rows leave the game running; the tenth wrong row ends it in defeat.
		assertFalse(game.get().isFinishing());
		play(wrongRow(code));
		Host.back(menu, game);
		ActivityController<DefeatScreen> defeat = Host.follow(menu, DefeatScreen.class);
		assertResults(defeat.get(), code);
		assertPlays(defeat.get(), "mediaPlayer", ShadowMediaPlayer.State.STARTED);
		Host.save(defeat.get(), "defeat_screen");
		defeat.get().findViewById(R.id.btn_return_to_menu).performClick();
		Host.back(menu, defeat);
		MenuTest.assertMusicPlays(menu.get(), true);
	}
}
