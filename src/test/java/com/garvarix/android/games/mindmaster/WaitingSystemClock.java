package com.garvarix.android.games.mindmaster;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock (robolectric.properties): Robolectric's fake clock, except that SystemClock.sleep
 * really waits, a twentieth of the time asked for, so that MindMaster's TimeCounter ticks instead
 * of spinning. Like SystemClock.sleep, an interrupt ends the wait and stays set on the thread.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class WaitingSystemClock extends ShadowPausedSystemClock {
	/**
	 * GameTest derives its lower bound on real time from this factor.
	 */
	public static final int SPEED_UP = 20;

	@Implementation
	protected static void sleep(long millis) {
		try {
			// The integer division means sleeps under 20 ms return at once: 1000 ms waits 50 ms,
			// and 19 ms waits 0.
			Thread.sleep(millis / SPEED_UP);
		} catch (InterruptedException e) {
			// The interrupt is set again, so the sleeping thread still sees it.
			Thread.currentThread().interrupt();
		}
	}
}
