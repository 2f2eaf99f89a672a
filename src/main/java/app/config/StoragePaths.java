/*
 * Fixed absolute folder paths under the external storage root for the app's lyrics, music, images,
 * skins and backups.
 */
package app.config;

import android.os.Environment;

public abstract class StoragePaths {
    /**
     * Read once when the class loads, and every path below is built from it.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Each path ends in a slash, so a file name can be appended directly, as in lyricsDir +
     * "x.lrc".
     */
    public static final String lyricsDir = externalRoot + "/MusicPlayer/lyrics/";

    public static final String musicDir = externalRoot + "/MusicPlayer/musics/";

    public static final String imageDir = externalRoot + "/MusicPlayer/images/";

    public static final String skinDir = externalRoot + "/MusicPlayer/skin/";

    public static final String backupDir = externalRoot + "/MusicPlayer/backups/";
}
