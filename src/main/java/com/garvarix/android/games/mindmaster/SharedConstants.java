/*
 * Constants shared by the game's screens: activity request codes, the preferences name, dialog
 * IDs, string keys for saved or passed game data, peg and flag colors, board size and mode values.
 * Classes implementing the interface, such as VictoryScreen, use these names unqualified, because
 * interface fields are implicitly public, static and final.
 */
package com.garvarix.android.games.mindmaster;

/**
 * Shared constants.
 *
 */
public interface SharedConstants {
    // Activity request codes
    static final int ACTIVITY_MIND_MASTER   = 9;
    /**
     * Request codes only need to differ from each other so a result can be matched to the screen
     * that sent it.
     */
    static final int ACTIVITY_DEFEAT_SCREEN = 10;
    static final int ACTIVITY_VICTORY_SCREEN    = 11;

    static final String PREFERENCES_NAME = "preferences";

    // Dialog IDs
    static final int DIALOG_WIN             = 1;
    static final int DIALOG_ABOUT           = 2;
    static final int DIALOG_HELP            = 3;
    static final int DIALOG_LIST            = 4;
    static final int DIALOG_SELECT_IMAGE    = 5;
    static final int DIALOG_PREFERENCES     = 6;
    static final int DIALOG_CONTINUE_GAME   = 7;
    static final int DIALOG_COLOR_CHOOSER   = 8;

    /**
     * VictoryScreen reads GAME_COLORS, GAME_TIME and GAME_TURN as Intent extras, so the sending
     * side must use these same keys.
     */
    static final String GAME_BLOCKS         = "game_blocks";
    static final String GAME_BLOCKS_COUNT   = "game_blocks_count";
    static final String GAME_CURRENT_ANSWER = "game_current_answer";
    static final String GAME_GAME_MATRIX    = "game_game_matrix";
    static final String GAME_GIVEN_MATRIX   = "game_given_matrix";
    static final String GAME_FLAG_MATRIX    = "game_flag_matrix";
    static final String GAME_COLOR          = "game_color";
    static final String GAME_COLORS         = "game_colors";
    static final String GAME_MOVE           = "game_move";
    static final String GAME_TURN           = "game_turn";
    static final String GAME_TIME           = "game_time";
    static final String GAME_ID             = "game_id";
    static final String GAME_X              = "game_x";
    static final String GAME_Y              = "game_y";
    static final String GAME_IMAGE          = "game_image";
    static final String GAME_VICTORY        = "game_victory";
    static final String GAME_MODE           = "game_mode";
    static final String GAME_SHOW_NUMBERS   = "game_show_numbers";
    static final String GAME_SAVE_PREFS     = "game_save_prefs";
    static final String GAME_DEMO           = "game_demo";

    // Colors
    static final int COLOR_NO_COLOR = 0;
    /**
     * Colors are ARGB ints with full alpha, so each is a distinct switch label, and COLOR_NO_COLOR
     * (0, fully transparent) matches none of them.
     */
    static final int COLOR_BLACK    = 0xFF000000;
    static final int COLOR_RED      = 0xFFFF0000;
    static final int COLOR_BLUE     = 0xFF0000FF;
    static final int COLOR_GREEN    = 0xFF00FF00;
    static final int COLOR_YELLOW   = 0xFFFFFF00;
    static final int COLOR_WHITE    = 0xFFFFFFFF;

    // Flag colors
    static final int FLAG_COLOR_NO_COLOR    = 0;
    /**
     * Flag black and white share their values with COLOR_BLACK and COLOR_WHITE, so a flag value
     * and a peg value with the same color compare equal.
     */
    static final int FLAG_COLOR_BLACK       = 0xFF000000;
    static final int FLAG_COLOR_WHITE       = 0xFFFFFFFF;

    /**
     * VictoryScreen reads DIM_X entries from the colors extra into exactly four result views, so a
     * larger value would run past that view array.
     */
    static final int DIM_X = 4;
    static final int DIM_Y = 10;

    /**
     * A boolean holds just these two modes, unlike the int difficulty values below.
     */
    static final boolean MODE_CLASSIC       = false;
    static final boolean MODE_GRAPHICS      = true;

    static final int MODE_NORMAL            = 0;
    static final int MODE_HARD              = 1;

    static final int MUSIC_ON       = 0;
    static final int MUSIC_OFF      = 1;
}
