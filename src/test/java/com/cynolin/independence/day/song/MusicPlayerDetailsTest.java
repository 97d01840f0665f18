/*
 * Robolectric tests of the song details screen. Each test opens the screen through
 * TestSupport.openFromGrid, which taps a card on the main grid and starts MusicPlayerDetails with
 * the intent that tap produced. Offline tests rely on the bundled raw audio and covers, while
 * online tests first start the local HTTP server on port 8000. Buttons are clicked and the results
 * are read back from the started-service intent, the shown times, the shadow WallpaperManager, the
 * written ringtone file and the rows of the MediaStoreStandIn registered before each test. The
 * network choice comes before openFromGrid, which waits for the song list to load.
 */
package com.cynolin.independence.day.song;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynolin.independence.day.song.musicbackground.MusicPlayer;
import com.cynolin.independence.day.song.musicbackground.MusicService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerDetailsTest {
    /**
     * Granted before the wallpaper and ringtone clicks; the order matches the two result codes
     * passed to onRequestPermissionsResult below.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null in offline tests; a test that restarts the server reassigns this field, so tearDown
     * stops whichever one is still running.
     */
    private HttpServer server;
    private MediaStoreStandIn mediaStore;

    @Before
    public void setUp() {
        mediaStore = MediaStoreStandIn.register();
    }

    @After
    public void tearDown() {
        // Hands the shared MusicPlayer instance null and zeros, so what one test left in it does
        // not carry into the next test.
        MusicPlayer.getInstance().update(null, 0, 0);
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Where the ringtone action writes its copy: a bundled song is named by its key alone
     * (freedom_anthem), and a downloaded one keeps .wav (march_of_unity.wav), as the tests below
     * expect.
     */
    private static File ringtoneFile(String key) {
        return new File(new File(Environment.getExternalStorageDirectory(), "Independence Day Songs"), key);
    }

    private void assertDefaultRingtoneIsTheInsertedRow() {
        // Exactly one row, so the action neither skipped the insert nor added a duplicate.
        assertEquals(1, mediaStore.rows.size());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertTrue(ringtone.toString(), ringtone.toString().matches("content://media/\\w+/audio/media/1"));
    }


    @Test
    public void startsTheServiceAndShowsWhatPlays() throws Exception {
        // registerSongs gives every song a 4000 ms length, which the 0:04 below checks.
        TestSupport.setOffline();
        TestSupport.registerSongs();
        MusicPlayerDetails details = TestSupport.openFromGrid(1);
        // Opening the screen already records an ACTION_PLAY intent carrying the tapped position as
        // lastIndex, read here before any service exists.
        Intent play = shadowOf(details).getNextStartedService();
        assertEquals(MusicService.ACTION_PLAY, play.getAction());
        assertEquals(1, play.getIntExtra("lastIndex", -1));
        // Robolectric starts no service by itself, so one is built from that intent and handed it
        // with flags 0 and start id 1.
        Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
        TextView title = details.findViewById(R.id.txtSongTitle);
        TestSupport.waitFor(() -> title.getText().toString().equals("March of Unity"));

        // Advances the main looper's clock by 2.5 s so timed screen updates run; the checks below
        // match a position of two seconds in four: 0:02 on screen and 2000 / 4000 = 50 on the seek
        // bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("0:04", ((TextView) details.findViewById(R.id.txtTotalLength)).getText().toString());
        assertEquals("0:02", ((TextView) details.findViewById(R.id.txtCurrentDuration)).getText().toString());
        assertEquals(50, ((SeekBar) details.findViewById(R.id.seek_bar)).getProgress());
        // imgOffline has a drawable set when there is no network.
        assertNotNull(((ImageView) details.findViewById(R.id.imgOffline)).getDrawable());
    }

    @Test
    public void wallpaperComesFromTheBundledCoverOffline() throws Exception {
        TestSupport.setOffline();
        shadowOf(app).grantPermissions(PERMISSIONS);
        MusicPlayerDetails details = TestSupport.openFromGrid(2);
        // Checked right after the click with no waiting, so offline the wallpaper is set within
        // the click itself.
        details.findViewById(R.id.fabSetWallpaper).performClick();
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void wallpaperComesFromTheServedCoverOnline() throws Exception {
        server = TestSupport.serveContent();
        shadowOf(app).grantPermissions(PERMISSIONS);
        MusicPlayerDetails details = TestSupport.openFromGrid(1);
        details.findViewById(R.id.fabSetWallpaper).performClick();
        // Online the cover is fetched in the background, so the test polls until the shadow
        // WallpaperManager holds a bitmap.
        TestSupport.waitFor(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
    }

    @Test
    public void ringtoneCopiesTheBundledAudio() throws Exception {
        TestSupport.setOffline();
        shadowOf(app).grantPermissions(PERMISSIONS);
        MusicPlayerDetails details = TestSupport.openFromGrid(0);
        details.findViewById(R.id.fabSetAsRingtone).performClick();
        // The relative path is read from the module directory, where Gradle runs unit tests; the
        // copy must match byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/freedom_anthem.wav")), Files.readAllBytes(ringtoneFile("freedom_anthem").toPath()));
        assertDefaultRingtoneIsTheInsertedRow();
        // The inserted row's DATA column holds the written file's absolute path.
        assertEquals(ringtoneFile("freedom_anthem").getAbsolutePath(), mediaStore.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void ringtoneDownloadsTheServedAudioAndKeepsNothingOfAFailedDownload() throws Exception {
        server = TestSupport.serveContent();
        shadowOf(app).grantPermissions(PERMISSIONS);
        MusicPlayerDetails details = TestSupport.openFromGrid(1);
        // Stopped after the screen has opened, so the screen is up but the audio download cannot
        // reach the server.
        server.stop(0);
        details.findViewById(R.id.fabSetAsRingtone).performClick();
        // AsyncTasks run one at a time, so this runs once the download has ended.
        CountDownLatch downloadEnded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(downloadEnded::countDown);
        downloadEnded.await();
        // Runs the main-thread work the ended task posted, so the checks see its final state.
        shadowOf(Looper.getMainLooper()).idle();
        // A failed download inserts no row and leaves no partial file behind.
        assertTrue(mediaStore.rows.isEmpty());
        assertFalse(ringtoneFile("march_of_unity.wav").exists());

        // The first server is already stopped, so port 8000 is free to bind again.
        server = TestSupport.serveContent();
        details.findViewById(R.id.fabSetAsRingtone).performClick();
        // The second click downloads in the background, so polling ends once one row exists.
        TestSupport.waitFor(() -> mediaStore.rows.size() == 1);
        assertArrayEquals(Files.readAllBytes(TestSupport.SERVER_ROOT.resolve("music/march_of_unity.wav")), Files.readAllBytes(ringtoneFile("march_of_unity.wav").toPath()));
        assertDefaultRingtoneIsTheInsertedRow();
    }

    @Test
    public void ringtoneAsksForPermissionsAndGoesOnOnlyWhenGranted() throws Exception {
        server = TestSupport.serveContent();
        MusicPlayerDetails details = TestSupport.openFromGrid(1);
        details.findViewById(R.id.fabSetAsRingtone).performClick();
        // Without granted permissions, the click asks for them with request code 1.
        assertEquals(1, shadowOf(details).getLastRequestedPermission().requestCode);

        // Robolectric shows no dialog, so the test answers the request itself with code 1, first
        // denying both.
        details.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied, Please allow for set this ringtone", ShadowToast.getTextOfLatestToast());
        // A denial shows the toast and writes no file.
        assertFalse(ringtoneFile("march_of_unity.wav").exists());

        // Grants on the application too, so any permission check the screen makes after the
        // callback agrees with the granted result.
        shadowOf(app).grantPermissions(PERMISSIONS);
        details.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(() -> mediaStore.rows.size() == 1);
        assertArrayEquals(Files.readAllBytes(TestSupport.SERVER_ROOT.resolve("music/march_of_unity.wav")), Files.readAllBytes(ringtoneFile("march_of_unity.wav").toPath()));
    }
}
