package com.cynolin.independence.day.song;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of the list. MainActivity and MusicRetriever fill it under different names for the
 * same values: setUrl and setPath set the audio, setIsOnline and setDuration the isonline flag
 * (0 = bundled raw), setCoverImageUrl and setFileName the cover, setKey and setArtist the key.
 */
public class Song implements Parcelable {
    private String title;
    private String album;
    private String url;
    private int duration;
    private String fileName;
    private String coverImage;
    private String key;

    public Song() {
    }

    protected Song(Parcel in) {
        title = in.readString();
        album = in.readString();
        url = in.readString();
        duration = in.readInt();
        fileName = in.readString();
        coverImage = in.readString();
        key = in.readString();
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.url = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIsOnline(int isOnline) {
        this.duration = isOnline;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.fileName = coverImageUrl;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getArtist() {
        return key;
    }

    public void setArtist(String artist) {
        this.key = artist;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(url);
        dest.writeInt(duration);
        dest.writeString(fileName);
        dest.writeString(coverImage);
        dest.writeString(key);
    }
}
