package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.Music;

/**
 * The artwork request of one song: its picture is searched by title and artist and stored as the
 * song's own artwork.
 */
public class MusicArtworkRequest extends ArtworkRequest {

    private final Music music;

    public MusicArtworkRequest(Music music) {
        this.music = music;
    }

    protected MusicArtworkRequest(Parcel in) {
        music = in.readParcelable(Music.class.getClassLoader());
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isMusicRequest() {
        return true;
    }

    @Override
    public boolean isReady() {
        // Library songs have their MediaStore id; a song from outside the library has none.
        return music != null && music.getId() > 0;
    }

    @Override
    public String getArtworkPath() {
        return music != null ? music.getArtworkPath() : null;
    }

    @Override
    public String getSearchKeyword() {
        return music != null ? join(music.getTitle(), music.getArtist()) : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(music, flags);
    }

    public static final Creator<MusicArtworkRequest> CREATOR = new Creator<MusicArtworkRequest>() {
        @Override
        public MusicArtworkRequest createFromParcel(Parcel in) {
            return new MusicArtworkRequest(in);
        }

        @Override
        public MusicArtworkRequest[] newArray(int size) {
            return new MusicArtworkRequest[size];
        }
    };
}
