/*
 * Draws past guesses and their score marks over the view's image, reading the live arrays of a
 * GameHandler that must be set before the first draw. Six peg bitmaps are keyed by Color constant,
 * and two sets of four corner signs are keyed by BLACK and WHITE. A 0 cell finds no bitmap and is
 * skipped. Turn 0 lands on the lowest drawn row and each later turn one row higher.
 */
package com.garvarix.android.games.mindmaster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.HashMap;

public class MarkView extends ImageView implements SharedConstants {
	
	/**
	 * Pixel offsets for mark index 0 to 3 within a score cell, in the order of the sign bitmaps:
	 * left-up, right-up, left-down, right-down.
	 */
	public static final int[][] SIGN_MATRIX = new int[][] {
		{0, 0},
		{8, 0},
		{0, 5},
		{8, 5}
	};

	/**
	 * All signs share one cell starting at x 74, with rows spaced like the pegs.
	 */
	public static final int SIGN_Y_OFFSET = 12;
	public static final int SIGN_X_OFFSET = 74;
	public static final int SIGN_Y_INC = 17;
	
	/**
	 * Peg k of screen row y sits at (18 + 13k, 12 + 17y); column 2 therefore lands at x 44.
	 */
	public static final int MARK_Y_OFFSET = 12;
	public static final int MARK_X_OFFSET = 18;
	public static final int MARK_Y_INC = 17;
	public static final int MARK_X_INC = 13;
	
	private HashMap<Integer, Bitmap> marks;
	private HashMap<Integer, Bitmap[]> signs;
	
	private GameHandler gameHandler;
	
	public MarkView(Context context) {
		super(context);
		init();
	}
	
	public MarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setGameHandler(final GameHandler gameHandler) {
		this.gameHandler = gameHandler;
	}
	
	protected void init() {

		marks = new HashMap<Integer, Bitmap>(6);
		
		marks.put(Color.RED, BitmapFactory.decodeResource(getResources(), R.drawable.mark_red));
		marks.put(Color.GREEN, BitmapFactory.decodeResource(getResources(), R.drawable.mark_green));
		marks.put(Color.BLUE, BitmapFactory.decodeResource(getResources(), R.drawable.mark_blue));
		marks.put(Color.YELLOW, BitmapFactory.decodeResource(getResources(), R.drawable.mark_yellow));
		marks.put(Color.WHITE, BitmapFactory.decodeResource(getResources(), R.drawable.mark_white));
		marks.put(Color.BLACK, BitmapFactory.decodeResource(getResources(), R.drawable.mark_black));
		
		signs = new HashMap<Integer, Bitmap[]>(2);
		
		Bitmap[] whites = new Bitmap[] {
			BitmapFactory.decodeResource(getResources(), R.drawable.sign_left_up_white),
			BitmapFactory.decodeResource(getResources(), R.drawable.sign_right_up_white),
			BitmapFactory.decodeResource(getResources(), R.drawable.sign_left_down_white),
			BitmapFactory.decodeResource(getResources(), R.drawable.sign_right_down_white)
		};
		
		Bitmap[] blacks = new Bitmap[] {
			BitmapFactory.decodeResource(getResources(), R.drawable.sign_left_up_black),
			BitmapFactory.decodeResource(getResources(), R.drawable.sign_right_up_black),
			BitmapFactory.decodeResource(getResources(), R.drawable.sign_left_down_black),
			BitmapFactory.decodeResource(getResources(), R.drawable.sign_right_down_black)
		};
		
		signs.put(Color.BLACK, blacks);
		signs.put(Color.WHITE, whites);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		// Before a game starts, only the base image is drawn.
		if (gameHandler.isStarted()) {
			// Draw data from game model
			final int[][] gameMatrix = gameHandler.getGameMatrix();
			final int[][] flagMatrix = gameHandler.getFlagMatrix();
			final int turn = gameHandler.getTurn();
		
			// Screen row y shows turn DIM_Y - y - 2. With turn 2, y takes DIM_Y - 3 and DIM_Y - 2,
			// which show turns 1 and 0.
			for (int y = DIM_Y - turn - 1; y < DIM_Y - 1; y++) {

				int[] curRow = gameMatrix[DIM_Y - y - 1 - 1];
				
				for (int x = 0; x < DIM_X; x++) {
					final Bitmap mark = marks.get(curRow[x]);
					if (mark != null)
						canvas.drawBitmap(mark, MARK_X_OFFSET + MARK_X_INC * x, MARK_Y_OFFSET + MARK_Y_INC * y, null);
				}
				
				curRow = flagMatrix[DIM_Y - y - 1 - 1];

				for (int x = 0; x < DIM_X; x++) {
					
					// Mark index x picks both the corner bitmap and its offset, so DIM_X cannot
					// exceed the four entries of SIGN_MATRIX.
					final Bitmap[] flagArr = signs.get(curRow[x]);
					
					if (flagArr != null) {
						Bitmap flag = flagArr[x];
						canvas.drawBitmap(flag, SIGN_X_OFFSET + SIGN_MATRIX[x][0], 
								SIGN_Y_OFFSET + SIGN_Y_INC * y + SIGN_MATRIX[x][1], null);
					}
					
				}
			
			}
			
		}
		
	}
	
}
