package com.garvarix.android.games.mindmaster;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * One peg of the current row: it holds a color and shows that color's bitmap. Color 0
 * (COLOR_NO_COLOR) is the empty peg.
 */
public class ColorButton extends ImageView implements SharedConstants {
	
	private HashMap<Integer, Bitmap> colors;
	private int color = COLOR_NO_COLOR;
	
	public ColorButton(Context context) {
		super(context);
	}
	
	public ColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ColorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setColors(final HashMap<Integer, Bitmap> colors) {
		// The map is kept, not copied, so later changes to it show on the next setColor.
		this.colors = colors;
	}

	/**
	 * setColors must come first: until then the map is null and this lookup throws a
	 * NullPointerException.
	 */
	public void setColor(final int color) {
		this.color = color;
		setImageBitmap(colors.get(color));
	}

	public int getColor() {
		return color;
	}
	
}
