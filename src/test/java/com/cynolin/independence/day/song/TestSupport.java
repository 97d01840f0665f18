/*
 * Helpers shared by the screen and service tests. A test first picks the network, either
 * setOffline or serveContent. openFromGrid then starts MainActivity, waits for its list of three
 * songs, taps a card and builds MusicPlayerDetails from the intent that tap started. registerSongs
 * must run before any playback, so that ShadowMediaPlayer knows the length of every data source
 * the app may set. waitFor is how tests wait on background threads: it alternates real sleeps with
 * runs of the main looper.
 */
package com.cynolin.independence.day.song;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Serves stubs/server at the app's base address (port 8000 of this machine), switches the network
 * off, and waits for background work while running the main looper.
 */
public class TestSupport {
    /**
     * Relative, so it resolves against the working directory; tests also read expected audio bytes
     * from here.
     */
    public static final Path SERVER_ROOT = Paths.get("stubs", "server");

    /**
     * Starts serving stubs/server; the caller stops the returned server.
     */
    public static HttpServer serveContent() throws IOException {
        // Binds port 8000 on localhost; a second call while another server holds that port throws,
        // so a test stops one server before serving again.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        server.createContext("/", exchange -> {
            // Drops the leading slash and resolves below the root, so /music/march_of_unity.wav
            // gives stubs/server/music/march_of_unity.wav; normalize folds any .. first, so a path
            // leaving the root fails the startsWith test and gets 404.
            Path file = SERVER_ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(SERVER_ROOT) || !Files.isRegularFile(file)) {
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                // The exact length makes this a fixed-length response.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Closes the exchange on both paths; the 404 branch opens no body stream that would
            // close it.
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void setOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * Gives ShadowMediaPlayer (the host's part) a four-second length for every song the app can
     * play: each bundled raw audio and each served one.
     */
    public static void registerSongs() {
        Context context = RuntimeEnvironment.getApplication();
        for (String key : context.getResources().getStringArray(R.array.music_list_key)) {
            Uri raw = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + key);
            // MediaInfo(4000, 0) means a 4000 ms length and no preparation delay. Each key is
            // registered twice, as its raw resource and as the served URL with .wav added, because
            // either may become the data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, raw), new ShadowMediaPlayer.MediaInfo(4000, 0));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8000/music/" + key + ".wav"), new ShadowMediaPlayer.MediaInfo(4000, 0));
        }
    }

    /**
     * Taps the grid's card at that index, as a finger would.
     */
    public static void tap(RecyclerView grid, int index) {
        // getChildAt counts laid-out children, so the index matches the song position only while
        // the grid sits unscrolled at its top.
        View card = grid.getChildAt(index);
        float x = card.getLeft() + card.getWidth() / 2f;
        float y = card.getTop() + card.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after the down, well short of a long press, so it counts as a
        // click.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Taps the song on the main screen's grid and opens the details screen with what the tap sent.
     */
    public static MusicPlayerDetails openFromGrid(int position) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the list to hold all three songs, which may load in the background.
        waitFor(() -> main.songList.size() == 3);
        // Runs pending main-thread work, such as laying out the cards for that list, before the
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.findViewById(R.id.recyclerViewBoard), position);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Robolectric does not launch the next activity, so the details screen is built from the
        // recorded intent and set up here.
        return Robolectric.buildActivity(MusicPlayerDetails.class, opened).setup().get();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of a 10 ms sleep, which lets background threads run, and a 10 ms
        // advance of the main looper, which runs what they posted; that is about two seconds of
        // real time before giving up.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checked once more after the loop, so a condition that turns true on the last round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
