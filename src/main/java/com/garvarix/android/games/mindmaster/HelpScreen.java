/*
 * Shows the help layout with one close button; a click finishes the activity and returns to the
 * screen below it. The same drawable serves as the default and selected image, and only the
 * pressed image differs.
 */
package com.garvarix.android.games.mindmaster;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garvarix.android.games.tools.ButtonProcessor;

public class HelpScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.help_dialog);
	    
	    // Create our return to menu button
	    final ImageButton btnReturnToMenu = (ImageButton) findViewById(R.id.btn_help_close);
	    tuneButton(btnReturnToMenu,
	    		R.drawable.dialog_btn_close,
	    		R.drawable.dialog_btn_close,
	    		R.drawable.dialog_btn_close_pressed,
	    		new View.OnClickListener() {

					public void onClick(View v) {
					    // finish this activity
					    HelpScreen.this.finish();
					}
	    		
	    });

	}
	
    /**
     * Hands focus, key and touch events to one ButtonProcessor built with the three image ids and
     * sends clicks to onClick. Focusable-in-touch-mode lets a touch focus the button too.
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

}
