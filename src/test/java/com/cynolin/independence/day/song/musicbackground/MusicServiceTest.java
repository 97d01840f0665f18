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

    private void send(String action, int position) {
        service.onStartCommand(new Intent(action).putExtra("position", position).putExtra("intent_progress_extra", 50), 0, 1);
    }

    private void playAndWait(int position) throws InterruptedException {
        service = Robolectric.buildService(MusicService.class).create().get();
        send(MusicService.ACTION_PLAY, position);
        TestSupport.waitFor(() -> service.prepared);
    }

    private DataSource playing() {
        return shadowOf(service.player).getDataSource();
    }

    private static DataSource raw(String name) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("android.resource://com.cynolin.independence.day.song/raw/" + name));
    }

    @Test
    public void playsServedSongFromItsUrl() throws Exception {
        server = TestSupport.serveContent();
        playAndWait(1);
        assertEquals(DataSource.toDataSource("http://localhost:8000/music/march_of_unity.wav"), playing());
        assertTrue(service.player.isPlaying());
        assertEquals(1, prefs.getIntValue(app, "LAST_TRACK_PLAYED"));
        assertEquals(1, prefs.getIntValue(app, "MEDIA_PLAYER_STATUS"));
    }

    @Test
    public void playsBundledSongFromItsRawResource() throws Exception {
        TestSupport.setOffline();
        playAndWait(0);
        assertEquals(raw("freedom_anthem"), playing());
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void controlsToggleSkipPreviousSeekAndStop() throws Exception {
        TestSupport.setOffline();
        playAndWait(0);
        send(MusicService.ACTION_TOGGLE_PLAYBACK, 0);
        assertFalse(service.player.isPlaying());
        send(MusicService.ACTION_TOGGLE_PLAYBACK, 0);
        assertTrue(service.player.isPlaying());

        send(MusicService.ACTION_SKIP, 0);
        TestSupport.waitFor(() -> service.prepared);
        assertEquals(raw("march_of_unity"), playing());
        assertEquals(1, prefs.getIntValue(app, "LAST_TRACK_PLAYED"));
        send(MusicService.ACTION_PREV, 1);
        TestSupport.waitFor(() -> service.prepared);
        assertEquals(raw("freedom_anthem"), playing());

        send(MusicService.ACTION_SEEKBAR_CHANGE, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, service.player.getCurrentPosition());

        MediaPlayer player = service.player;
        send(MusicService.ACTION_STOP, 0);
        assertNull(service.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(0, prefs.getIntValue(app, "MEDIA_PLAYER_STATUS"));
    }

    @Test
    public void skipPastTheLastSongPlaysTheLastPlayedAgain() throws Exception {
        TestSupport.setOffline();
        playAndWait(2);
        send(MusicService.ACTION_SKIP, 2);
        TestSupport.waitFor(() -> service.prepared);
        assertEquals(raw("song_of_the_flag"), playing());
        assertEquals(2, prefs.getIntValue(app, "LAST_TRACK_PLAYED"));
    }
}
