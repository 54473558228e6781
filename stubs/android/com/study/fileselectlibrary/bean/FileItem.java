/*
 * Stand-in for the file picker library's picked file (com.study.fileselectlibrary.bean.FileItem), a library no
 * registry serves: its name, path and size in bytes.
 */
package com.study.fileselectlibrary.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileItem implements Parcelable {
    private final String name;
    private final String path;
    private final long fileSize;

    public FileItem(String name, String path, long fileSize) {
        this.name = name;
        this.path = path;
        this.fileSize = fileSize;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(fileSize);
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
}
