/*
 * A process-wide singleton linking MusicService to whichever Activity is registered. update stores
 * the song and its times, register stores the screen, and both call refresh. refresh copies the
 * state into local variables and posts show to that screen's UI thread, because update arrives
 * from the service's handler. The synchronized methods keep a song and its times from being mixed
 * across calls. show hides fragment_container when the song is null and otherwise sets the title;
 * only on MusicPlayerDetails does it also fill the times, seek bar and cover.
 */
package com.cynolin.independence.day.song.musicbackground;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cynolin.independence.day.song.MusicPlayerDetails;
import com.cynolin.independence.day.song.R;
import com.cynolin.independence.day.song.Song;
import com.cynolin.independence.day.song.helper.AppController;
import com.cynolin.independence.day.song.helper.AppUtils;

import java.util.Locale;

/**
 * Holds what MusicService plays (the song, its elapsed and total time) and shows it on the screen
 * that is registered: the details screen's title, times, seek bar and cover, or the main screen's
 * mini-player.
 */
public class MusicPlayer {
    private static final MusicPlayer instance = new MusicPlayer();
    private Activity activity;
    private Song song;
    private int elapsed;
    private int total;

    public static MusicPlayer getInstance() {
        return instance;
    }

    public synchronized void register(Activity activity) {
        this.activity = activity;
        // Refreshes at once, so a screen that registers gets the current song without waiting for
        // the next one-second tick.
        refresh();
    }

    public synchronized void unregister(Activity activity) {
        // Only the screen that is currently registered is cleared, so a late unregister from an
        // earlier screen leaves a newer one in place.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /**
     * Called by MusicService while a song plays; a null song means that nothing is loaded.
     */
    public synchronized void update(Song song, int elapsed, int total) {
        this.song = song;
        this.elapsed = elapsed;
        this.total = total;
        refresh();
    }

    private void refresh() {
        // The values are copied first, so the posted runnable shows this call's state even if
        // update changes the fields before it runs.
        final Activity screen = activity;
        if (screen == null) {
            return;
        }
        final Song playing = song;
        final int elapsedMs = elapsed;
        final int totalMs = total;
        screen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(screen, playing, elapsedMs, totalMs);
            }
        });
    }

    private static void show(Activity screen, Song playing, int elapsedMs, int totalMs) {
        // Either screen may lack some of these views, so the null checks let one method serve both
        // layouts.
        View container = screen.findViewById(R.id.fragment_container);
        if (container != null) {
            container.setVisibility(playing != null ? View.VISIBLE : View.GONE);
        }
        if (playing == null) {
            return;
        }
        TextView title = screen.findViewById(R.id.txtSongTitle);
        if (title != null) {
            title.setText(playing.getTitle());
        }
        // Past this point only the details screen's views are used, without checks. Progress is a
        // percentage: 45000 of 180000 ms gives 25. It is computed in long so elapsed times 100
        // cannot overflow int, and it is 0 while the total is 0.
        if (!(screen instanceof MusicPlayerDetails)) {
            return;
        }
        ((TextView) screen.findViewById(R.id.txtCurrentDuration)).setText(formatTime(elapsedMs));
        ((TextView) screen.findViewById(R.id.txtTotalLength)).setText(formatTime(totalMs));
        ((SeekBar) screen.findViewById(R.id.seek_bar)).setProgress(totalMs > 0 ? (int) (elapsedMs * 100L / totalMs) : 0);
        // Online, the cover URL is loaded through the shared loader; offline, coverImageUrl holds
        // a drawable's name, which getIdentifier turns into a resource id, or 0 when no drawable
        // has that name.
        if (new AppUtils().isNetworkAvailable(screen)) {
            ((NetworkImageView) screen.findViewById(R.id.networkImageView)).setImageUrl(playing.getCoverImageUrl(), AppController.getInstance().getImageLoader());
        } else {
            int imageResourceId = screen.getResources().getIdentifier(playing.getCoverImageUrl(), "drawable", screen.getPackageName());
            ((ImageView) screen.findViewById(R.id.imgOffline)).setImageResource(imageResourceId);
        }
    }

    /**
     * Example: 125500 ms gives 125 s and "2:05". Minutes are not capped at 59, so 3725000 ms gives
     * "62:05". Locale.US keeps the digits ASCII.
     */
    private static String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
