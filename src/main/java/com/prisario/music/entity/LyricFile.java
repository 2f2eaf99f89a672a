package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A lyric file on the device, as the lyric lists and the rename/delete dialog handle it: its
 * name, path and a line of description for the list. Parcelable, so dialogs take it as an
 * argument.
 */
public class LyricFile implements Parcelable {

    private String name;
    private String path;
    /** Second line shown under the name in lyric lists; set by whoever lists the files. */
    private String description;

    public LyricFile() {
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

    /**
     * The folder holding the file (where a renamed file goes), or null without a path.
     */
    public String getParentPath() {
        return path == null ? null : new File(path).getParent();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(description);
    }

    protected LyricFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        description = in.readString();
    }

    public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
        @Override
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
}
