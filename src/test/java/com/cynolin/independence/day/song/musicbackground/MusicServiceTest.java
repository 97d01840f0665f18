/*
 * Tests MusicService by feeding it the same intents the details screen sends. openAndPlay opens
 * the screen for a song, creates a service without starting it, passes every recorded intent
 * through deliver and waits for service.prepared; press repeats the click, deliver and wait for
 * one button. Results are read from the service's player, prepared and loaded fields, from the
 * data source on the player's shadow, and from the LAST_TRACK_PLAYED and MEDIA_PLAYER_STATUS
 * values AppUtils reads back. setUp gives every song a four-second length, and tearDown resets the
 * shared MusicPlayer and stops any server.
 */
package com.cynolin.independence.day.song.musicbackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import com.cynolin.independence.day.song.MusicPlayerDetails;
import com.cynolin.independence.day.song.R;
import com.cynolin.independence.day.song.TestSupport;
import com.cynolin.independence.day.song.helper.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppUtils prefs = new AppUtils();
    private HttpServer server;
    private MusicPlayerDetails details;
    private MusicService service;

    @Before
    public void setUp() {
        TestSupport.registerSongs();
    }

    @After
    public void tearDown() {
        MusicPlayer.getInstance().update(null, 0, 0);
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Hands the service each intent that the details screen sent, in order, as Android would.
     */
    private void deliver() {
        // getNextStartedService removes each intent it returns, so the loop drains the queue in
        // send order and ends on null; every intent gets start id 1.
        for (Intent intent; (intent = shadowOf(details).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    private void openAndPlay(int position) throws InterruptedException {
        details = TestSupport.openFromGrid(position);
        // Only created, so the service sees no intent until deliver hands it one.
        service = Robolectric.buildService(MusicService.class).create().get();
        deliver();
        TestSupport.waitFor(() -> service.prepared);
    }

    private void press(int button) throws InterruptedException {
        details.findViewById(button).performClick();
        deliver();
        // Done once the player is gone, as after a stop, or is prepared again after a song change.
        TestSupport.waitFor(() -> service.player == null || service.prepared);
    }

    private DataSource playing() {
        // The source the player was last given, compared against the expected song.
        return shadowOf(service.player).getDataSource();
    }

    private static DataSource raw(String name) {
        // Same URI form that registerSongs uses, so the data sources compare equal.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("android.resource://com.cynolin.independence.day.song/raw/" + name));
    }

    @Test
    public void playsServedSongFromItsUrl() throws Exception {
        server = TestSupport.serveContent();
        openAndPlay(1);
        // A served song plays from the URL made of its key and .wav.
        assertEquals(DataSource.toDataSource("http://localhost:8000/music/march_of_unity.wav"), playing());
        assertTrue(service.player.isPlaying());
        assertEquals(1, prefs.getIntValue(app, "LAST_TRACK_PLAYED"));
        // The status is 1 while playing and 0 after a stop, as the seek-bar test checks at its
        // end.
        assertEquals(1, prefs.getIntValue(app, "MEDIA_PLAYER_STATUS"));
    }

    @Test
    public void playsBundledSongFromItsRawResource() throws Exception {
        TestSupport.setOffline();
        openAndPlay(0);
        assertEquals(raw("freedom_anthem"), playing());
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void buttonsAndSeekBarDrivePlayback() throws Exception {
        TestSupport.setOffline();
        openAndPlay(0);
        // fabPlay toggles playback: the first press pauses and the second resumes.
        press(R.id.fabPlay);
        assertFalse(service.player.isPlaying());
        press(R.id.fabPlay);
        assertTrue(service.player.isPlaying());

        // Next from position 0 moves to 1 and saves it as the last track; Prev then returns to 0.
        press(R.id.fabNext);
        assertEquals(raw("march_of_unity"), playing());
        assertEquals(1, prefs.getIntValue(app, "LAST_TRACK_PLAYED"));
        press(R.id.fabPrev);
        assertEquals(raw("freedom_anthem"), playing());

        SeekBar seekBar = details.findViewById(R.id.seek_bar);
        // Calls the listener as a user drag to 50 would, and the service seeks to half of the 4000
        // ms length, which is 2000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        // The seek intent names the app's package; this is checked before deliver takes it from
        // the queue.
        assertEquals(app.getPackageName(), shadowOf(details).peekNextStartedService().getPackage());
        deliver();
        // Lets the seek complete on the main looper before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, service.player.getCurrentPosition());

        // fabStop sends STOP and then TOGGLE_PLAYBACK on one intent object, and Robolectric records
        // that object, not a copy, so STOP is sent here as Android would have delivered it.
        MediaPlayer player = service.player;
        service.onStartCommand(new Intent(MusicService.ACTION_STOP), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.player);
        // The old player object reached END, so the stop released it as well as dropping the
        // reference.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // A stopped service saves status 0.
        assertEquals(0, prefs.getIntValue(app, "MEDIA_PLAYER_STATUS"));
    }

    @Test
    public void unreachableServerLeavesNoSongsAndRequestsPlayNothing() throws Exception {
        // The network is up, but nothing serves the list.
        service = Robolectric.buildService(MusicService.class).create().get();
        // loaded turns true even when the list request fails.
        TestSupport.waitFor(() -> service.loaded);
        service.onStartCommand(new Intent(MusicService.ACTION_PLAY).putExtra("position", 1), 0, 1);
        service.onStartCommand(new Intent(MusicService.ACTION_SKIP).putExtra("position", 1), 0, 2);
        // With no song list, both requests for position 1 leave the service without a player and
        // throw nothing.
        assertNull(service.player);
    }

    @Test
    public void nextPastTheLastSongPlaysTheLastPlayedAgain() throws Exception {
        TestSupport.setOffline();
        openAndPlay(2);
        // Position 2 is the last of three songs, so Next stays on it and restarts
        // song_of_the_flag, keeping 2 as the last track.
        press(R.id.fabNext);
        assertEquals(raw("song_of_the_flag"), playing());
        assertEquals(2, prefs.getIntValue(app, "LAST_TRACK_PLAYED"));
    }
}
