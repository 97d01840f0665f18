/*
 * Shows one track from a passed-in list and turns button taps into action intents for
 * MusicService, which does the playback itself. The activity keeps only the list, the current
 * position and lastIndex, read from the launch extras in onCreate; each playback intent it sends
 * (play, toggle, skip, previous, stop, seek) carries those three values back to the service. The
 * wallpaper and ringtone buttons check WRITE_EXTERNAL_STORAGE and SET_WALLPAPER on Android M and
 * later, asking with request code 34 or 1, and continue in onRequestPermissionsResult once the
 * user answers. Cover images come through the shared Volley queue or from local drawables, and two
 * AsyncTasks write images and audio into a folder named after the app on external storage before
 * handing them to the system.
 */
package com.cynolin.independence.day.song;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.cynolin.independence.day.song.helper.AppController;
import com.cynolin.independence.day.song.helper.AppUtils;
import com.cynolin.independence.day.song.musicbackground.MusicPlayer;
import com.cynolin.independence.day.song.musicbackground.MusicService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Detail screen for one track from a list. Playback is driven by sending action intents to
 * MusicService. The screen can also save the track image as wallpaper or the track audio as
 * ringtone. The launching intent must carry the extras "isData", "arrayList", "position" and
 * "lastIndex", or onCreate fails.
 */
public class MusicPlayerDetails extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = MusicPlayerDetails.class.getSimpleName();
    MediaPlayer mediaPlayer;
    /* ********************************* */
    /*           Member variables        */
    /* ********************************* */
    AppUtils prefs = new AppUtils();
    /**
     * Playback progress bar
     */
    SeekBar seekBar;
    TextView currentDurationView, totalLengthView, songTitleView;
    FloatingActionButton playButton, stopButton, nextButton, prevButton, wallpaperButton,
            ringtoneButton;
    /**
     * The song the wallpaper and ringtone actions work on. onClick re-reads it from tracks at the
     * current position before each action, so it stays unset until the first click.
     */
    Song track;
    /**
     * Image for the Network
     */
    NetworkImageView networkImage;
    /**
     * Network state sampled once in onCreate, at the same moment the visible image view is chosen.
     * Later actions check the network again instead of reading this field.
     */
    boolean isOnline;
    /**
     * Offline image display
     */
    ImageView offlineImage;
    /**
     * Screen width and screen height
     */
    int screenWidth, screenHeight;
    /**
     * Replaced in onCreate by the "arrayList" extra; the empty list only exists before that.
     */
    ArrayList<Song> tracks = new ArrayList<>();
    /**
     * Index into tracks of the current song. onClick overwrites it with the saved
     * LAST_TRACK_PLAYED value whenever that value is zero or more.
     */
    int position;
    /**
     * Passed through unchanged from the launch extras to each intent sent to MusicService.
     */
    int lastIndex;
    String pendingPath = null;
    /**
     * Last bitmap delivered by a Volley response in loadImageForCrop or setWallpaper.
     */
    Bitmap downloadedBitmap;
    RequestQueue requestQueue;
    /**
     * Value of the "isData" extra; only 1 makes onCreate start playback straight away.
     */
    int isDataMode;
    /**
     * Shown in onCreate, hidden by hideProgress on resume and on permission or activity results,
     * and dismissed in onDestroy.
     */
    ProgressDialog progressDialog;
    /**
     * Bundle for sending analytics data
     */
    Bundle analyticsParams;
    /**
     * Analytics class
     */
    private FirebaseAnalytics analytics;
    private AdView adView;

    private boolean permissionPending = false;

    /**
     * Handles the default Volley Image loader
     */
    private ImageLoader imageLoader = AppController.getInstance()
            .getImageLoader();
    private Handler handler;
    private File tempImageFile = null;

    /* ********************************* */
    /*             Main Methods          */
    /* ********************************* */

    private void requestWritePermission(int flag) {
        // When Android says a rationale should be shown, only a toast appears and no request is
        // made, so the user has to grant the permission in Settings. Otherwise both permissions
        // are requested with flag as the request code, which onRequestPermissionsResult switches
        // on: 34 for wallpaper, 1 for ringtone.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER}, flag);
        }
    }

    private boolean hasWritePermissions() {
        // Both permissions must be granted. If either is missing the result is false, and the
        // caller requests the pair again.
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int setWallpaperPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.SET_WALLPAPER);
        return (writePermission == PackageManager.PERMISSION_GRANTED && setWallpaperPermission == PackageManager.PERMISSION_GRANTED);
    }

    public void cropImage(String path) {
        Uri orginaluri = Uri.parse("file://" + path);
        Uri uriForFile = orginaluri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriForFile = FileProvider.getUriForFile(this, "com.cynolin.independence.day.song.provider", new File(orginaluri.getPath()));
        }
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uriForFile, "image/jpeg");
        intent.putExtra("mimeType", "image/jpeg");
        startActivityForResult(intent, 301);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar Up arrow through onBackPressed and reports it as handled.
        onBackPressed();
        return true;
    }

    public void startMusicService() {
        // Sends PLAY with the whole list plus position and lastIndex, so the service can step
        // through tracks by itself. startService also delivers the intent to a service that is
        // already running.
        Intent playerintent = new Intent(this, MusicService.class);
        playerintent.putExtra("arrayList", tracks);
        playerintent.putExtra("position", position);
        playerintent.putExtra("lastIndex", lastIndex);
        playerintent.setAction("com.cynolin.independence.day.song.musicbackground.action.PLAY");
        startService(playerintent);
    }

    public void setWallpaperWithPermission() {
        // On M and later, with both permissions granted, the cover is applied at once by
        // setWallpaper. Without them, request code 34 sends the answer to
        // onRequestPermissionsResult. Below M there is no runtime check, and the cover is instead
        // saved to a file and offered through the chooser by loadImageForCrop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasWritePermissions()) {
                setWallpaper();
                Log.e("value", "Permission already Granted, Now you can save image.");
            } else {
                requestWritePermission(34);
            }
        } else {
            loadImageForCrop();
            Log.e("value walll paper", "Not required for requesting runtime permission");
        }
    }

    /**
     * isonline 0 marks a track bundled as a raw resource, which setAsRingtone copies itself. Any
     * other value means track.getUrl() is a URL, and the file is downloaded in the background
     * before setAsRingtone runs.
     */
    public void setRingtoneWithPermission() {
            // Request code 1 sends the user's answer to onRequestPermissionsResult. On a grant it
            // calls this method again, so the bundled or downloaded branch is chosen then.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (hasWritePermissions()) {
                    if (track.getIsOnline() == 0) {
                        setAsRingtone();
                    } else {
                        new DownloadRingtoneTask().execute();
                    }
                    Log.e("value", "Permission already Granted, Now you can save image.");
                } else {
                    requestWritePermission(1);
                }
            } else {
                if (track.getIsOnline() == 0) {
                    setAsRingtone();
                } else {
                    new DownloadRingtoneTask().execute();
                }
                Log.e("value", "Not required for requesting runtime permission");
            }
        }


    /**
     * The cover URL is used as an image URL when online and as a drawable resource name when
     * offline. Either way SaveWallpaperTask writes the bitmap to disk and then opens the chooser.
     */
    public void loadImageForCrop() {
        // The same string is used as an image URL when the network is up and as a drawable
        // resource name when it is not.
        String image = track.getCoverImageUrl();
        Log.d(TAG, "onClick: Image URL " + image);
        // The app's one Volley queue, shared with the screens' image loader.
        requestQueue = AppController.getInstance().getRequestQueue();

        // A max width and height of 0 tell Volley not to scale the decoded bitmap down, so the
        // full-size image is kept.
        ImageRequest imageRequest = new ImageRequest(image,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {

                        downloadedBitmap = bitmap;
                        // Volley calls onResponse on the main thread, so the JPEG write is moved
                        // to SaveWallpaperTask.
                        new SaveWallpaperTask(bitmap).execute();
                    }
                }, 0, 0, null, null);

        if (prefs.isNetworkAvailable(getApplicationContext())) {
            requestQueue.add(imageRequest);
        } else {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes the drawable at full resolution.
            bitmapOptions.inSampleSize = 1;
            // getIdentifier returns 0 when no drawable has that name.
            int imageResourceId = getResources().getIdentifier(image, "drawable", getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResourceId, bitmapOptions);
            new SaveWallpaperTask(bitmap).execute();

        }
    }

    /**
     * Writes the track to <external storage>/<app name>/<key>, registers that file in
     * MediaStore as a ringtone and makes it the default. The ringer is switched to normal first.
     * For downloaded tracks the file must already exist, filled by DownloadRingtoneTask.
     */
    private void setAsRingtone() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Puts the device into normal ringer mode, overriding silent or vibrate, before any file
        // work starts.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The file is named track.getKey() and sits in a folder named after the app string.
        // DownloadRingtoneTask builds the same path, so the two must stay in step.
        File sampleFile = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name), track.getKey());
        ContentResolver resolver = getContentResolver();

        Log.d(TAG, "setRingtone: FIle path" + sampleFile);
        // Parent folders and an empty file are created up front. A file that DownloadRingtoneTask
        // already filled is left as it is.
        if (!sampleFile.getParentFile()
                .exists())
            sampleFile.getParentFile()
                    .mkdirs();
        if (!sampleFile.exists()) {
            try {
                sampleFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //Check whether the track is bundled
        if (track.getIsOnline() == 0) {
            Uri resourceUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    getBaseContext().getPackageName() + "/raw/" + track.getUrl());
            AssetFileDescriptor assetFileDescriptor = null;
            try {
                assetFileDescriptor = resolver.openAssetFileDescriptor(resourceUri, "r");
            } catch (FileNotFoundException e) {
            }
            // Closing the input stream also closes the asset file descriptor.
            try (FileInputStream fis = assetFileDescriptor.createInputStream();
                 FileOutputStream fos = new FileOutputStream(sampleFile)) {
                // Copies in 1 KB chunks until read returns -1. FileOutputStream truncates first,
                // so an earlier copy of the same key is overwritten each time.
                byte[] readData = new byte[1024];
                int i = fis.read(readData);
                while (i != -1) {
                    fos.write(readData, 0, i);
                    i = fis.read(readData);
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
        }

        ContentValues values = new ContentValues();
        // DATA points MediaStore at the file path. SIZE is read after the copy, so it holds the
        // written length, for example 0 if nothing was copied.
        values.put(MediaStore.MediaColumns.DATA, sampleFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, getString(com.cynolin.independence.day.song.R.string.app_name));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, sampleFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, getString(com.cynolin.independence.day.song.R.string.app_name));
        // Only the ringtone flag is set, so the entry is listed among ringtones and not as music,
        // alarm or notification.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Insert it into the database.
        try {
            // The success toast is shown before the insert. If the insert or
            // setActualDefaultRingtoneUri then throws, the failure toast is shown as well.
            Toast.makeText(this, "Ringtone set successfully", Toast.LENGTH_LONG).show();
            // Picks the external or internal audio table from the path's prefix. A file under
            // external storage goes to the external table.
            Uri uriringtone = MediaStore.Audio.Media.getContentUriForPath(sampleFile.getAbsolutePath());
            Uri newUri = resolver.insert(uriringtone, values);
            RingtoneManager.setActualDefaultRingtoneUri(
                    getBaseContext(),
                    RingtoneManager.TYPE_RINGTONE, newUri);
        } catch (Throwable t) {
            Toast.makeText(this, "Ringtone feature is not working", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the cover directly as wallpaper through WallpaperManager. Unlike loadImageForCrop,
     * it saves no file and opens no chooser.
     */
    public void setWallpaper() {

        // Effectively final, so the anonymous Volley listener below can use it.
        WallpaperManager wallpaperManager
                = WallpaperManager.getInstance(getApplicationContext());

        String image = track.getCoverImageUrl();

        Log.d(TAG, "onClick: Image URL " + image);
        requestQueue = AppController.getInstance().getRequestQueue();

        ImageRequest imageRequest = new ImageRequest(image,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {

                        downloadedBitmap = bitmap;

                        try {
                            // setBitmap runs here inside the Volley callback, on the main thread.
                            wallpaperManager.setBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, 0, null, null);

        if (prefs.isNetworkAvailable(getApplicationContext())) {
            requestQueue.add(imageRequest);
        } else {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = 1;
            int imageResourceId = getResources().getIdentifier(image, "drawable", getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResourceId, bitmapOptions);
            try {
                wallpaperManager.setBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Shown as soon as the request is queued, before an online download has finished.
        Toast.makeText(this, "Set wallpaper", Toast.LENGTH_SHORT)
                .show();
    }

    public void stopPlayback() {
        // Only a player that is currently playing is stopped and released; a paused one is kept.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is hidden first for every request code, including codes the switch does not
        // handle.
        hideProgress();
        switch (requestCode) {
            // 34 and 1 are the codes passed to requestWritePermission, for wallpaper and ringtone.
            // 301 is the chooser started by cropImage, whose result only produces a toast.
            case 34:
                if (resultCode == RESULT_OK) {
                    setWallpaperWithPermission();
                }

                break;

            case 301:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "Image cropping selected", Toast.LENGTH_SHORT).show();
                }
                break;

            case 1:
                if (resultCode == RESULT_OK) {
                    setAsRingtone();
                }
                break;

        }
    }

    /**
     * Downloads track.getUrl() into the same file that setAsRingtone registers, then calls
     * setAsRingtone on the main thread. The wrapper methods hold the work; the AsyncTask overrides
     * only forward to them.
     */
    public class DownloadRingtoneTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the worker thread. If the file already exists it is reused without downloading,
         * so a track keeps its first downloaded copy.
         */
        protected Void downloadRingtoneFile(Void... args) {
            File sampleFile = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name), track.getKey());
            if (!sampleFile.getParentFile()
                    .exists())
                sampleFile.getParentFile()
                        .mkdirs();
            if (!sampleFile.exists()) {
                try {
                    URL url = new URL(track.getUrl());
                    URLConnection conection = url.openConnection();
                    conection.connect();
                    conection.getContentLength();
                    // download the file
                    try (InputStream input = new BufferedInputStream(url.openStream());
                         OutputStream output = new FileOutputStream(sampleFile)) {
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            output.write(data, 0, count);
                        }
                        output.flush();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // Nothing of a failed download is kept, and the cancelled task sets no
                    // ringtone.
                    sampleFile.delete();
                    cancel(false);
                }
            }
            // setAsRingtone runs only when the task was not cancelled.
            return null;
        }

        /**
         * Called from onPostExecute on the main thread, so setAsRingtone's toasts and content
         * resolver calls run there.
         */
        protected void onRingtoneDownloaded(Void aVoid) {
            super.onPostExecute(aVoid);
            setAsRingtone();
        }

        protected void onRingtoneProgress(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            return downloadRingtoneFile(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onRingtoneDownloaded(aVoid);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onRingtoneProgress(values);
        }
    }

    /**
     * Writes a given bitmap as a quality-100 JPEG to getWallpaperFile() off the main thread, then
     * hands the path to cropImage on the main thread.
     */
    public class SaveWallpaperTask extends AsyncTask<Void, Void, String> {

        Bitmap bitmap;

        public SaveWallpaperTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        protected String saveBitmapToFile(Void... params) {
            Log.d(TAG, "doInBackground: ");
            String mPath = getWallpaperFile().getPath();
            Log.d(TAG, "doInBackground: " + mPath);
            File image = new File(mPath);
            // If a file with this title already exists it is reused as it is, so a new cover for
            // the same title is not written.
            if (!image.exists()) {
                // Save the bitmap to the file system
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File(mPath));
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        // Closed in finally, so the stream is released even when compress or flush
                        // throws.
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed write keeps no file, and a null path opens no chooser.
                    image.delete();
                    return null;
                }
            }
            return mPath;
        }

        protected void onWallpaperSaved(String path) {
            // A null path means the write failed; then no toast appears and no chooser opens.
            if (path != null) {
                Toast.makeText(getBaseContext(), "Wallpaper Saved @\n" + path, Toast.LENGTH_SHORT).show();
                cropImage(path);
            }

            super.onPostExecute(path);
        }

        @Override
        protected String doInBackground(Void... params) {
            return saveBitmapToFile(params);
        }

        @Override
        protected void onPostExecute(String path) {
            onWallpaperSaved(path);
        }
    }

    /* ********************************* */
    /*              Overriden            */
    /* ********************************* */
    @Override
    public void onClick(View v) {
        Intent playbackIntent = new Intent();
        playbackIntent.putExtra("arrayList", tracks);

        // -1 means no saved index. For example, if the screen was opened at 2 and the preference
        // holds 4, this.position becomes 4 and track becomes tracks.get(4).
        int position = -1;

        if (prefs.containsKey(getBaseContext(),
                "LAST_TRACK_PLAYED")) {
            position = prefs.getIntValue(getBaseContext(), "LAST_TRACK_PLAYED");
        }

        if (position >= 0) {
            this.position = position;
        }
        // The wallpaper and ringtone buttons act on the song at that position.
        track = tracks.get(this.position);

        playbackIntent.putExtra("position", this.position);
        playbackIntent.putExtra("lastIndex", this.lastIndex);
        // With the package set, this action-only intent is accepted by startService, which refuses
        // fully implicit service intents from Android 5.0 on. It also keeps the intent inside the
        // app.
        playbackIntent.setPackage(getApplicationContext()
                .getPackageName());

        switch (v.getId()) {
            case R.id.fabPlay:
                // Play or pause the media player playback.
                playbackIntent.setAction("com.cynolin.independence.day.song.musicbackground.action.TOGGLE_PLAYBACK");
                startService(playbackIntent);
                break;
            case R.id.fabNext:
                playbackIntent.setAction("com.cynolin.independence.day.song.musicbackground.action.SKIP");
                startService(playbackIntent);
                break;

            case R.id.fabPrev:
                playbackIntent.setAction("com.cynolin.independence.day.song.musicbackground.action.PREV");
                startService(playbackIntent);
                break;

            case R.id.fabSetWallpaper:
                // analyticsParams is a single Bundle reused across clicks, so item_name is
                // overwritten before each event is logged.
                analyticsParams.putString("item_name", "Set As Wallpaper" + track.getKey());
                analytics.logEvent("select_content", analyticsParams);
                setWallpaperWithPermission();

                break;
            case R.id.fabSetAsRingtone:
                analyticsParams.putString("item_name", "Set As Ringtone" + track.getKey());
                analytics.logEvent("select_content", analyticsParams);
                setRingtoneWithPermission();
                break;

            case R.id.fabStop:
                // Stop writes MEDIA_PLAYER_STATUS 0, then sends STOP followed by TOGGLE_PLAYBACK.
                // The intent is sent as it stands at each call, so changing the action between the
                // two calls gives two separate commands, delivered in that order.
                prefs.putValue(getBaseContext(),
                        "MEDIA_PLAYER_STATUS",
                        0);
                playbackIntent.setAction("com.cynolin.independence.day.song.musicbackground.action.STOP");
                startService(playbackIntent);
                playbackIntent.setAction("com.cynolin.independence.day.song.musicbackground.action.TOGGLE_PLAYBACK");
                startService(playbackIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Sets up ads and analytics, then the progress dialog, views and listeners, and finally
        // the launch extras. The extras must be read before startMusicService, which sends tracks,
        // position and lastIndex.
        super.onCreate(savedInstance);
        setContentView(com.cynolin.independence.day.song.R.layout.activity_music_details);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getString(com.cynolin.independence.day.song.R.string.admob_adunit_id));
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        analyticsParams = new Bundle();
        // Look up the AdView as a resource and load a request.
        adView = findViewById(com.cynolin.independence.day.song.R.id.adViewContainer);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        progressDialog = prefs.createProgressDialog(this);
        // onResume runs right after onCreate and hides it again through hideProgress.
        progressDialog.show();

        tempImageFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;


        // Enable the Up button to go to parent
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Manages the behaviors of Buttons and progress bar
        handler = new Handler();
        seekBar = findViewById(com.cynolin.independence.day.song.R.id.seek_bar);
        currentDurationView = findViewById(com.cynolin.independence.day.song.R.id.txtCurrentDuration);
        totalLengthView = findViewById(com.cynolin.independence.day.song.R.id.txtTotalLength);
        songTitleView = findViewById(com.cynolin.independence.day.song.R.id.txtSongTitle);
        playButton = findViewById(com.cynolin.independence.day.song.R.id.fabPlay);
        stopButton = findViewById(com.cynolin.independence.day.song.R.id.fabStop);
        nextButton = findViewById(com.cynolin.independence.day.song.R.id.fabNext);
        prevButton = findViewById(com.cynolin.independence.day.song.R.id.fabPrev);
        wallpaperButton = findViewById(com.cynolin.independence.day.song.R.id.fabSetWallpaper);
        ringtoneButton = findViewById(com.cynolin.independence.day.song.R.id.fabSetAsRingtone);

        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        ringtoneButton.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);

        // Progress is a percentage from 0 to 100, not milliseconds. Dragging to the middle sends
        // 50 in the SEEKBAR_CHANGE intent.
        seekBar.setProgress(0);
        seekBar.setMax(100);

        networkImage = findViewById(com.cynolin.independence.day.song.R.id.networkImageView);
        offlineImage = findViewById(com.cynolin.independence.day.song.R.id.imgOffline);

        // The launcher icon shows until a URL image has loaded.
        networkImage.setDefaultImageResId(R.mipmap.ic_launcher);

        Intent data = getIntent();
        Bundle bundle = data.getExtras();
        // getInt returns 0 for a missing key, so an absent "isData" acts like any mode other than
        // 1.
        isDataMode = bundle.getInt("isData");
        tracks = bundle.getParcelableArrayList("arrayList");
        position = bundle.getInt("position");
        lastIndex = bundle.getInt("lastIndex");

        Log.d(TAG, "onCreate: page number" + position + "array size" + tracks.size() + "is Data" + isDataMode);
        // Verify if the network is available
        if (prefs.isNetworkAvailable(getBaseContext())) {
            isOnline = true;
            offlineImage.setVisibility(View.GONE);
            networkImage.setVisibility(View.VISIBLE);
        } else {
            isOnline = false;
            offlineImage.setVisibility(View.VISIBLE);
            networkImage.setVisibility(View.GONE);
        }
        // Only mode 1 starts playback when the screen opens; in other modes playback waits for the
        // play button.
        if (isDataMode == 1) {
            // start the service mediaplayer
            startMusicService();
        }

        // Only changes made by the user (seeking true) send an intent, so setProgress calls from
        // code are not passed to the service.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean seeking) {
                // Seekbar progress is 0..100 , which must be translated to duration

                if (seeking) {
                    Log.i(TAG, "Progree is..." + i);
                    // If the progress bar is changing, update the media player
                    Intent playbackIntent = new Intent();
                    playbackIntent.setAction("com.cynolin.independence.day.song.musicbackground.action.SEEKBAR_CHANGE");
                    playbackIntent.putExtra("intent_progress_extra", i);
                    playbackIntent.putExtra("arrayList", tracks);
                    // tracks, position and lastIndex are read from the fields when the drag
                    // happens, so they include onClick's latest update of position.
                    playbackIntent.putExtra("position", position);
                    playbackIntent.putExtra("lastIndex", lastIndex);
                    playbackIntent.setPackage(getApplicationContext().getPackageName());
                    startService(playbackIntent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }


        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Dismissing here keeps the dialog's window from outliving the activity.
        progressDialog.dismiss();
        stopPlayback();
        finish();
    }

    /**
     * Stops any playback before navigating up.
     */
    @Override
    public boolean onNavigateUp() {
        // Stop any playback
        stopPlayback();
        return super.onNavigateUp();
    }

    /**
     * onPause activity callback. This is called if this activity is paused
     * for some reason
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        // Pairs with the register call in onResume, so the two must stay balanced over the visible
        // period.
        MusicPlayer.getInstance()
                .unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        hideProgress();
        switch (requestCode) {
            case 34:

                // Only grantResults[0], the storage permission, decides the branch. An empty
                // array, which Android returns when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // After a grant the wallpaper path goes straight to setWallpaper, without
                        // the chooser.
                        setWallpaper();
                    }
                } else {
                    Toast.makeText(this, "Permission denied. Please allow this permission for setting wallpaper", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Downloads the track first where it has to.
                        setRingtoneWithPermission();
                    }
                } else
                    Toast.makeText(this, "Permission Denied, Please allow for set this ringtone", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the dialog that onCreate showed, and any shown again later.
        hideProgress();
        MusicPlayer.getInstance()
                .register(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    public void hideProgress() {
        // hide keeps the dialog object so it can be shown again; onDestroy's dismiss removes it
        // for good.
        if (progressDialog != null)
            progressDialog.hide();
    }

    /**
     * Returns null when the directory cannot be created. The file is named track.getTitle() and
     * sits in the same <app name> folder that holds the ringtone files.
     */
    public File getWallpaperFile() {

        File wallpaperDirectory = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            if (!wallpaperDirectory.mkdirs()) {
                return null;
            }
        }
        // The title is used as it is, with no extension. For example, the title "Anthem" gives
        // <external>/<app name>/Anthem, which cropImage still labels image/jpeg.
        return new File(wallpaperDirectory.getPath() + File.separator + track.getTitle());
    }

}
