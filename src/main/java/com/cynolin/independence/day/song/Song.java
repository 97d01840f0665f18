/*
 * Plain holder for one song's fields, filled through setters and made Parcelable so lists of songs
 * can travel in intent extras such as "arrayList". The Parcel constructor reads the fields in the
 * same order writeToParcel writes them: title, url, isOnline, coverImageUrl, coverImage, key.
 * Changing one order without the other would shift values into the wrong fields.
 */
package com.cynolin.independence.day.song;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of the list: its title, audio URL (the raw resource's name when bundled), isonline flag
 * (0 = bundled raw), cover URL (the drawable's name when offline), cover name and key.
 */
public class Song implements Parcelable {
    private String title;
    private String url;
    private int isOnline;
    private String coverImageUrl;
    private String coverImage;
    private String key;

    public Song() {
    }

    /**
     * Used only through CREATOR; it reads the fields in exactly the order writeToParcel wrote
     * them.
     */
    protected Song(Parcel in) {
        title = in.readString();
        url = in.readString();
        isOnline = in.readInt();
        coverImageUrl = in.readString();
        coverImage = in.readString();
        key = in.readString();
    }

    /**
     * Android looks up a static field with exactly this name to rebuild songs from a Parcel,
     * including those in a parcelled list.
     */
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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay in step with the Parcel constructor.
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(isOnline);
        dest.writeString(coverImageUrl);
        dest.writeString(coverImage);
        dest.writeString(key);
    }
}
