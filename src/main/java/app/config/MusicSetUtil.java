/*
 * Builds display text and stock instances for music sets, and converts a MusicSet to and from a
 * JSON string. Count labels join a number with a quantity string from plural resources and put the
 * number after the word when the layout direction is right-to-left; the resources come lazily from
 * the application through one shared PluralsHelper. parseMusicSet reads the same eight field names
 * that toJsonString writes, so those fields survive a round trip.
 */
package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import audio.mp3.free.music.player.R;

import com.prisario.music.entity.MusicSet;

import java.io.File;

import folder.FolderInfo;
import playlist.PlaylistSummary;
import util.ApplicationProvider;
import util.DebugConfig;
import util.MusicHelper;

import org.json.JSONObject;

public abstract class MusicSetUtil {

    /**
     * Shared by all the static formatters; it fetches Resources from the application on first use
     * and keeps that object for later calls.
     */
    private static final PluralsHelper resourceHelper = new PluralsHelper();

    /**
     * For an ARTIST set gives "<album count> | <song count>" in either layout direction; for an
     * ALBUM set with an artist gives "<artist> | <song count>", swapped in right-to-left layouts;
     * any other set, or an album without an artist, gets the song count alone.
     */
    public static String getSetTitle(MusicSet set) {
        String labelSuffix = formatSongCountLabel(set.getMusicCount());
        int setId = set.getId();
        if (setId == MusicSet.ARTIST) {
            String albumCount = formatAlbumCount(set.getAlbumCount());
            return albumCount + " | " + labelSuffix;
        } else if (setId == MusicSet.ALBUM) {
            String artist = set.getArtist();
            if (artist != null) {
                return resourceHelper.isRtl() ?
                        (labelSuffix + " | " + artist) : (artist + " | " + labelSuffix);
            }
        }
        return labelSuffix;
    }

    public static String getSetDisplayName(MusicSet set) {
        // Folder sets keep a path as their name, so only the last segment is shown, e.g.
        // "/sdcard/Music/Rock" becomes "Rock".
        if (set.getId() == MusicSet.FOLDER) {
            return new File(set.getName()).getName();
        }
        return set.getName();
    }

    public static boolean isCustomizable(MusicSet musicSet) {
        return
                musicSet.getId() == MusicSet.ALBUM
                        || musicSet.getId() == MusicSet.ARTIST
                        || musicSet.getId() == MusicSet.GENRE;
    }

    public static boolean isDeletable(MusicSet musicSet) {
        return
                musicSet.getId() != MusicSet.RECENT_PLAY
                        && musicSet.getId() != MusicSet.MOST_PLAYED;
    }

    public static String formatSongCount(int count) {
        String songText = resourceHelper.getQuantityText(R.plurals.plurals_song, count);
        return resourceHelper.isRtl() ? (songText + " " + count) : (count + " " + songText);
    }

    public static String formatAlbumCount(int count) {
        String albumText = resourceHelper.getQuantityText(R.plurals.plurals_album, count);
        return resourceHelper.isRtl() ? (albumText + " " + count) : (count + " " + albumText);
    }

    /**
     * When pathA has length 0 according to MusicHelper.length, the paths differ only if pathB's
     * length is nonzero, so two values both of length 0 count as the same; otherwise plain equals
     * decides, and a null pathB then counts as different.
     */
    public static boolean isDifferentPath(String pathA, String pathB) {
        int localA = MusicHelper.length(pathA);
        int localB = MusicHelper.length(pathB);
        if (localA == 0) {
            return localB != 0;
        }
        return !pathA.equals(pathB);
    }

    /**
     * Each factory returns a new set with a localized name from string resources and a count of 0.
     */
    public static MusicSet createFavoriteSet(Context context) {
        return new MusicSet(MusicSet.FAVORITE, context.getString(R.string.my_favorite), 0);
    }

    public static MusicSet createRecentPlaySet(Context context) {
        return new MusicSet(MusicSet.RECENT_PLAY, context.getString(R.string.recent_play), 0);
    }

    public static MusicSet createRecentAddSet(Context context) {
        return new MusicSet(MusicSet.RECENT_ADD, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet createMostPlayedSet(Context context) {
        return new MusicSet(MusicSet.MOST_PLAYED, context.getString(R.string.most_play), 0);
    }

    public static MusicSet createSongsSet(Context context) {
        return new MusicSet(MusicSet.ALL_SONGS, context.getString(R.string.songs), 0);
    }

    public static MusicSet createHiddenFoldersSet(Context context) {
        return new MusicSet(MusicSet.HIDDEN_FOLDERS, context.getString(R.string.hidden_folders), 0);
    }

    public static MusicSet createDirectorySet(Context context) {
        return new MusicSet(MusicSet.DIRECTORY, context.getString(R.string.music_directory), 0);
    }

    /**
     * A folder with songs shows its song count; one with none falls back to its item count with
     * the folder-item plural, so 0 songs and 4 items gives "4 <items>", with the order swapped in
     * right-to-left layouts.
     */
    public static String formatFolderCount(FolderInfo folder) {
        int musicCount = folder.getMusicCount();
        if (musicCount > 0) {
            return formatSongCount(musicCount);
        }
        int folderCount = folder.getItemCount();
        String suffix = resourceHelper.getQuantityText(R.plurals.plurals_folder_item, folderCount);
        return resourceHelper.isRtl() ? (suffix + " " + folderCount) : (folderCount + " " + suffix);
    }

    /**
     * Always number first, e.g. "2 <playlists>, 30 <songs>", without the right-to-left swap the
     * other formatters apply.
     */
    public static String formatPlaylistSummary(PlaylistSummary playlist) {
        int musicCount = playlist.getMusicCount();
        int playlistCount = playlist.getPlaylistCount();
        return
                playlistCount + " " + resourceHelper.getQuantityText(R.plurals.plurals_playlist, playlistCount)
                        + ", " + musicCount + " " + resourceHelper.getQuantityText(R.plurals.plurals_song, musicCount);
    }

    public static String formatSongCountLabel(int count) {
        return formatSongCount(count);
    }

    private static class PluralsHelper {
        private Resources resources;

        private Resources getResources() {
            if (resources == null) {
                resources = ApplicationProvider.getInstance().getApplication().getResources();
            }
            return resources;
        }

        public String getQuantityText(int resId, int count) {
            return getResources().getQuantityString(resId, count);
        }

        public boolean isRtl() {
            return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
    }

    /**
     * Missing fields fall back to an id of 0, an empty name, null texts and zero counts; malformed
     * JSON, or any other exception, is logged and gives null, so callers must handle a null
     * result.
     */
    public static MusicSet parseMusicSet(String json) {
        try {
            JSONObject object = new JSONObject(json);
            MusicSet musicSet = new MusicSet(object.optInt("id"));
            musicSet.setName(object.optString("name", ""));
            musicSet.setArtist(object.optString("artist", null));
            musicSet.setDescription(object.optString("des", null));
            musicSet.setAlbumId(object.optLong("album_id", 0));
            musicSet.setAlbumNetPath(object.optString("album_net_path", null));
            musicSet.setMusicCount(object.optInt("music_count", 0));
            musicSet.setAlbumCount(object.optInt("album_count", 0));
            return musicSet;
        } catch (Exception e) {
            DebugConfig.logError("MusicSetUtil", e);
        }
        return null;
    }

    /**
     * JSONObject.put with a null value stores no entry, so a null artist, description or album
     * path is left out and parseMusicSet reads it back as null; on any exception the error is
     * logged and null is returned.
     */
    public static String toJsonString(MusicSet musicSet) {
        try {
            JSONObject object = new JSONObject();
            object.put("id", musicSet.getId());
            object.put("name", musicSet.getName());
            object.put("artist", musicSet.getArtist());
            object.put("des", musicSet.getDescription());
            object.put("album_id", musicSet.getAlbumId());
            object.put("album_net_path", musicSet.getAlbumNetPath());
            object.put("music_count", musicSet.getMusicCount());
            object.put("album_count", musicSet.getAlbumCount());
            return object.toString();
        } catch (Exception e) {
            DebugConfig.logError("MusicSetUtil", e);
        }
        return null;
    }
}
