/*
 * Builds MainActivity through its whole start-up and waits until songList is no longer empty, that
 * is, until the fetched list has arrived. It then idles the main looper so the grid lays out its
 * rows, and prints each attached row's title. Rows not laid out as children of the grid are not
 * printed.
 */
package com.cynolin.independence.day.song;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here: MainActivity fetches music.json from the content
 * server at the base address, and the titles that its grid shows are printed. Not a test: the
 * README's start command serves stubs/server and runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> !activity.songList.isEmpty());
        // Runs the main-thread work queued by the list's arrival, so the grid has bound its rows
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recyclerViewBoard);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println(((TextView) grid.getChildAt(i).findViewById(R.id.textViewTitle)).getText());
        }
    }
}
