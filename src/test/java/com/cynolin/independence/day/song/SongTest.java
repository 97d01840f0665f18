/*
 * Round-trips a Song through a Parcel: all five fields are written, the position is rewound and
 * CREATOR reads a copy back. writeToParcel and createFromParcel must use the same field order, so
 * a mismatch shows here as a wrong value.
 */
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
        song.setTitle("March of Unity");
        song.setUrl("http://localhost:8000/music/march.wav");
        song.setIsOnline(1);
        song.setCoverImageUrl("http://localhost:8000/img/cover.png");
        song.setKey("march.wav");
        Parcel parcel = Parcel.obtain();
        song.writeToParcel(parcel, 0);
        // Without the rewind, reading would start past the written data.
        parcel.setDataPosition(0);
        Song copy = Song.CREATOR.createFromParcel(parcel);
        assertEquals("March of Unity", copy.getTitle());
        assertEquals("http://localhost:8000/music/march.wav", copy.getUrl());
        assertEquals(1, copy.getIsOnline());
        assertEquals("http://localhost:8000/img/cover.png", copy.getCoverImageUrl());
        assertEquals("march.wav", copy.getKey());
    }
}
