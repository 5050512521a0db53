/*
 * Runs one screen of a color-guessing game. The player picks one of four pegs by touch or by the
 * center and Enter keys, then fills it from a six-color palette. The check button hands the row to
 * GameHandler, which decides between a win, a loss and the next turn; on a win or loss the
 * activity returns its result in an Intent and finishes. The peg, palette and check listeners
 * share currentButton, clBtns and selections. In hard mode a TimeCounter thread posts a tick to
 * the UI handler each second, while lifecycle callbacks drive GameHandler, the counter, the music
 * and a background sweep Runnable.
 */
package com.garvarix.android.games.mindmaster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.garvarix.android.games.tools.ButtonProcessor;

import java.util.HashMap;

public class MindMaster extends Activity implements SharedConstants {
    /**
     * Seconds per turn in hard mode: doTick runs about once a second and lowers timeLeft from this
     * value, so a turn left alone is checked after 25 ticks.
     */
    public static final int TIME_TO_LEFT = 25;
    private GameHandler gameHandler;
    /**
     * Peg views by position 0 to 3; selections holds the marker image for the same index, so
     * selections[i] shows that clBtns[i] is the peg being filled.
     */
    private ColorButton[] clBtns;
    private MarkView markView;
    private ImageView selections[];

    /**
     * Bitmap for each palette color plus COLOR_NO_COLOR, keyed by the Color int that
     * ColorButton.setColor receives; one map is shared by all peg buttons.
     */
    private HashMap<Integer, Bitmap> colors;

    private TimeCounter timeCounter;
    private MediaPlayer bkgPlayer;
    private MediaPlayer pegPlayer;
    private MediaPlayer colorPlayer;
    private MediaPlayer checkPlayer;

    /**
     * Index into clBtns of the peg that palette clicks color, or -1 when no peg is chosen; it is
     * reset to -1 after every check, so a color click does nothing until a peg is picked again.
     */
    private int currentButton;
    /**
     * Turn images indexed by the turn number GameHandler reports after a move: entry t is
     * number_(t+1), so the ten entries cover turns 0 to 9.
     */
    private int[] imgNumberIds;
    /**
     * Views revealed one per finished turn; after a move reaching turn t, entry t-1 is made
     * visible, so the nine entries cover turns 1 to 9.
     */
    private int[] imgMarkNumbers;
    private ImageSwitcher imageSwitcher;

    private int mode = MODE_NORMAL;

    /**
     * Created with the activity on the main thread, so every post from the counter thread and the
     * flash animator runs on the UI thread, where the views and timeLeft are touched.
     */
    private Handler handler = new Handler();
    private TextView timeLeftView;
    /**
     * Seconds left in the current hard-mode turn; only doTick and the check button change it, both
     * on the UI thread.
     */
    private int timeLeft = TIME_TO_LEFT;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Window features have to be requested before setContentView, which is why these two calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        // Built before the views are wired because markView and the check path both read from this
        // one instance.
        gameHandler = new GameHandler();
        setContentView(R.layout.mind_master);

        // Fields
        selections = new ImageView[]{
                (ImageView) findViewById(R.id.img_selection_1),
                (ImageView) findViewById(R.id.img_selection_2),
                (ImageView) findViewById(R.id.img_selection_3),
                (ImageView) findViewById(R.id.img_selection_4)
        };

        // Palette buttons
        final ImageButton btnRed = (ImageButton) findViewById(R.id.btn_red);
        setupPaletteButton(btnRed, Color.RED, R.drawable.btn_red, R.drawable.btn_red_selected, R.drawable.btn_red_pressed);
        final ImageButton btnGreen = (ImageButton) findViewById(R.id.btn_green);
        setupPaletteButton(btnGreen, Color.GREEN, R.drawable.btn_green, R.drawable.btn_green_selected, R.drawable.btn_green_pressed);
        final ImageButton btnBlue = (ImageButton) findViewById(R.id.btn_blue);
        setupPaletteButton(btnBlue, Color.BLUE, R.drawable.btn_blue, R.drawable.btn_blue_selected, R.drawable.btn_blue_pressed);
        final ImageButton btnYellow = (ImageButton) findViewById(R.id.btn_yellow);
        setupPaletteButton(btnYellow, Color.YELLOW, R.drawable.btn_yellow, R.drawable.btn_yellow_selected, R.drawable.btn_yellow_pressed);
        final ImageButton btnWhite = (ImageButton) findViewById(R.id.btn_white);
        setupPaletteButton(btnWhite, Color.WHITE, R.drawable.btn_white, R.drawable.btn_white_selected, R.drawable.btn_white_pressed);
        final ImageButton btnBlack = (ImageButton) findViewById(R.id.btn_black);
        setupPaletteButton(btnBlack, Color.BLACK, R.drawable.btn_black, R.drawable.btn_black_selected, R.drawable.btn_black_pressed);

        // Control buttons
        final ImageButton btnCheck = (ImageButton) findViewById(R.id.btn_check);
        setupCheckButton(btnCheck, R.drawable.btn_check, R.drawable.btn_check_selected, R.drawable.btn_check_pressed);
        final ImageButton btnQuitToMenu = (ImageButton) findViewById(R.id.btn_quit_to_menu);
        setupQuitButton(btnQuitToMenu, R.drawable.btn_quit_to_menu, R.drawable.btn_quit_to_menu_selected, R.drawable.btn_quit_to_menu_pressed);
        final ImageButton btnMusikOn = (ImageButton) findViewById(R.id.btn_music_on);
        setupMusicButton(btnMusikOn, MUSIC_ON, R.drawable.btn_music_on, R.drawable.btn_music_on_selected, R.drawable.btn_music_on_pressed);
        final ImageButton btnMusikOff = (ImageButton) findViewById(R.id.btn_music_off);
        setupMusicButton(btnMusikOff, MUSIC_OFF, R.drawable.btn_music_off, R.drawable.btn_music_off_selected, R.drawable.btn_music_off_pressed);

        // Setup colored buttons
        colors = createColorsMap();
        // colors must exist before this array is built, since each setupColorButton call hands the
        // map to its button.
        clBtns = new ColorButton[]{
                setupColorButton((ColorButton) findViewById(R.id.btn_color_1), 0),
                setupColorButton((ColorButton) findViewById(R.id.btn_color_2), 1),
                setupColorButton((ColorButton) findViewById(R.id.btn_color_3), 2),
                setupColorButton((ColorButton) findViewById(R.id.btn_color_4), 3)
        };

        currentButton = -1;

        // MarkView
        markView = (MarkView) findViewById(R.id.mark_view);
        markView.setGameHandler(gameHandler);


        imgNumberIds = new int[]{
                R.drawable.number_1,
                R.drawable.number_2,
                R.drawable.number_3,
                R.drawable.number_4,
                R.drawable.number_5,
                R.drawable.number_6,
                R.drawable.number_7,
                R.drawable.number_8,
                R.drawable.number_9,
                R.drawable.number_10
        };
        imgMarkNumbers = new int[]{
                R.id.img_mark_num_1,
                R.id.img_mark_num_2,
                R.id.img_mark_num_3,
                R.id.img_mark_num_4,
                R.id.img_mark_num_5,
                R.id.img_mark_num_6,
                R.id.img_mark_num_7,
                R.id.img_mark_num_8,
                R.id.img_mark_num_9
        };
        imageSwitcher = (ImageSwitcher) findViewById(R.id.turn_switcher);
        // The factory has to be set before setImageResource, because the switcher takes its image
        // views from it; the fade animations then apply to each later turn change.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return new ImageView(MindMaster.this);
            }
        });
        imageSwitcher.setImageResource(R.drawable.number_1);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        // Time left view
        timeLeftView = (TextView) findViewById(R.id.text_time_left);
        // The turn indicator fades between alpha 1 and 0 in 2.5 s passes, and REVERSE makes each
        // repeat run the other way; the interpolator below keeps it fully visible for two of every
        // four passes.
        final AlphaAnimation turnAnimation = new AlphaAnimation(1, 0);
        turnAnimation.setDuration(2500);
        turnAnimation.setRepeatCount(Animation.INFINITE);
        turnAnimation.setRepeatMode(Animation.REVERSE);
        turnAnimation.setInterpolator(new Interpolator() {
            // Counts passes of the repeating animation from 0 to 3; it lives in the interpolator
            // so getInterpolation can read it.
            private int count = 0;

            {
                // The listener is attached from the interpolator's initializer so it can reach
                // count; onAnimationRepeat advances it once per 2.5 s pass.
                turnAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        count++;
                        if (count == 4) {
                            count = 0;
                        }
                    }
                });
            }

            @Override
            public float getInterpolation(float input) {
                // Returning 0 pins the alpha at its start value of 1. Tracing one 10 s cycle:
                // passes 0 and 1 stay opaque, pass 2 runs forward from 1 to 0, and pass 3,
                // reversed, runs back from 0 to 1.
                return count <= 1 ? 0 : input;
            }
        });
        findViewById(R.id.img_turn_flash).startAnimation(turnAnimation);

        // Hard mode is the timed game: it shows the countdown and runs TimeCounter.
        mode = getIntent().getIntExtra(GAME_MODE, MODE_NORMAL);
        // Only hard mode shows the countdown text; the same mode check guards every TimeCounter
        // call in the lifecycle methods.
        if (mode == MODE_HARD) {
            timeLeftView.setVisibility(View.VISIBLE);
        }

        // The looping background track is started in onResume and paused in onPause; the three
        // effect players are played from the peg, palette and check listeners, and all four are
        // released in onDestroy.
        bkgPlayer = MediaPlayer.create(this, R.raw.game);
        bkgPlayer.setLooping(true);
        pegPlayer = MediaPlayer.create(this, R.raw.peg);
        colorPlayer = MediaPlayer.create(this, R.raw.color);
        checkPlayer = MediaPlayer.create(this, R.raw.check);
    }

    /**
     * Creates and starts the thread only when none exists, so onStart after onStop gets a fresh
     * one and a repeated call does not start a second.
     */
    private void startTimeCounting() {
        if (timeCounter == null) {
            timeCounter = new TimeCounter();
            timeCounter.start();
        }
    }

    /**
     * Ends the thread and drops it; clearing the field lets the next startTimeCounting build a new
     * thread, since a finished Thread cannot be started again.
     */
    private void stopTimeCounting() {
        if (timeCounter != null) {
            timeCounter.kill();
            timeCounter = null;
        }
    }

    //============================================================
    // Custom methods

    private void doTick() {
        // Called on the UI thread from TimeCounter posts. Example: from 25, the 25th tick brings
        // timeLeft to 0, which checks the row, even an empty one, and restarts the display at 25.
        timeLeft--;
        if (timeLeft <= 0) {
            doCheck();
            timeLeft = TIME_TO_LEFT;
        }
        timeLeftView.setText(timeLeft + "");
    }

    /**
     * This reads the four pegs, then clears them and the selection marks before evaluating, so
     * every path leaves an empty row. COLOR_NO_COLOR means an empty peg.
     */
    private void doCheck() {
        int[] guess = new int[DIM_X];
        for (int i = 0; i < DIM_X; i++) {
            guess[i] = clBtns[i].getColor();
            selections[i].setVisibility(View.INVISIBLE);
            clBtns[i].setColor(COLOR_NO_COLOR);
        }

        // A win reports victory, the solution, the turns used as getTurn()+1 and the elapsed time
        // to the caller, then closes the screen.
        if (gameHandler.doCheckWin(guess)) {
            gameHandler.doEnd();
            final Intent intent = new Intent();
            intent.putExtra(GAME_VICTORY, true);
            intent.putExtra(GAME_COLORS, gameHandler.getGivenMatrix());
            intent.putExtra(GAME_TURN, gameHandler.getTurn() + 1);
            intent.putExtra(GAME_TIME, gameHandler.getTime());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Turn 9 is the last index of the ten-entry number table; a miss there is a loss and
            // returns only the outcome and the solution.
            if (gameHandler.getTurn() == 9) {
                gameHandler.doEnd();
                final Intent intent = new Intent();
                intent.putExtra(GAME_VICTORY, false);
                intent.putExtra(GAME_COLORS, gameHandler.getGivenMatrix());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Otherwise the guess is stored, and the turn read back afterward picks the new
                // number image and the mark label to show, so it has to stay within 1 to 9 for
                // both arrays.
                gameHandler.doTurn(guess);
                imageSwitcher.setImageResource(imgNumberIds[gameHandler.getTurn()]);
                markView.invalidate();
                findViewById(imgMarkNumbers[gameHandler.getTurn() - 1]).setVisibility(View.VISIBLE);
            }
        }
        // No peg stays selected, matching the markers hidden above.
        currentButton = -1;
    }

    /**
     * The capacity covers the six palette colors plus the empty-peg entry.
     */
    private HashMap<Integer, Bitmap> createColorsMap() {
        final HashMap<Integer, Bitmap> colors = new HashMap<Integer, Bitmap>(7);
        colors.put(Color.WHITE, BitmapFactory.decodeResource(getResources(), R.drawable.white));
        colors.put(Color.BLACK, BitmapFactory.decodeResource(getResources(), R.drawable.black));
        colors.put(Color.RED, BitmapFactory.decodeResource(getResources(), R.drawable.red));
        colors.put(Color.GREEN, BitmapFactory.decodeResource(getResources(), R.drawable.green));
        colors.put(Color.BLUE, BitmapFactory.decodeResource(getResources(), R.drawable.blue));
        colors.put(Color.YELLOW, BitmapFactory.decodeResource(getResources(), R.drawable.yellow));
        // The empty peg is drawn with the selection image.
        colors.put(COLOR_NO_COLOR, BitmapFactory.decodeResource(getResources(), R.drawable.color_selection));

        return colors;
    }

    /**
     * A peg becomes the palette target by touch or by DPAD center or Enter; either way all four
     * markers are hidden before the chosen one is shown, so these listeners leave at most one
     * visible.
     */
    private ColorButton setupColorButton(ColorButton button, final int btnNumber) {
        button.setFocusableInTouchMode(true);
        button.setColors(colors);

        button.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int code, KeyEvent event) {
                boolean handled = false;
                final int key = event.getKeyCode();
                switch (key) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Markers change only on key down, while the sound, currentButton and the
                        // handled result apply to every event with these codes, key up included.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            for (int i = selections.length - 1; i >= 0; i--) {
                                selections[i].setVisibility(View.INVISIBLE);
                            }
                            selections[btnNumber].setVisibility(View.VISIBLE);
                        }
                        pegPlayer.start();
                        currentButton = btnNumber;
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    for (int i = selections.length - 1; i >= 0; i--) {
                        selections[i].setVisibility(View.INVISIBLE);
                    }
                    selections[btnNumber].setVisibility(View.VISIBLE);
                    pegPlayer.start();
                    currentButton = btnNumber;
                }
                // Returning false leaves the touch to the view's own handling after the selection
                // is recorded.
                return false;
            }
        });

        return button;
    }

    private void setupPaletteButton(ImageButton button, final int color,
                                    int btnNormal, int btnSelected, int btnPressed) {
        // ButtonProcessor serves as the focus, key and touch listener, given the normal, selected
        // and pressed images; the same setup is repeated for the check, music and quit buttons.
        final ButtonProcessor btnProcessor = new ButtonProcessor(button, btnNormal, btnSelected, btnPressed);

        button.setFocusableInTouchMode(true);
        button.setOnFocusChangeListener(btnProcessor);
        button.setOnKeyListener(btnProcessor);
        button.setOnTouchListener(btnProcessor);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click with no peg chosen is ignored; otherwise it overwrites that peg's color,
                // so a peg can be recolored any number of times before the check.
                if (currentButton != -1) {
                    colorPlayer.start();
                    clBtns[currentButton].setColor(color);
                }
            }
        });
    }

    private void setupCheckButton(ImageButton button, int btnNormal, int btnSelected, int btnPressed) {
        final ButtonProcessor btnProcessor = new ButtonProcessor(button, btnNormal, btnSelected, btnPressed);

        button.setFocusableInTouchMode(true);
        button.setOnFocusChangeListener(btnProcessor);
        button.setOnKeyListener(btnProcessor);
        button.setOnTouchListener(btnProcessor);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs only if at least one of the four pegs holds a color, and the
                // break makes it run once; an all-empty row does nothing, while a partly filled
                // row is checked with COLOR_NO_COLOR in its empty places.
                for (int i = 3; i >= 0; i--) {
                    if (clBtns[i].getColor() != COLOR_NO_COLOR) {
                        checkPlayer.start();
                        doCheck();
                        // The next turn gets the whole countdown, as after doTick's check at 0.
                        timeLeft = TIME_TO_LEFT;
                        timeLeftView.setText(timeLeft + "");
                        break;
                    }
                }
            }
        });
    }

    private void setupMusicButton(ImageButton button, final int flag, int btnNormal, int btnSelected, int btnPressed) {
        final ButtonProcessor btnProcessor = new ButtonProcessor(button, btnNormal, btnSelected, btnPressed);

        button.setFocusableInTouchMode(true);
        button.setOnFocusChangeListener(btnProcessor);
        button.setOnKeyListener(btnProcessor);
        button.setOnTouchListener(btnProcessor);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MUSIC_ON resumes the background music and MUSIC_OFF pauses it.
                if (flag == MUSIC_ON) {
                    bkgPlayer.start();
                } else if (flag == MUSIC_OFF) {
                    bkgPlayer.pause();
                }
            }
        });

    }

    private void setupQuitButton(ImageButton button, int btnNormal, int btnSelected, int btnPressed) {
        final ButtonProcessor btnProcessor = new ButtonProcessor(button, btnNormal, btnSelected, btnPressed);

        button.setFocusableInTouchMode(true);
        button.setOnFocusChangeListener(btnProcessor);
        button.setOnKeyListener(btnProcessor);
        button.setOnTouchListener(btnProcessor);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving by this button returns RESULT_CANCELED with no data, unlike the win and
                // loss paths, which return RESULT_OK.
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });
    }

    //============================================================
    // Android methods

    @Override
    protected void onStart() {
        super.onStart();
        // A game left and come back to goes on; only a new one is started.
        if (!gameHandler.isStarted()) {
            gameHandler.doStart();
        }
        // The counter thread is created here so it exists before onResume calls into it.
        if (mode == MODE_HARD) {
            startTimeCounting();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameHandler.doResume();
        if (mode == MODE_HARD) {
            // timeCounter is non-null here because onStart, which always precedes onResume,
            // created it; this call wakes the thread from its wait.
            timeCounter.startTimeCounting();
        }

        final View flash = findViewById(R.id.img_bkg_flash);
        // The animator is built on the first resume only and then reused, so its column position
        // and pixel buffers carry over from a pause to the next resume.
        if (animator == null) {
            animator = new Runnable() {
                private static final int WIDTH = 357;
                private static final int HEIGHT = 120;

                // pixels holds the frame shown; drawnPixels keeps the image as first drawn, which
                // applyMask uses to tell image pixels from empty ones.
                private int pixels[] = new int[WIDTH * HEIGHT];
                private int[] drawnPixels;
                private int startingColumn;
                private int step;
                private int[] mask;
                private boolean animateIn;

                {
                    // Initialize pixels
                    Bitmap b = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    // The flash view's background is rendered once into a 357 by 120 ARGB bitmap
                    // to get its pixels.
                    flash.getBackground().setBounds(0, 0, WIDTH, HEIGHT);
                    flash.getBackground().draw(c);
                    b.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
                    drawnPixels = pixels.clone();
                    // Every drawn pixel gets alpha 0, so the image starts hidden before the view
                    // is made visible.
                    applyMask(0, WIDTH, 0xFFFFFF);
                    flash.setBackgroundDrawable(new BitmapDrawable(Bitmap.createBitmap(pixels, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)));
                    flash.setVisibility(View.VISIBLE);

                    startingColumn = 0;
                    // The edge moves 3 columns per frame.
                    step = 3;
                    // Each entry becomes a pixel's alpha byte through mask[i] << 24; entry i is
                    // written i columns away from the moving edge, so the 43 entries set how alpha
                    // changes across a 43-column band.
                    mask = new int[]{0x00, 0x00, 0x00, 0x01, 0x02, 0x03, 0x04, 0x06, 0x08,
                            0x0B, 0x10, 0x16, 0x1B, 0x23, 0x2B, 0x32, 0x3C, 0x46, 0x50, 0x5A, 0x64,
                            0x6E, 0x78, 0x82, 0x8C, 0x96, 0xA0, 0xAA, 0xB4, 0xBE, 0xC8, 0xD2, 0xDC,
                            0xE6, 0xF0, 0xF5, 0xF8, 0xFA, 0xFB, 0xFC, 0xFD, 0xFE, 0xFF};
                    animateIn = true;
                }

                @Override
                public void run() {
                    // Coming in, entry i goes to column startingColumn - i - 1, left of the edge,
                    // and columns outside 0 to WIDTH-1 are skipped. Example: at startingColumn 30,
                    // entries 0 to 29 fill columns 29 down to 0 and the rest fall off the left
                    // side.
                    if (animateIn) {
                        for (int i = 0; i < mask.length; i++) {
                            if (startingColumn - i - 1 >= 0 && startingColumn - i - 1 < WIDTH) {
                                applyMask(startingColumn - i - 1, startingColumn - i, mask[i] << 24 | 0xFFFFFF);
                            }
                        }
                    } else {
                        for (int i = 0; i < mask.length; i++) {
                            // Going out, the entries run rightward from startingColumn.
                            if (startingColumn + i >= 0 && startingColumn + i < WIDTH) {
                                applyMask(startingColumn + i, startingColumn + i + 1, mask[i] << 24 | 0xFFFFFF);
                            }
                        }
                    }
                    startingColumn += step;
                    if (animateIn) {
                        // The in sweep ends once the whole band has passed the right side:
                        // stepping 0, 3, 6 and so on, the first value above 357 + 43 = 400 is 402,
                        // after 134 frames; the out sweep then starts 43 columns left of the
                        // image.
                        if (startingColumn > WIDTH + mask.length) {
                            startingColumn = -mask.length;
                            animateIn = false;
                        }
                    } else {
                        // Going out from -43, the first value at or past 357 is 359, again after
                        // 134 frames, about 13.4 s at one frame per 100 ms; then the in sweep
                        // starts over at column 0.
                        if (startingColumn >= WIDTH) {
                            startingColumn = 0;
                            animateIn = true;
                        }
                    }
                    // A new bitmap built from the edited pixels replaces the background each
                    // frame, which is what makes the change visible.
                    flash.setBackgroundDrawable(new BitmapDrawable(Bitmap.createBitmap(pixels, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)));

                    // The runnable reposts itself every 100 ms until onPause removes it.
                    handler.postAtTime(this, SystemClock.uptimeMillis() + 100);
                }

                // Sets the alpha of columns colStart up to, but not including, colEnd to the alpha
                // byte of mask; run passes one column per call.
                private void applyMask(int colStart, int colEnd, int mask) {
                    for (int i = colStart; i < colEnd; i++) {
                        for (int j = 0; j < HEIGHT; j++) {
                            if (drawnPixels[j * WIDTH + i] != 0) {
                                // The OR forces the alpha byte to FF, and the AND then replaces it
                                // with the mask's alpha while keeping RGB. Pixels that were fully 0
                                // as drawn are skipped, so transparent areas of the image stay
                                // transparent, while black pixels masked to 0 come back.
                                pixels[j * WIDTH + i] = (pixels[j * WIDTH + i] | 0xFF000000) & mask;
                            }
                        }
                    }

                }
            };
        }
        // The first frame comes 200 ms after each resume; onPause cancels it.
        handler.postDelayed(animator, 200);
        bkgPlayer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the flash loop; the animator keeps its state for the next resume.
        handler.removeCallbacks(animator);
        if (mode == MODE_HARD) {
            // Pausing only stops ticks; the thread stays alive and waits until onResume wakes it.
            timeCounter.stopTimeCounting();
        }
        gameHandler.doPause();
        bkgPlayer.pause();
    }

    @Override
    protected void onStop() {
        if (mode == MODE_HARD) {
            // Counting already stopped in onPause; here the thread is ended and cleared so onStart
            // can make a new one.
            stopTimeCounting();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Each player is stopped and released; all four are created once in onCreate.
        bkgPlayer.stop();
        bkgPlayer.release();
        pegPlayer.stop();
        pegPlayer.release();
        colorPlayer.stop();
        colorPlayer.release();
        checkPlayer.stop();
        checkPlayer.release();
        super.onDestroy();
    }

    /**
     * Shared between onResume, which creates and posts it, and onPause, which removes its
     * callbacks.
     */
    private Runnable animator;

    /**
     * Daemon thread that, while inProgress is true, sleeps a second and posts doTick to the UI
     * handler; while it is false, the thread waits on its own monitor until startTimeCounting
     * notifies it or kill interrupts it.
     */
    private class TimeCounter extends Thread {
        /**
         * Volatile because the UI thread sets it and the loop reads it without holding the lock.
         */
        private volatile boolean inProgress;
        private boolean alive;

        private TimeCounter() {
            // As a daemon it does not keep the process alive.
            setDaemon(true);
            alive = true;
        }

        /**
         * The flag is set and notify is called under the same lock the loop holds when it tests
         * inProgress before wait, so the wake-up cannot slip in between that test and the wait.
         */
        public void startTimeCounting() {
            synchronized (this) {
                inProgress = true;
                notify();
            }
        }

        /**
         * The loop sees this only after its current one-second sleep, which still posts that tick.
         */
        public void stopTimeCounting() {
            synchronized (this) {
                inProgress = false;
            }
        }

        /**
         * Clears alive and interrupts. SystemClock.sleep does not throw on interrupt but keeps the
         * interrupt status, so if the thread is sleeping, its next wait throws at once and the
         * loop ends on the alive check.
         */
        public void kill() {
            alive = false;
            reset();
        }

        /**
         * Interrupting wakes a thread blocked in wait; kill relies on this.
         */
        public void reset() {
            synchronized (this) {
                interrupt();
            }
        }

        @Override
        public void run() {
            // The outer loop holds the thread until kill; the inner loop gives one tick per second
            // while counting is on.
            while (alive) {
                while (inProgress) {
                    SystemClock.sleep(1000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            doTick();
                        }
                    });
                }
                synchronized (this) {
                    try {
                        // Re-testing under the lock skips the wait if startTimeCounting ran in the
                        // meantime; an InterruptedException just returns to the alive test.
                        if (!inProgress) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                }
            }
        }
    }
}
