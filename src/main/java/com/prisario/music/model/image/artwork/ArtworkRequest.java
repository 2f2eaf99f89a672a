package com.prisario.music.model.image.artwork;

import android.os.Parcelable;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * A request to change the artwork of one song ({@link MusicArtworkRequest}) or of one set
 * ({@link MusicSetArtworkRequest}): what ArtworkDialog offers choices for, what the artwork search
 * looks for, and where the chosen picture is stored. Parcelable, so it travels in the dialog's
 * arguments.
 */
public abstract class ArtworkRequest implements Parcelable {

    /** A request for the song's own artwork. */
    public static ArtworkRequest fromMusic(Music music) {
        return new MusicArtworkRequest(music);
    }

    /** A request for the set's artwork (a playlist, album, artist, genre or folder). */
    public static ArtworkRequest forMusicSet(MusicSet set) {
        return new MusicSetArtworkRequest(set);
    }

    public boolean isMusicRequest() {
        return false;
    }

    public boolean isMusicSetRequest() {
        return false;
    }

    /**
     * Whether the target is held by the library, so the new artwork can be stored for it. A song
     * that is not in the library (a file played from outside) is not.
     */
    public abstract boolean isReady();

    /** The artwork file the target uses now (picked earlier), or null. */
    public abstract String getArtworkPath();

    /** The words the web artwork search looks for. */
    public abstract String getSearchKeyword();

    /** The words joined by spaces, leaving out empty ones and the library's unknown marker. */
    static String join(String... words) {
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (TextUtils.isEmpty(word) || "<unknown>".equals(word)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(word.trim());
        }
        return builder.toString();
    }
}
