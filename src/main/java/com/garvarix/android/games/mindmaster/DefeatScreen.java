/*
 * Shows the defeat screen: it paints the colors passed under GAME_COLORS into four result images,
 * fades out a picture over three seconds and plays a loss sound. The sound player is created in
 * onCreate, started in onStart and released in onStop, so it plays at most once per activity
 * instance. The return button reports RESULT_OK to the caller and finishes.
 */
package com.garvarix.android.games.mindmaster;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garvarix.android.games.tools.ButtonProcessor;

public class DefeatScreen extends Activity implements SharedConstants {
	
	/**
	 * Owned by this activity from onCreate until onStop and null afterwards, which the lifecycle
	 * methods check before use.
	 */
	private MediaPlayer mediaPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        // Removes the title bar from our window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Requests the progress indicator feature
        requestWindowFeature(Window.FEATURE_PROGRESS);

	    // The platform accepts window feature requests only before content is set, so both
	    // requests must stay above this call.
	    setContentView(R.layout.defeat_screen);
	
	    // Create our return to menu button
	    final ImageButton btnReturnToMenu = (ImageButton) findViewById(R.id.btn_return_to_menu);
	    tuneButton(btnReturnToMenu,
	    		R.drawable.btn_return_to_menu,
	    		R.drawable.btn_return_to_menu_selected,
	    		R.drawable.btn_return_to_menu_pressed,
	    		new View.OnClickListener() {

					// RESULT_OK with no data lets a caller that used startActivityForResult see a
					// normal return.
					public void onClick(View v) {
					    // finish this activity
						DefeatScreen.this.setResult(Activity.RESULT_OK, null);
					    DefeatScreen.this.finish();
					}
	    		
	    	});
	    
	    // Slot i shows the color at index i of the extra, in on-screen order.
	    final ImageView[] results = new ImageView[] {
	    	(ImageView) findViewById(R.id.img_result_1),
	    	(ImageView) findViewById(R.id.img_result_2),
	    	(ImageView) findViewById(R.id.img_result_3),
	    	(ImageView) findViewById(R.id.img_result_4)
	    };
	    
	    // Expects at least four color ints under GAME_COLORS, or the loop below fails. Without
	    // the extra the array is null.
	    int[] gameColors = getIntent().getIntArrayExtra(GAME_COLORS);
	    
	    for (int i = 0; i < DIM_X; i++) {
	    	int color = gameColors[i];
	    	
	    	// Values are matched against the shared COLOR_ constants; a value matching none of
	    	// them leaves that slot's background as the layout set it.
	    	switch (color) {
				case COLOR_WHITE:
					results[i].setBackgroundResource(R.drawable.result_white);
					break;
				case COLOR_BLUE:
					results[i].setBackgroundResource(R.drawable.result_blue);
					break;
				case COLOR_BLACK:
					results[i].setBackgroundResource(R.drawable.result_black);
					break;
				case COLOR_GREEN:
					results[i].setBackgroundResource(R.drawable.result_green);
					break;
				case COLOR_YELLOW:
					results[i].setBackgroundResource(R.drawable.result_yellow);
					break;
				case COLOR_RED:
					results[i].setBackgroundResource(R.drawable.result_red);
					break;
			}

	    }
	    
		// Runs once, taking the view from fully opaque to fully transparent over 3000 ms.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(3000);
		animation.setRepeatCount(0);
		animation.setAnimationListener(new Animation.AnimationListener(){

			public void onAnimationStart(Animation animation) {}

			// Without fill-after, a finished alpha animation lets the view return to full opacity,
			// so hiding the view here keeps it gone.
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.img_shark_view).setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {}
			
		});

		findViewById(R.id.img_shark_view).startAnimation(animation);
		
		// With looping off, the sound stops at its end instead of restarting.
		mediaPlayer = MediaPlayer.create(this, R.raw.lost);
		mediaPlayer.setLooping(false);
	    
	}
	
    /**
     * Same wiring as the other screens: one ButtonProcessor handles focus, key and touch events
     * with the three image ids, and the click listener is set separately.
     */
    private void tuneButton(
    		ImageButton btn,
    		int defaultImg,
    		int selectedImg,
    		int pressedImg,
    		View.OnClickListener onClick
    ) {
        ButtonProcessor btnProcessor
                = new ButtonProcessor(btn, defaultImg, selectedImg, pressedImg);
		
	    btn.setFocusableInTouchMode(true);
	    btn.setOnClickListener(onClick);
	    btn.setOnFocusChangeListener(btnProcessor);
	    btn.setOnKeyListener(btnProcessor);
	    btn.setOnTouchListener(btnProcessor);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// The player is released in onStop, so it may already be gone on restart
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping and releasing frees the player's resources; clearing the field makes a later
		// onStart or onStop skip it.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
