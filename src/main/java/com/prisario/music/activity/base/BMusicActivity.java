package com.prisario.music.activity.base;

/**
 * Base of the screens built around the player (the main screen and the play screen) and of the
 * lyric file screens (lyric list, lyric file browser): the screens whose dialogs (song, set,
 * lyric and lyric file menus) open further dialogs through this screen. Everything they use so
 * far comes from {@link BaseActivity}.
 */
public abstract class BMusicActivity extends BaseActivity {
}
