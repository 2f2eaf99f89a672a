package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One song: what the media store tells about its file (id, tags, duration, size, dates, path)
 * plus what the app keeps about it (favourite flag, lyric file and offset, delete state, hidden
 * folder mark, place in the play queue). Parcelable, so screens and dialogs pass it in intents
 * and arguments.
 */
public class Music implements Parcelable {

    /** Id of a song that is not (yet) in the library, and of the empty placeholder. */
    public static final int NO_ID = -1;

    /** Media type of a local audio file; the only kind the player plays from the library. */
    public static final int MEDIA_TYPE_AUDIO = 1;

    /** The song's library id: its MediaStore id. -1 when it has none, -2 for an outside URI. */
    private int id = NO_ID;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private String genre;
    private int year;
    private int track;
    /** Length in milliseconds. */
    private int duration;
    /** File size in bytes. */
    private long size;
    /** Times in milliseconds since the epoch. */
    private long dateAdded;
    private long dateModified;
    private String path;
    /** Path of the lyric file chosen for the song; null, or starting with "NONE", for none. */
    private String lyricPath;
    /** Path of artwork the user picked for the song; null uses the file's own art. */
    private String artworkPath;
    /** Shift of the lyric against the song, in milliseconds. */
    private int timeOffset;
    /**
     * Removal state, as ActivityDeletedMusic and MusicManager use it: 0 = removed from the
     * library by the user (listed in set -15, file kept), 1 = in the library (the default),
     * 2 = its file deleted.
     */
    private int deleteState = 1;
    private boolean favorite;
    private int mediaType = MEDIA_TYPE_AUDIO;
    /** True when the library marked the song unplayable (e.g. its file could not be read). */
    private boolean invalid;
    /** Id of this entry in the play queue (0 when not queued); one song queued twice has two. */
    private int queueId;
    /** True when the song's folder is one of the marked (hidden) folders. */
    private boolean folderMarked;
    /** Position (ms) to start playing from; -1 starts at the beginning. */
    private int position = -1;
    /** Audio format, -1 until read from the file. */
    private int bitrate = -1;
    private int sampleRate = -1;
    private int channels = -1;
    private int bitsPerSample = -1;

    public Music() {
    }

    /**
     * The placeholder shown where a song is expected but none exists (e.g. an empty queue):
     * id -1, empty texts, no duration.
     */
    public static Music createEmpty() {
        Music music = new Music();
        music.title = "";
        music.artist = "";
        music.album = "";
        music.path = "";
        return music;
    }

    /**
     * A copy of every field, queue id included (for wrappers such as DuplicateMusic).
     */
    protected Music(Music source) {
        id = source.id;
        title = source.title;
        artist = source.artist;
        album = source.album;
        albumId = source.albumId;
        genre = source.genre;
        year = source.year;
        track = source.track;
        duration = source.duration;
        size = source.size;
        dateAdded = source.dateAdded;
        dateModified = source.dateModified;
        path = source.path;
        lyricPath = source.lyricPath;
        artworkPath = source.artworkPath;
        timeOffset = source.timeOffset;
        deleteState = source.deleteState;
        favorite = source.favorite;
        mediaType = source.mediaType;
        invalid = source.invalid;
        queueId = source.queueId;
        position = source.position;
        bitrate = source.bitrate;
        sampleRate = source.sampleRate;
        channels = source.channels;
        bitsPerSample = source.bitsPerSample;
    }

    /**
     * A plain Music with every field except the queue id, so the copy is not tied to a queue
     * entry (MusicEditActions sets the queue id itself where it wants one).
     */
    public Music copy() {
        Music music = new Music(this);
        music.queueId = 0;
        return music;
    }

    /**
     * A real song the player can play and seek in: not the placeholder and not marked invalid.
     */
    public boolean isValid() {
        return id != NO_ID && !invalid;
    }

    /**
     * A song of the device library (a MediaStore id, a local audio file), so its album, artist
     * and genre sets exist.
     */
    public boolean isLocal() {
        return id > 0 && mediaType == MEDIA_TYPE_AUDIO;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public String getArtworkPath() {
        return artworkPath;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public int getDeleteState() {
        return deleteState;
    }

    public void setDeleteState(int deleteState) {
        this.deleteState = deleteState;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    public void setFolderMarked(boolean folderMarked) {
        this.folderMarked = folderMarked;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public void setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    /**
     * Songs are the same when their ids are. A song outside the library (id 0 or less) has no id
     * of its own, so its path tells it apart. The queue id plays no part: two queue entries of
     * one song are told apart by wrapping them in DuplicateMusic.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Music)) {
            return false;
        }
        Music other = (Music) o;
        return id == other.id && (id > 0 || TextUtils.equals(path, other.path));
    }

    @Override
    public int hashCode() {
        return id > 0 || path == null ? id : 31 * id + path.hashCode();
    }

    @Override
    public String toString() {
        return "Music{id=" + id + ", title=" + title + ", path=" + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeString(genre);
        dest.writeInt(year);
        dest.writeInt(track);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeString(path);
        dest.writeString(lyricPath);
        dest.writeString(artworkPath);
        dest.writeInt(timeOffset);
        dest.writeInt(deleteState);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeInt(mediaType);
        dest.writeByte((byte) (invalid ? 1 : 0));
        dest.writeInt(queueId);
        dest.writeInt(position);
        dest.writeInt(bitrate);
        dest.writeInt(sampleRate);
        dest.writeInt(channels);
        dest.writeInt(bitsPerSample);
    }

    protected Music(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readLong();
        genre = in.readString();
        year = in.readInt();
        track = in.readInt();
        duration = in.readInt();
        size = in.readLong();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        path = in.readString();
        lyricPath = in.readString();
        artworkPath = in.readString();
        timeOffset = in.readInt();
        deleteState = in.readInt();
        favorite = in.readByte() != 0;
        mediaType = in.readInt();
        invalid = in.readByte() != 0;
        queueId = in.readInt();
        position = in.readInt();
        bitrate = in.readInt();
        sampleRate = in.readInt();
        channels = in.readInt();
        bitsPerSample = in.readInt();
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
