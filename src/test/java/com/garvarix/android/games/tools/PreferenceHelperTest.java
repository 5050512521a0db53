/*
 * Round-trips an int array and a ragged int grid through the PreferenceHelper singleton, using the
 * app's preferences file named in SharedConstants. It also checks that keys never saved load as
 * null.
 */
package com.garvarix.android.games.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvarix.android.games.mindmaster.SharedConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void savesAndLoadsIntArraysAndGridsInTheAppsPreferences() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharedConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        PreferenceHelper helper = PreferenceHelper.getInstance();
        int[] row = {5, 7, -3};
        // The grid has rows of different lengths, including an empty one, so the stored form must
        // keep each row's own length.
        int[][] grid = {{1, 2, 3, 4}, {}, {9}};

        assertTrue(helper.saveInts("row", prefs, row));
        assertTrue(helper.saveDoubleInts("grid", prefs, grid));

        assertArrayEquals(row, helper.loadInts("row", prefs));
        assertArrayEquals(grid, helper.loadDoubleInts("grid", prefs));
        // A key that was never saved loads as null, not as an empty array.
        assertNull(helper.loadInts("never_saved", prefs));
        assertNull(helper.loadDoubleInts("never_saved", prefs));
        // a row saved as null again loads as null
        grid[2] = null;
        // Saving under the same key again replaces the earlier grid.
        assertTrue(helper.saveDoubleInts("grid", prefs, grid));
        assertArrayEquals(grid, helper.loadDoubleInts("grid", prefs));
    }
}
