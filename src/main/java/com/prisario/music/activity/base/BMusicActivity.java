package com.prisario.music.activity.base;

/**
 * Base of the screens that show song and set menus (the main screen, the play screen, a set's
 * page, search, the folder browser and the shortcut page) and of the lyric file screens (lyric
 * list, lyric file browser): the screens whose dialogs (song, set, lyric and lyric file menus)
 * open further dialogs through this screen. Everything they use so
 * far comes from {@link BaseActivity}.
 */
public abstract class BMusicActivity extends BaseActivity {
}
