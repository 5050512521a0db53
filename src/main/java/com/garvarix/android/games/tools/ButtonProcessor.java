/*
 * Swaps an ImageButton's drawable among three resource ids so that it shows focus, key and touch
 * state, with one instance acting as the focus, key and touch listener. Focus changes choose
 * between the selected and normal images. A D-pad center or Enter key-down, or a touch-down,
 * requests focus and shows the pressed image. The matching release falls back to selected or
 * normal, depending on whether the button still has focus.
 */
package com.garvarix.android.games.tools;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;

public class ButtonProcessor implements OnFocusChangeListener, OnKeyListener, OnTouchListener {
    private ImageButton button;
    private int normal, selected, pressed;

    public ButtonProcessor(ImageButton button, int normalInt, int selectedInt, int pressedInt) {
        super();
        this.button = button;
        normal = normalInt;
        selected = selectedInt;
        pressed = pressedInt;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Events from any other view are ignored, so an instance only repaints its own button.
        if (button == view) {
            if (hasFocus) {
                button.setImageResource(selected);
            } else {
                button.setImageResource(normal);
            }
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        final int key = event.getKeyCode();
        if ((key == KeyEvent.KEYCODE_DPAD_CENTER)
                || (key == KeyEvent.KEYCODE_ENTER)) {
            // Every non-down action for these keys, not only ACTION_UP, restores the resting
            // image.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                button.requestFocus();
                button.setImageResource(pressed);
            } else {
                if (button.isFocused()) {
                    button.setImageResource(selected);
                } else {
                    button.setImageResource(normal);
                }
            }
        }

        // Returning false leaves the key event unconsumed, so the view's own handling still runs.
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            button.requestFocus();
            button.setImageResource(pressed);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (button.isFocused()) {
                button.setImageResource(selected);
            } else {
                button.setImageResource(normal);
            }
        }
        // The touch is likewise left unconsumed so that normal click handling still sees it.
        return false;
    }
}
