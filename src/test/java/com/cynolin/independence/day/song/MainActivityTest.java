/*
 * Robolectric tests that drive MainActivity through the online and offline grids, row taps, the
 * interplay with MusicService and the mini-player, using helpers from TestSupport. tearDown clears
 * the MusicPlayer singleton so no song carries over into the next test, and stops any HTTP server
 * a test has started.
 */
package com.cynolin.independence.day.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cynolin.independence.day.song.helper.AppUtils;
import com.cynolin.independence.day.song.musicbackground.MusicPlayer;
import com.cynolin.independence.day.song.musicbackground.MusicService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Spelled out in full; it has to equal MusicService.ACTION_STOP.
     */
    private static final String STOP = "com.cynolin.independence.day.song.musicbackground.action.STOP";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void tearDown() {
        MusicPlayer.getInstance().update(null, 0, 0);
        if (server != null) {
            server.stop(0);
        }
    }

    private static String titleAt(RecyclerView grid, int index) {
        return ((TextView) grid.getChildAt(index).findViewById(R.id.textViewTitle)).getText().toString();
    }

    /**
     * setup runs create, start and resume and makes the activity visible; idle then runs the
     * queued main-thread work, such as the grid's layout.
     */
    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void onlineGridShowsServedSongsWithTheirCovers() throws Exception {
        server = TestSupport.serveContent();
        MainActivity activity = launch();
        // The served list arrives off the main thread, so the test waits for all three songs
        // before reading the grid.
        TestSupport.waitFor(() -> activity.songList.size() == 3);
        RecyclerView grid = activity.findViewById(R.id.recyclerViewBoard);
        // The grid lays out its rows in two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Freedom Anthem", titleAt(grid, 0));
        assertEquals("Song of the Flag \u2013 Jhand\u0101", titleAt(grid, 2));
        // The served list can mix a bare resource name, for the first song, with full file
        // addresses, for the second.
        assertEquals("freedom_anthem", activity.songList.get(0).getUrl());
        assertEquals("http://localhost:8000/music/march_of_unity.wav", activity.songList.get(1).getUrl());
        assertEquals("http://localhost:8000/img/cover_march_of_unity.png", activity.songList.get(1).getCoverImageUrl());
        NetworkImageView cover = grid.getChildAt(1).findViewById(R.id.networkImageView);
        // Covers load through Volley asynchronously, so the test waits for the drawable instead of
        // asserting at once.
        TestSupport.waitFor(() -> cover.getDrawable() != null);
    }

    @Test
    public void offlineGridShowsBundledSongsWithDrawableCovers() {
        TestSupport.setOffline();
        MainActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.recyclerViewBoard);
        // Offline the list is read right after launch without any wait.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("March of Unity", titleAt(grid, 1));
        assertEquals("march_of_unity", activity.songList.get(1).getUrl());
        assertEquals(0, activity.songList.get(1).getIsOnline());
        // Offline covers come from drawables named in the song data, so the image view already has
        // a drawable.
        assertNotNull(((NetworkImageView) grid.getChildAt(1).findViewById(R.id.networkImageView)).getDrawable());
    }

    @Test
    public void tapOpensPlayerAndSecondTapGoesThroughInterstitial() {
        TestSupport.setOffline();
        MainActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.recyclerViewBoard);
        // The first tap opens the details screen with isData 1, the full list, and position and
        // lastIndex both set to the tapped row.
        TestSupport.tap(grid, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("position", -1));
        assertEquals(1, opened.getIntExtra("lastIndex", -1));
        assertEquals(1, opened.getIntExtra("isData", -1));
        assertEquals(3, opened.getParcelableArrayListExtra("arrayList").size());
        // The second tap also ends in the details screen, for the row tapped, again with isData 1.
        TestSupport.tap(grid, 2);
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("position", -1));
        assertEquals(1, opened.getIntExtra("isData", -1));
    }

    @Test
    public void tapWhileServicePlaysStopsAnotherSongAndReopensTheSameOne() {
        TestSupport.setOffline();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MusicService.class);
        // Makes the activity see MusicService as running through the shadowed ActivityManager.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // The service runs but plays nothing yet: both taps, the second through the interstitial,
        // stop it and play the tapped song.
        MainActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.recyclerViewBoard);
        for (int tap = 0; tap < 2; tap++) {
            TestSupport.tap(grid, 1);
            assertEquals(STOP, shadowOf(activity).getNextStartedService().getAction());
            assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("isData", -1));
        }

        AppUtils prefs = new AppUtils();
        // Marks song 0 as loaded, so the relaunched activity takes songList's first song as
        // currentSong through MainFragment.
        prefs.putValue(app, "MEDIA_PLAYER_STATUS", 1);
        prefs.putValue(app, "LAST_TRACK_PLAYED", 0);
        activity = launch();
        assertSame(activity.songList.get(0), activity.currentSong);
        grid = activity.findViewById(R.id.recyclerViewBoard);

        // Tapping a row other than the current song stops the service and opens the player with
        // isData 1.
        TestSupport.tap(grid, 1);
        assertEquals(STOP, shadowOf(activity).getNextStartedService().getAction());
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("isData", -1));

        // The second tap is the interstitial's: its close handler opens the player.
        TestSupport.tap(grid, 0);
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("isData", -1));
    }

    @Test
    public void miniPlayerShowsPlayingSongReopensItAndHidesAfterStop() throws Exception {
        TestSupport.setOffline();
        // The songs are registered before the service is built, because its onCreate starts
        // loading the list.
        TestSupport.registerSongs();
        Intent play = new Intent(MusicService.ACTION_PLAY).putExtra("position", 1);
        // create begins loading, and startCommand delivers PLAY for position 1, which is held
        // until loading finishes.
        MusicService service = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1).get();
        // Status 1 is written only in onPrepared, so this waits until the song is actually
        // playing.
        TestSupport.waitFor(() -> new AppUtils().getIntValue(app, "MEDIA_PLAYER_STATUS") == 1);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        LinearLayout container = activity.findViewById(R.id.fragment_container);
        // Setup alone has to be enough to show the container with the playing song's title.
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("March of Unity", ((TextView) container.findViewById(R.id.txtSongTitle)).getText().toString());
        // Clicks the fragment's root view, which opens the player for the playing song with isData
        // 0 and its position.
        container.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, opened.getIntExtra("isData", -1));
        assertEquals(1, opened.getIntExtra("position", -1));

        controller.pause();
        // Stop arrives while the activity is paused. releasePlayer sets MEDIA_PLAYER_STATUS to 0,
        // so on resume keepCurrentSong no longer shows the container, and MusicPlayer holds no
        // song.
        service.onStartCommand(new Intent(STOP), 0, 2);
        controller.resume();
        assertEquals(View.GONE, container.getVisibility());
    }
}
