/*
 * Holds one code-breaking game: a secret row of DIM_X colors, a board of past guesses, a matching
 * board of score marks, the pending guess and a turn counter. Each doTurn records a guess in row
 * turn, scores it into BLACK and WHITE marks and advances the turn. Play time builds up in whole
 * seconds between doResume and doPause or doEnd. Getters return the live arrays, which the drawing
 * view reads directly.
 */
package com.garvarix.android.games.mindmaster;

import android.graphics.Color;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class GameHandler implements SharedConstants {
	
	/**
	 * Rows are indexed by turn. A 0 cell is empty, which works because every Color constant used
	 * here has a full alpha byte and so is nonzero.
	 */
	private int [][] gameMatrix;
	/**
	 * Row t holds the marks for turn t packed at the front, followed by zeros.
	 */
	private int [][] flagMatrix;
	
	private int[] givenMatrix;
	private int[] currAnswer;
	private int turn;
	private int accTime;
	
	private long time;
	
	private boolean started;
	
	/**
	 * Used for game state restoring
	 * @param givenMatrix
	 * @param gameMatrix
	 * @param flagMatrix
	 * @param currAnswer
	 * @param turn
	 */
	public GameHandler(int[] givenMatrix, int[][] gameMatrix, int[][] flagMatrix, int[] currAnswer, int turn) {
		this.gameMatrix = gameMatrix;
		this.flagMatrix = flagMatrix;
		this.givenMatrix = givenMatrix;
		this.currAnswer = currAnswer;
		this.turn = turn;
		this.started = true;
	}
	
	public GameHandler() {
		init();
	}

	/**
	 * Allocates zeroed arrays and resets turn, but leaves accTime, time and started as they were.
	 */
	protected void init() {
		
		gameMatrix = new int[DIM_Y][DIM_X];
		flagMatrix = new int[DIM_Y][DIM_X];
		
		givenMatrix = new int[DIM_X];
		currAnswer = new int[DIM_X];
		
		Arrays.fill(givenMatrix, 0);
		Arrays.fill(currAnswer, 0);
		
		for (int i = DIM_Y - 1; i >=0; i--) {
			Arrays.fill(gameMatrix[i], 0);
			Arrays.fill(flagMatrix[i], 0);
		}
		
		turn = 0;
		
	}
	
	public void doStart() {
		
		init();
		
		final Random rnd = new Random();
		
        final int[] COLOR_BOX = {
	    	Color.BLACK,
	    	Color.BLUE,
	    	Color.GREEN,
	    	Color.RED,
	    	Color.WHITE,
	    	Color.YELLOW
    	};
		
		// Each position draws independently, so a color can repeat in the secret.
		for(int k = 0; k < DIM_X; k++) {
		    int idx = rnd.nextInt(COLOR_BOX.length);
			givenMatrix[k] = COLOR_BOX[idx];
		}
		
		started = true;
		
	}
	
	/**
	 * Integer division truncates each interval on its own. For example, 2500 ms since doResume
	 * adds 2 seconds.
	 */
	public void doEnd() {
		accTime += (SystemClock.elapsedRealtime() - time) / 1000;
		started = false;
	}
	
	public void doPause() {
		accTime += (SystemClock.elapsedRealtime() - time) / 1000;
	}
	
	public void doResume() {
		time = SystemClock.elapsedRealtime();
	}
	
	/**
	 * Writes row turn, so turn must be below DIM_Y. The passed array is consumed and ends up
	 * holding the marks, so doCheckWin must see the guess before this call.
	 */
	public void doTurn(final int[] answer) {
		
		// Label the answer
		final ArrayList<Integer> marks = new ArrayList<Integer>(DIM_X);
		
		// calculate how many are the right ones
		final int[] tmp = new int[DIM_X];
		// Scoring zeroes matched cells in this copy, which keeps the secret itself intact.
		System.arraycopy(givenMatrix, 0, tmp, 0, tmp.length);
		
		System.arraycopy(answer, 0, gameMatrix[turn], 0, DIM_X);
		
		for (int a = 0; a < DIM_X; a++) {
			if (answer[a] == tmp[a]) {
				answer[a] = 0;
				tmp[a] = 0;
				marks.add(Color.BLACK);
			}
		}
		
		// A remaining guess color found anywhere in the copy scores WHITE. When b is its last
		// occurrence there, later guess cells of that color are cleared so they are not scored
		// again.
		for (int a = 0; a < DIM_X; a++) {
			
			final int val = answer[a];
			
			if (val != 0) {
				for (int b = 0; b < DIM_X; b++) {
					if (val == tmp[b]) {
						answer[a] = 0;
						marks.add(Color.WHITE);
						boolean check = true;
						for (int c = b + 1; c < DIM_X; c++) {
							if (val == tmp[c]) {
								check = false;
								break;
							}
						}
						if (check) {
							for (int c = a + 1; c < DIM_X; c++) {
								if (val == answer[c]) {
									answer[c] = 0;
								}
							}
						}
						break;
					}
				}
				
				if (answer[a] == tmp[a]) {
					answer[a] = 0;
					tmp[a] = 0;
					marks.add(Color.BLACK);
				}
				
			}
			
		}
		
		for (int a = 0; a < DIM_X; a++) {
			
			final int val = answer[a];
			
			if (val != 0) {
				answer[a] = 0;
				if (val == givenMatrix[a]) {
					answer[a] = Color.BLACK;
				} else {
					boolean check = true;
					for (int b = DIM_X - 1; b >= 0; b--) {
						if (val == tmp[b]) {
							check = false;
							break;
						}
					}
					if (!check) 
						marks.add(Color.WHITE);
				}
			}
			
		}
		
		Arrays.fill(answer, 0);
		
		// Example with four columns: secret RED BLUE RED GREEN, guess RED RED BLUE YELLOW. Pass
		// one scores BLACK at position 0. Pass two finds RED at secret 2 and BLUE at secret 1 for
		// two WHITE. YELLOW matches nothing, so the row becomes BLACK WHITE WHITE 0.
		for (int i = 0; i < marks.size(); i++) {
			answer[i] = marks.get(i);
		}
		
		System.arraycopy(answer, 0, flagMatrix[turn], 0, DIM_X);
		
		Arrays.fill(currAnswer, 0);
		
		turn++;
		
	}
	
	/**
	 * True only when every position equals the secret; the loop stops at the first difference.
	 */
	public boolean doCheckWin(final int[] answer) {
		
		boolean res = true;
		
		for (int i = DIM_X - 1; i >= 0; i --) {
			if (answer[i] != givenMatrix[i]) {
				res = false;
				break;
			}
		}
		
		return res;
		
	}
	
	public void doSetColor(final int x, final int y, final int color) {
		currAnswer[x] = color;
	}

	public int[][] getGameMatrix() {
		return gameMatrix;
	}

	public int[][] getFlagMatrix() {
		return flagMatrix;
	}

	public int[] getGivenMatrix() {
		return givenMatrix;
	}

	public int[] getCurrAnswer() {
		return currAnswer;
	}

	public int getTurn() {
		return turn;
	}

	public int getTime() {
		return accTime;
	}
	
	public boolean isStarted() {
		return started;
	}
}
