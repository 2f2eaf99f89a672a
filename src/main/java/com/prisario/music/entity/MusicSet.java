package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A list of songs the library offers: a playlist (id above 0; 1 is the favourites), one album,
 * artist, genre or folder (the id names the kind, the name which one), or a built-in list
 * (the negative ids below). Parcelable, so screens and dialogs pass it in intents and arguments.
 */
public class MusicSet implements Parcelable {

    /** The favourites playlist; other playlists have their own ids above 0. */
    public static final int FAVORITE = 1;
    public static final int ALL_SONGS = -1;
    public static final int RECENT_PLAY = -2;
    public static final int RECENT_ADD = -3;
    public static final int ARTIST = -4;
    public static final int ALBUM = -5;
    /** A folder: name and path hold the folder's path. */
    public static final int FOLDER = -6;
    public static final int GENRE = -8;
    /** The play queue. */
    public static final int QUEUE = -9;
    public static final int MOST_PLAYED = -11;
    public static final int HIDDEN_FOLDERS = -14;
    /** Songs removed from the library. */
    public static final int REMOVED = -15;
    /** The music directory (every song, browsed by folder). */
    public static final int DIRECTORY = -16;
    public static final int HIDDEN_SONGS = -18;

    private int id;
    private String name;
    private String path;
    /** The album's artist (album sets). */
    private String artist;
    private String description;
    private long albumId;
    /** Path of artwork the user picked for the set. */
    private String albumNetPath;
    private int musicCount;
    /** Number of albums (artist sets). */
    private int albumCount;
    /** A free mark for the list showing the set (e.g. "disabled"). */
    private String extra;
    /** Place in the user's playlist order, from 1. */
    private int position;

    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
    }

    public MusicSet(int id, String name, int musicCount) {
        this.id = id;
        this.name = name;
        this.musicCount = musicCount;
    }

    /**
     * Takes every field of the other set, e.g. to snapshot a set before it changes or to follow
     * a changed set.
     */
    public void copyFrom(MusicSet other) {
        id = other.id;
        name = other.name;
        path = other.path;
        artist = other.artist;
        description = other.description;
        albumId = other.albumId;
        albumNetPath = other.albumNetPath;
        musicCount = other.musicCount;
        albumCount = other.albumCount;
        extra = other.extra;
        position = other.position;
    }

    /**
     * True for the kinds whose sets share one id and differ by name: artist, album, folder and
     * genre.
     */
    private static boolean isNamedKind(int id) {
        return id == ARTIST || id == ALBUM || id == FOLDER || id == GENRE;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sets are the same when their ids are; for artist, album, folder and genre sets the name
     * must match too. So {@code new MusicSet(-14)} finds the hidden-folders set in a list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MusicSet)) {
            return false;
        }
        MusicSet other = (MusicSet) o;
        return id == other.id && (!isNamedKind(id) || TextUtils.equals(name, other.name));
    }

    @Override
    public int hashCode() {
        return isNamedKind(id) && name != null ? 31 * id + name.hashCode() : id;
    }

    @Override
    public String toString() {
        return "MusicSet{id=" + id + ", name=" + name + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(artist);
        dest.writeString(description);
        dest.writeLong(albumId);
        dest.writeString(albumNetPath);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeString(extra);
        dest.writeInt(position);
    }

    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        artist = in.readString();
        description = in.readString();
        albumId = in.readLong();
        albumNetPath = in.readString();
        musicCount = in.readInt();
        albumCount = in.readInt();
        extra = in.readString();
        position = in.readInt();
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
