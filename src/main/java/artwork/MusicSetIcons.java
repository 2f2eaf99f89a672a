package artwork;

import audio.mp3.free.music.player.R;

/**
 * The default icons of the song sets (playlists, albums, folders, ...), shown where a set has no
 * picture of its own.
 */
public final class MusicSetIcons {

    private MusicSetIcons() {
    }

    /** Icon of a folder without a picture. */
    public static int getDefaultFolderIcon() {
        return R.drawable.vector_default_folder;
    }
}
