package com.garvarix.android.games.mindmaster;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class GameHandlerTest implements SharedConstants {
	private static final int R = COLOR_RED, G = COLOR_GREEN, B = COLOR_BLUE, Y = COLOR_YELLOW, W = COLOR_WHITE,
			K = COLOR_BLACK;

	/** Plays one row against the code and returns the row's marks as GameHandler stores them. */
	private static int[] marks(int[] code, int... guess) {
		GameHandler handler = new GameHandler(code, new int[DIM_Y][DIM_X], new int[DIM_Y][DIM_X], new int[DIM_X], 0);
		// doTurn gets a copy, so the next line compares with the guess as given, whatever doTurn
		// does to its argument.
		handler.doTurn(guess.clone());
		// The row must be stored as played, in row 0 of a fresh handler.
		assertArrayEquals(guess, handler.getGameMatrix()[0]);
		return handler.getFlagMatrix()[0];
	}

	@Test
	public void marksCountEachPegOfCodeAndGuessOnce() {
		// blacks for right places, whites for other color matches, nothing for the rest
		assertArrayEquals(new int[] {K, K, W, W}, marks(new int[] {R, G, B, Y}, R, G, Y, B));
		assertArrayEquals(new int[] {W, W, W, W}, marks(new int[] {R, G, B, Y}, Y, B, G, R));
		assertArrayEquals(new int[] {0, 0, 0, 0}, marks(new int[] {R, G, B, Y}, W, W, K, K));
		// a color repeated in the guess
		assertArrayEquals(new int[] {W, 0, 0, 0}, marks(new int[] {R, R, G, B}, Y, Y, R, Y));
		assertArrayEquals(new int[] {K, 0, 0, 0}, marks(new int[] {R, G, B, Y}, R, R, R, R));
		// The R in place 0 matches the code's red and the first G matches the code's green, both
		// elsewhere; the other greens find no green left.
		assertArrayEquals(new int[] {W, W, 0, 0}, marks(new int[] {G, R, B, Y}, R, G, G, G));
		// a color repeated in the code, or in both
		assertArrayEquals(new int[] {W, W, W, W}, marks(new int[] {R, R, G, G}, G, G, R, R));
		// The first R is in place; the last R takes the code's second red as a white.
		assertArrayEquals(new int[] {K, W, 0, 0}, marks(new int[] {R, R, G, B}, R, Y, Y, R));
		// empty pegs score nothing
		assertArrayEquals(new int[] {K, 0, 0, 0}, marks(new int[] {R, G, B, Y}, R, 0, 0, 0));
	}
}
