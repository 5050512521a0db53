/*
 * Shows the solved code, elapsed time and turn count, with a fading win image and a random victory
 * tune. onCreate reads the colors, time and turns from the launching Intent, paints one result
 * view per color and creates the sound. onStart then plays the tune and onStop frees the player.
 * The return button reports RESULT_OK and closes the screen.
 */
package com.garvarix.android.games.mindmaster;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvarix.android.games.tools.ButtonProcessor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class VictoryScreen extends Activity implements SharedConstants {
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.victory_screen);

        ImageButton btnReturnToMenu = (ImageButton) findViewById(R.id.btn_return_to_menu);
        tuneButton(btnReturnToMenu, R.drawable.btn_return_to_menu, R.drawable.btn_return_to_menu_selected, R.drawable.btn_return_to_menu_pressed, new View.OnClickListener() {
            public void onClick(View view) {
                // Return to menu
                setResult(RESULT_OK, null);
                finish();
            }
        });

        // set images
        ImageView[] resultViews = {
                (ImageView) findViewById(R.id.img_result_1),
                (ImageView) findViewById(R.id.img_result_2),
                (ImageView) findViewById(R.id.img_result_3),
                (ImageView) findViewById(R.id.img_result_4)};

        // colors
        Intent intent = getIntent();
        // The extra must be present and hold at least DIM_X colors, since the loop indexes it
        // directly.
        int[] colors = intent.getIntArrayExtra(GAME_COLORS);
        for (int i = 0; i < DIM_X; ++i) {
            // A value matching no case, such as COLOR_NO_COLOR, leaves that view with the
            // background from the layout.
            switch (colors[i]) {
                case COLOR_BLACK:
                    resultViews[i].setBackgroundResource(R.drawable.result_black);
                    break;
                case COLOR_BLUE:
                    resultViews[i].setBackgroundResource(R.drawable.result_blue);
                    break;
                case COLOR_GREEN:
                    resultViews[i].setBackgroundResource(R.drawable.result_green);
                    break;
                case COLOR_RED:
                    resultViews[i].setBackgroundResource(R.drawable.result_red);
                    break;
                case COLOR_YELLOW:
                    resultViews[i].setBackgroundResource(R.drawable.result_yellow);
                    break;
                case COLOR_WHITE:
                    resultViews[i].setBackgroundResource(R.drawable.result_white);
                    break;
            }
        }
        // time
        int time = intent.getIntExtra(GAME_TIME, 0);
        SimpleDateFormat sdf;
        // Hours are shown only from one hour up: 3725 formats as "01:02:05", while 125 formats as
        // "02:05".
        if (time >= 3600) {
            sdf = new SimpleDateFormat("HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat("mm:ss");
        }
        // The seconds are treated as an instant after the epoch, so GMT keeps the local zone
        // offset from being added to the duration.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        ((TextView) findViewById(R.id.text_time)).setText(sdf.format(new Date(time * 1000)));
        // turns
        ((TextView) findViewById(R.id.text_turns)).setText(intent.getIntExtra(GAME_TURN, 0) + "");

        // animation
        AlphaAnimation turnAnimation = new AlphaAnimation(1.0f, 0.0f);
        turnAnimation.setDuration(2500);
        turnAnimation.setRepeatCount(0);
        turnAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Without fillAfter the view returns to full alpha after the animation, so hiding
                // it keeps the image gone.
                findViewById(R.id.img_win_view).setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

        });
        findViewById(R.id.img_win_view).startAnimation(turnAnimation);

        // sound
        int[] musVars = {R.raw.win_1, R.raw.win_2, R.raw.win_3, R.raw.win_4};
        Random rand = new Random();
        mediaPlayer = MediaPlayer.create(VictoryScreen.this, musVars[rand.nextInt(musVars.length)]);
        mediaPlayer.setLooping(false);
    }

    /**
     * One ButtonProcessor built from the three drawables serves as the focus, key and touch
     * listener, and focusable-in-touch-mode lets the button take focus on touch.
     */
    private void tuneButton(
            ImageButton button,
            int stateDef,
            int stateFocused,
            int statePressed,
            View.OnClickListener clickListener) {
        ButtonProcessor btnProcessor = new ButtonProcessor(button, stateDef, stateFocused, statePressed);
        button.setFocusableInTouchMode(true);
        button.setOnClickListener(clickListener);
        button.setOnFocusChangeListener(btnProcessor);
        button.setOnKeyListener(btnProcessor);
        button.setOnTouchListener(btnProcessor);
    }

    /**
     * Playback begins only once the screen is visible.
     */
    protected void onStart() {
        super.onStart();
        // the player is released in onStop, so it is gone when the activity is restarted
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Stopping, releasing and clearing the field frees the audio when the screen is hidden, and
     * the null check keeps a second onStop from touching the released player.
     */
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The player needs no cleanup here because onStop has already released it.
     */
    protected void onDestroy() {
        super.onDestroy();
    }
}
