package com.garvarix.android.games.mindmaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches the program in Robolectric as the phone's launcher would and saves
 * a picture of its first screen as target/screens/start.png. Run it with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Host.prepare();
		// Launch has already resumed the first screen and run the looper when the picture is
		// taken.
		Host.save(Host.launch().get(), "start");
	}
}
