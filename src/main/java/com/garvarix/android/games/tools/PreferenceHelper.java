/*
 * Stores int arrays and arrays of int arrays in SharedPreferences by flattening them into one
 * length key plus one key per element, all derived from a caller-supplied base key. For example,
 * saveInts("s", prefs, {7, 9}) writes s_dim_x = 2, s_element_0 = 7 and s_element_1 = 9. The load
 * methods rebuild arrays from the length key and return null when that key is absent. The
 * two-dimensional form reuses the one-dimensional one for each row, under keys nested inside the
 * outer key.
 */
package com.garvarix.android.games.tools;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceHelper {
    private static PreferenceHelper preferenceHelper;
    private static String SUFFIX_DIM_X = "_dim_x";
    private static String SUFFIX_DIM_Y = "_dim_y";
    private static String SUFFIX_ELEMENT = "_element_";

    private PreferenceHelper() {

    }

    /**
     * Lazily creates the single shared instance on first call, which holds no per-call state.
     */
    public static PreferenceHelper getInstance() {
        if (null == preferenceHelper) {
            preferenceHelper = new PreferenceHelper();
        }
        return preferenceHelper;
    }

    public boolean saveInts(String preferenceKey, SharedPreferences prefs,
                            int[] values) {
        boolean result = false;
        Editor edit = prefs.edit();
        if (saveIntsInternal(preferenceKey, edit, values)) {
            edit.commit();
            result = true;
        }

        return result;
    }

    private boolean saveIntsInternal(String preferenceKey, Editor edit,
                                     int[] values) {
        boolean result = false;

        // A null array writes nothing and returns false, which lets saveDoubleInts detect null
        // rows.
        if (null != values) {
            String keyDim = preferenceKey + SUFFIX_DIM_X;
            String element = preferenceKey + SUFFIX_ELEMENT;

            // Loading reads only up to this stored length, so element keys left from a longer
            // earlier save are never read back.
            edit.putInt(keyDim, values.length);
            for (int i = values.length - 1; i >= 0; --i) {
                edit.putInt(element + i, values[i]);
            }
            edit.commit();
            result = true;
        }
        return result;
    }

    public int[] loadInts(String preferenceKey, SharedPreferences prefs) {
        int[] loaded = null;

        String keyDim = preferenceKey + SUFFIX_DIM_X;
        String element = preferenceKey + SUFFIX_ELEMENT;
        // -1 marks an absent length key, so an array that was never saved loads as null, while a
        // saved empty array loads as length 0.
        int length = prefs.getInt(keyDim, -1);
        if (-1 != length) {
            loaded = new int[length];
            for (int i = length - 1; i >= 0; --i) {
                // An element key missing while its length key exists loads as -1.
                loaded[i] = prefs.getInt(element + i, -1);
            }
        }

        return loaded;
    }

    public boolean saveDoubleInts(String preferenceKey, SharedPreferences prefs,
                                  int[][] values) {
        boolean result = false;
        if (null != values) {
            Editor edit = prefs.edit();
            int i;
            // The outer length uses the _dim_y suffix, so it cannot collide with the _dim_x length
            // key of a one-dimensional array saved under the same base key.
            String keyDim = preferenceKey + SUFFIX_DIM_Y;
            String element = preferenceKey + SUFFIX_ELEMENT;
            for (i = values.length - 1; i >= 0; --i) {
                // Row keys nest the element suffix, e.g. row 0 of "b" gets length key
                // b_element_0_dim_x; a null row removes that length key and loads back as null.
                if (!saveIntsInternal(element + i, edit, values[i])) {
                    edit.remove(element + i + SUFFIX_DIM_X);
                }
            }
            if (-1 == i) {
                edit.putInt(keyDim, values.length);
                edit.commit();
                result = true;
            }
        }
        return result;
    }

    public int[][] loadDoubleInts(String preferenceKey, SharedPreferences prefs) {
        int[][] loaded = null;

        String keyDim = preferenceKey + SUFFIX_DIM_Y;
        String element = preferenceKey + SUFFIX_ELEMENT;

        int length = prefs.getInt(keyDim, -1);
        if (-1 != length) {
            // Rows start out null, and a row whose length key was removed stays null after
            // loadInts.
            loaded = new int[length][];
            for (int i = length - 1; i >= 0; --i) {
                loaded[i] = loadInts(element + i, prefs);
            }
        }

        return loaded;
    }
}
