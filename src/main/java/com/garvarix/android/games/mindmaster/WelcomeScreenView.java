/*
 * An ImageView whose three constructors all call an empty init(); startLifecycle and endLifecycle
 * do nothing but return true.
 */
package com.garvarix.android.games.mindmaster;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WelcomeScreenView extends ImageView implements SharedConstants {
	public WelcomeScreenView(Context context) {
		super(context);
		init();
	}

	public WelcomeScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WelcomeScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
	}

	public boolean startLifecycle() {
		return true;
	}

	public boolean endLifecycle() {
		return true;
	}

}
