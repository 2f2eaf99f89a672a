package com.prisario.music.activity.base;

/**
 * Base of the screens built around the player (the main screen and the play screen): the screens
 * whose dialogs (song, set and lyric menus) open further dialogs through this screen's fragment
 * manager. Everything they use so far comes from {@link BaseActivity}.
 */
public abstract class BMusicActivity extends BaseActivity {
}
