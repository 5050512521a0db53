/*
 * Runs the game's title screen, with buttons for start, rules and about, a normal/hard mode
 * toggle, looping welcome music and a light sweep animated over a banner image. Start launches the
 * game for a result, and onActivityResult then opens the victory or defeat screen. The
 * resumePlaying flag decides whether onResume restarts the music, which onStop pauses. The sweep
 * is a Runnable that reposts itself on the Handler every 100 ms until onPause removes it.
 * ModeProcessor holds the chosen mode and swaps each mode button's images on focus, key and touch.
 */
package com.garvarix.android.games.mindmaster;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.garvarix.android.games.tools.ButtonProcessor;

import java.util.HashMap;

public class WelcomeScreen extends Activity implements SharedConstants {

	public static final int TEXT_SIZE = 20;
	public static final boolean DEMO = false;

	private Handler handler = new Handler();
	private ImageButton btnStart;
	private Runnable animator;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Only a display exactly 480 pixels high is forced to landscape; any other height keeps
		// the orientation it would have had.
		if (display.getHeight() == 480) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.welcome_screen);

		btnStart = (ImageButton) findViewById(R.id.btn_start);
		tuneButton(btnStart, R.drawable.btn_start, R.drawable.btn_start_selected, R.drawable.btn_start_pressed,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the flag stops onResume from restarting the music when the game
						// returns; onActivityResult sets it again once the game or its result
						// screen finishes.
						resumePlaying = false;
						Intent intent = new Intent(WelcomeScreen.this, MindMaster.class);
						intent.putExtra(GAME_MODE, modeProcessor.getMode());
						// onActivityResult chains the game to the victory or defeat screen.
						startActivityForResult(intent, ACTIVITY_MIND_MASTER);
					}
				});

		ImageButton btnRules = (ImageButton) findViewById(R.id.btn_rules);
		tuneButton(btnRules, R.drawable.btn_rules, R.drawable.btn_rules_selected, R.drawable.btn_rules_pressed,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WelcomeScreen.this, HelpScreen.class);
						startActivity(intent);
					}
				});

		ImageButton btnAbout = (ImageButton) findViewById(R.id.btn_about);
		tuneButton(btnAbout, R.drawable.btn_about, R.drawable.btn_about_selected, R.drawable.btn_about_pressed,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WelcomeScreen.this, AboutScreen.class);
						startActivity(intent);
					}
				});

		final ImageButton btnNormal = (ImageButton) findViewById(R.id.btn_normal);
		final ImageButton btnHard = (ImageButton) findViewById(R.id.btn_hard);

		modeProcessor = new ModeProcessor(MODE_NORMAL);

		modeProcessor.addMode(btnNormal, MODE_NORMAL, R.drawable.btn_normal, R.drawable.btn_normal_selected,
				R.drawable.btn_normal_checked, R.drawable.btn_normal_selected_checked);

		modeProcessor.addMode(btnHard, MODE_HARD, R.drawable.btn_hard, R.drawable.btn_hard_selected,
				R.drawable.btn_hard_checked, R.drawable.btn_hard_selected_checked);

		mediaPlayer = MediaPlayer.create(this, R.raw.welcome);
		mediaPlayer.setLooping(true);
		resumePlaying = true;
	}

	/**
	 * ButtonProcessor handles focus, key and touch for the three-image look, while onClick does
	 * the action. Being focusable in touch mode lets a touch give the button focus, so its focus
	 * images also show on touch screens.
	 */
	private void tuneButton(final ImageButton btn, int normal, int selected, int pressed, View.OnClickListener onClick) {
    	ButtonProcessor btnProcessor = new ButtonProcessor(btn, normal, selected, pressed);
    	btn.setFocusableInTouchMode(true);
    	btn.setOnClickListener(onClick);
    	btn.setOnFocusChangeListener(btnProcessor);
    	btn.setOnKeyListener(btnProcessor);
    	btn.setOnTouchListener(btnProcessor);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		final View flash = findViewById(R.id.img_main_flash);

		// The animator is built only on the first resume. Later resumes repost the same object, so
		// the sweep continues from its saved row and direction.
		if (animator == null) {
			animator = new Runnable() {
				@Override
				public void run() {
					// On the way in, the 43-row mask band sits above startingRow, with the nearest
					// row at mask[0]. For example, with startingRow 30, rows 29 and 28 get alpha
					// 0, row 26 gets 1 and row 0 gets mask[29] = 190, so the image is revealed
					// from the top down.
					if (animateIn) {
						for (int i = 0; i < mask.length; i++) {
							// The band reaches above row 0 at the start and below the last row at
							// the end, so rows outside 0..HEIGHT-1 are skipped.
							if (startingRow - i - 1 >= 0 && startingRow - i - 1 < HEIGHT)
								applyMask(startingRow - i - 1, startingRow - i, mask[i] << 24 | 0xffffff);
						}
					} else {
						// On the way out, the band lies at and below startingRow, so rows the
						// front has passed end near alpha 0 and the image fades from the top down.
						for (int i = 0; i < mask.length; i++) {
							if (startingRow + i >= 0 && startingRow + i < HEIGHT)
								applyMask(startingRow + i, startingRow + i + 1, mask[i] << 24 | 0xffffff);
						}
					}
					// With a step of 3, the in pass runs 0, 3 … 210, and 210 > 208 (43 + 165) ends
					// it. The out pass runs -43, -40 … 167, ending at the first value of 165 or
					// more.
					startingRow += step;
					if (animateIn) {
						if (startingRow > mask.length + HEIGHT) {
							startingRow = -mask.length;
							animateIn = false;
						}
					} else if (startingRow >= HEIGHT) {
						startingRow = 0;
						animateIn = true;
					}

					// A new bitmap is built from pixels on every tick, and drawnPixels is never
					// changed.
					flash.setBackgroundDrawable(new BitmapDrawable(Bitmap.createBitmap(pixels, WIDTH, HEIGHT,
							Bitmap.Config.ARGB_8888)));
					// The Runnable reposts itself, so it keeps running every 100 ms until
					// removeCallbacks in onPause.
					handler.postAtTime(this, SystemClock.uptimeMillis() + 100);
				}

				private final static int HEIGHT = 165;
				private final static int WIDTH = 36;
				private int[] mask;
				private boolean animateIn;
				private int startingRow, step;
				private int[] pixels = new int[HEIGHT * WIDTH];
				private int[] drawnPixels;

				{
					// Runs once, when the animator is built. It renders the view's current
					// background into a 36x165 bitmap and reads its pixels. It then sets every
					// drawn pixel to alpha 0, so the first in pass starts from an invisible image.
					Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					// The bounds make the drawable fill exactly the 36x165 bitmap, whatever the
					// view's size.
					flash.getBackground().setBounds(0, 0, WIDTH, HEIGHT);
					flash.getBackground().draw(canvas);
					bitmap.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
					// This copy keeps the original pixels, because applyMask needs them to tell
					// transparent pixels apart after pixels has lost its alpha.
					drawnPixels = pixels.clone();
					applyMask(0, HEIGHT, 0x00ffffff);
					flash.setBackgroundDrawable(new BitmapDrawable(Bitmap.createBitmap(pixels, WIDTH, HEIGHT,
							Bitmap.Config.ARGB_8888)));
					flash.setVisibility(View.VISIBLE);
					startingRow = 0;
					step = 3;
					// There are 43 alpha steps rising from 0 to 255, so the fade band is 43 rows
					// tall.
					mask = new int[] {0, 0, 0, 1, 2, 3, 4, 6, 8, 11, 16, 22, 27, 35, 43, 50, 60, 70, 80, 90, 100, 110,
							120, 130, 140, 150, 160, 170, 180, 190, 200, 210, 220, 230, 240, 245, 248, 250, 251, 252,
							253, 254, 255};
					animateIn = true;
				}

				// Makes every non-transparent pixel in rows s1 (inclusive) to s2 (exclusive) fully
				// opaque, then ANDs it with mask. Mask holds alpha in its top byte and 0xffffff
				// below, so RGB is kept and alpha becomes the mask's. Pixels that were fully
				// transparent (value 0) as drawn are skipped, so the image outline never gains
				// alpha, while black pixels masked to 0 come back.
				private void applyMask(int s1, int s2, int mask) {
					for (int i = s1; i < s2; i++) {
						for (int j = 0; j < WIDTH; j++) {
							if (drawnPixels[i * WIDTH + j] != 0) {
								pixels[i * WIDTH + j] = (pixels[i * WIDTH + j] | 0xff000000) & mask;
							}
						}
					}
				}
			};
		}

		// The first tick comes 200 ms after each resume. Since onPause removes the callbacks, only
		// one chain runs at a time.
		handler.postDelayed(animator, 200);

		// The flag is false while the game or a result screen is being opened, so the music stays
		// silent until the player is back on this screen.
		if (resumePlaying) {
			mediaPlayer.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		handler.removeCallbacks(animator);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Music is paused when the screen is no longer visible, and it is stopped and released
		// only in onDestroy.
		mediaPlayer.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mediaPlayer.stop();
		// After release the player cannot be used again, so nothing may touch mediaPlayer past
		// this point.
		mediaPlayer.release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_MIND_MASTER) {
			if (resultCode == RESULT_OK) {
				// data is read only on RESULT_OK. Missing extras default to false and 0, so a
				// missing victory flag leads to the defeat screen.
				boolean victory = data.getBooleanExtra(GAME_VICTORY, false);
				int[] colors = data.getIntArrayExtra(GAME_COLORS);
				if (victory) {
					Intent intent = new Intent(this, VictoryScreen.class);
					intent.putExtra(GAME_COLORS, colors);
					intent.putExtra(GAME_TIME, data.getIntExtra(GAME_TIME, 0));
					intent.putExtra(GAME_TURN, data.getIntExtra(GAME_TURN, 0));
					startActivityForResult(intent, ACTIVITY_VICTORY_SCREEN);
				} else {
					Intent intent = new Intent(this, DefeatScreen.class);
					intent.putExtra(GAME_COLORS, colors);
					startActivityForResult(intent, ACTIVITY_DEFEAT_SCREEN);
				}
			} else {
				// The game ended without RESULT_OK, such as by going back, so no result screen
				// follows and the music resumes in onResume.
				resumePlaying = true;
			}
		} else if (requestCode == ACTIVITY_VICTORY_SCREEN || requestCode == ACTIVITY_DEFEAT_SCREEN) {
			// The player is back from a result screen, so the music starts again on resume.
			resumePlaying = true;
		}
	}

	private MediaPlayer mediaPlayer;
	/**
	 * This is set in onCreate and in onActivityResult and cleared by the start click; onResume
	 * reads it.
	 */
	private boolean resumePlaying;

	private SharedPreferences settings;

	private ModeProcessor modeProcessor;

	/**
	 * Makes the mode buttons act as a radio group. Selecting one sets the previous mode's button
	 * back to its normal image and checks the new one. Each button has four images, from the two
	 * flags "focused" and "is the current mode".
	 */
	private static class ModeProcessor {
		/**
		 * Holders are keyed by mode value, so adding a mode twice replaces the earlier holder.
		 */
		private HashMap<Integer, SelectorHolder> holders = new HashMap<Integer, SelectorHolder>(2);
		private int mode;

		private static class SelectorHolder {
			public int mode;
			public ImageButton btn;
			public int normal;
			public int selected;
			public int normalChecked;
			public int selectedChecked;

			private SelectorHolder(ImageButton btn, int mode, int normal, int selected, int normalChecked,
					int selectedChecked) {
				this.btn = btn;
				this.mode = mode;
				this.normal = normal;
				this.selected = selected;
				this.normalChecked = normalChecked;
				this.selectedChecked = selectedChecked;
			}
		}

		private ModeProcessor(int mode) {
			this.mode = mode;
		}

		public int getMode() {
			return mode;
		}

		public void addMode(final ImageButton btn, final int mode, final int normal, final int selected, final int normalChecked,
				final int selectedChecked) {
			btn.setFocusableInTouchMode(true);
			holders.put(mode, new SelectorHolder(btn, mode, normal, selected, normalChecked, selectedChecked));
			// Only the button for the starting mode shows as checked at first.
			if (this.mode == mode) {
				btn.setImageResource(normalChecked);
			}
			btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (btn == v) {
						if (hasFocus) {
							if (ModeProcessor.this.mode == mode) {
								btn.setImageResource(selectedChecked);
							} else {
								btn.setImageResource(selected);
							}
						} else {
							if (ModeProcessor.this.mode == mode) {
								btn.setImageResource(normalChecked);
							} else {
								btn.setImageResource(normal);
							}
						}
					}
				}
			});

			// ENTER and DPAD_CENTER are consumed on both down and up, but the mode changes only on
			// ACTION_DOWN. Any other key returns false and goes to default handling.
			btn.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean processed = false;
					int key = event.getKeyCode();
					switch (key) {
						case KeyEvent.KEYCODE_ENTER:
						case KeyEvent.KEYCODE_DPAD_CENTER:
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								// The holder for the current mode must exist. MODE_NORMAL is
								// registered in onCreate, so the lookup is never null for the modes
								// shown.
								// The previously chosen button is reset to its unchecked image
								// before this one becomes checked.
								SelectorHolder holder = holders.get(ModeProcessor.this.mode);
								if (btn != holder.btn) {
									holder.btn.setImageResource(holder.normal);
								}
								btn.setImageResource(selectedChecked);
								ModeProcessor.this.mode = mode;
							}
							processed = true;
							break;
					}
					return processed;
				}
			});
			// ACTION_DOWN selects the mode just as a key press does. Returning false leaves the
			// event to the default handling, so the button can still take focus on touch.
			btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						SelectorHolder holder = holders.get(ModeProcessor.this.mode);
						if (btn != holder.btn) {
							holder.btn.setImageResource(holder.normal);
						}
						btn.setImageResource(selectedChecked);
						ModeProcessor.this.mode = mode;
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						// On release or cancel, a button without focus shows the checked image
						// without highlight.
						if (!btn.isFocused()) {
							btn.setImageResource(normalChecked);
						}
					}
					return false;
				}
			});
		}
	}
}
