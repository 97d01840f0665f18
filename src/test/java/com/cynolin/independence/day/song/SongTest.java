package com.cynolin.independence.day.song;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongTest {
    @Test
    public void parcelKeepsEveryValue() {
        Song song = new Song();
        song.setTitle("cover.png");
        song.setAlbum("March of Unity");
        song.setPath("http://localhost:8000/music/march.wav");
        song.setDuration(1);
        song.setFileName("http://localhost:8000/img/cover.png");
        song.setArtist("march.wav");
        Parcel parcel = Parcel.obtain();
        song.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Song copy = Song.CREATOR.createFromParcel(parcel);
        assertEquals("cover.png", copy.getTitle());
        assertEquals("March of Unity", copy.getAlbum());
        assertEquals("http://localhost:8000/music/march.wav", copy.getPath());
        assertEquals(1, copy.getDuration());
        assertEquals("http://localhost:8000/img/cover.png", copy.getFileName());
        assertEquals("march.wav", copy.getArtist());
    }
}
