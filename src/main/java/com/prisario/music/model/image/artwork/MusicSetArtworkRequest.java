package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.MusicSet;

/**
 * The artwork request of a set. An album, artist or genre may also hand its new artwork to every
 * song of the set ("apply to all").
 */
public class MusicSetArtworkRequest extends ArtworkRequest {

    private final MusicSet musicSet;
    private boolean applyAll;

    public MusicSetArtworkRequest(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    protected MusicSetArtworkRequest(Parcel in) {
        musicSet = in.readParcelable(MusicSet.class.getClassLoader());
        applyAll = in.readInt() != 0;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean isMusicSetRequest() {
        return true;
    }

    /** Whether the songs of the set get the new artwork too. */
    public boolean isApplyAll() {
        return applyAll;
    }

    public void setApplyAll(boolean applyAll) {
        this.applyAll = applyAll;
    }

    /**
     * Only the sets whose songs share the set's name by a tag (album, artist, genre) offer
     * "apply to all"; playlists and folders do not.
     */
    public boolean isApplyAllEnabled() {
        int id = musicSet.getId();
        return id == MusicSet.ALBUM || id == MusicSet.ARTIST || id == MusicSet.GENRE;
    }

    @Override
    public boolean isReady() {
        // Every set kind has a place in the library's set artwork table.
        return musicSet != null;
    }

    @Override
    public String getArtworkPath() {
        return musicSet != null ? musicSet.getAlbumNetPath() : null;
    }

    @Override
    public String getSearchKeyword() {
        if (musicSet == null) {
            return "";
        }
        // An album is found more surely together with its artist.
        return musicSet.getId() == MusicSet.ALBUM ? join(musicSet.getName(), musicSet.getArtist()) : join(musicSet.getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(musicSet, flags);
        dest.writeInt(applyAll ? 1 : 0);
    }

    public static final Creator<MusicSetArtworkRequest> CREATOR = new Creator<MusicSetArtworkRequest>() {
        @Override
        public MusicSetArtworkRequest createFromParcel(Parcel in) {
            return new MusicSetArtworkRequest(in);
        }

        @Override
        public MusicSetArtworkRequest[] newArray(int size) {
            return new MusicSetArtworkRequest[size];
        }
    };
}
