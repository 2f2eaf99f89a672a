package artwork;

import audio.mp3.free.music.player.R;

import com.prisario.music.entity.MusicSet;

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

    /** Icon of an entry of the lyric file lists: a folder, or a lyric file. */
    public static int getDefaultIcon(boolean folder) {
        return folder ? getDefaultFolderIcon() : R.drawable.vector_default_lrc_file;
    }

    /**
     * Icon of a folder entry, by its folder name. Every folder name has the same picture; the name
     * is taken so that callers need not know that.
     */
    public static int getFolderIcon(String folderName) {
        return getDefaultFolderIcon();
    }

    /**
     * Default icon of the set with id {@code setId} (MusicSet.FAVORITE, ALBUM, ARTIST, ...).
     * {@code large} asks for the full-size picture used in grids and shortcuts instead of the small
     * list-row symbol.
     */
    public static int getIcon(int setId, boolean large) {
        if (setId == MusicSet.FOLDER || setId == MusicSet.DIRECTORY) {
            return getDefaultFolderIcon();
        }
        if (large) {
            return R.drawable.default_pic_v;
        }
        switch (setId) {
            case MusicSet.FAVORITE:
                return R.drawable.vector_bottom_favorite_on;
            case MusicSet.ALBUM:
                return R.drawable.vector_menu_item_album;
            case MusicSet.ARTIST:
                return R.drawable.vector_menu_item_artist;
            default:
                return R.drawable.vector_playlist_white;
        }
    }
}
