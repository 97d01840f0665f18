/*
 * A started, never bound, service. onCreate starts loading the song list through MusicLoadTask;
 * until onLoaded, every request except STOP is held in pendingRequest, where only the latest
 * survives, and it is replayed once loading finishes. play replaces any previous player, records
 * LAST_TRACK_PLAYED and prepares asynchronously. onPrepared then starts playback, sets
 * MEDIA_PLAYER_STATUS to 1 and starts progressUpdater, which pushes the position to MusicPlayer
 * every second while playing. releasePlayer undoes all of this and tells MusicPlayer that nothing
 * is loaded, which the mini-player relies on to hide.
 */
package com.cynolin.independence.day.song.musicbackground;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.cynolin.independence.day.song.Song;
import com.cynolin.independence.day.song.helper.AppUtils;

import java.io.IOException;

/**
 * Plays the retriever's songs in the background. The screens drive it with intents of the actions
 * below, each carrying "arrayList", "position" and "lastIndex"; SEEKBAR_CHANGE also carries
 * "intent_progress_extra" (0..100).
 */
public class MusicService extends Service implements MusicLoadTask.LoadListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = "MusicService";
    /**
     * Every action string is this prefix plus its name; senders that spell an action out must
     * match it exactly.
     */
    private static final String ACTION = "com.cynolin.independence.day.song.musicbackground.action.";
    public static final String ACTION_PLAY = ACTION + "PLAY";
    public static final String ACTION_TOGGLE_PLAYBACK = ACTION + "TOGGLE_PLAYBACK";
    public static final String ACTION_SKIP = ACTION + "SKIP";
    public static final String ACTION_PREV = ACTION + "PREV";
    public static final String ACTION_STOP = ACTION + "STOP";
    public static final String ACTION_SEEKBAR_CHANGE = ACTION + "SEEKBAR_CHANGE";

    AppUtils prefs = new AppUtils();
    MusicRetriever retriever;
    boolean loaded;
    /**
     * A request that came before the retriever was ready; played in onLoaded.
     */
    Intent pendingRequest;
    MediaPlayer player;
    boolean prepared;
    Song playingSong;
    AudioManager audioManager;
    RemoteControlClientCompat remoteControlClient;
    Handler handler = new Handler();

    /**
     * Reposts itself every second only while playing, so a pause or release ends the chain, and
     * resuming has to post it again.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                MusicPlayer.getInstance().update(playingSong, player.getCurrentPosition(), player.getDuration());
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        retriever = new MusicRetriever(getContentResolver(), this);
        // The task calls onLoaded when it finishes, which replays any request held in the
        // meantime.
        new MusicLoadTask(retriever, this).execute();
    }

    @Override
    public void onLoaded() {
        loaded = true;
        // The held request is handled before it is cleared.
        if (pendingRequest != null) {
            handleRequest(pendingRequest);
            pendingRequest = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without an action carries no request and is ignored.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        // STOP bypasses the wait so the service can stop before the list has loaded; any other
        // early request replaces the one held before it.
        if (loaded || ACTION_STOP.equals(intent.getAction())) {
            handleRequest(intent);
        } else {
            pendingRequest = intent;
        }
        return START_NOT_STICKY;
    }

    private void handleRequest(Intent intent) {
        String action = intent.getAction();
        // A missing position counts as 0, the first song.
        int position = intent.getIntExtra("position", 0);
        Log.d(TAG, "handleRequest: " + action + " position " + position);
        if (ACTION_PLAY.equals(action)) {
            // When songAt finds no song, play does nothing.
            play(position, songAt(position));
        } else if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
            // With no player this acts like PLAY; a paused, prepared player resumes; a player that
            // is still preparing ignores the toggle, because isPlaying is false and prepared is
            // not yet set.
            if (player == null) {
                play(position, songAt(position));
            } else if (player.isPlaying()) {
                player.pause();
            } else if (prepared) {
                player.start();
                handler.post(progressUpdater);
            }
        } else if (ACTION_SKIP.equals(action) || ACTION_PREV.equals(action)) {
            // The saved index is looked up from the song that comes back rather than computed from
            // position, so LAST_TRACK_PLAYED names the song that actually plays.
            Song song = retriever.getNextSong(ACTION_SKIP.equals(action) ? position + 1 : position - 1);
            play(retriever.songs.indexOf(song), song);
        } else if (ACTION_SEEKBAR_CHANGE.equals(action)) {
            if (player != null && prepared) {
                // Example: a 200000 ms song at progress 25 seeks to 200000 * 25 / 100 = 50000 ms.
                // The product stays within int for durations below about 21.4 million ms.
                player.seekTo(player.getDuration() * intent.getIntExtra("intent_progress_extra", 0) / 100);
            }
        } else if (ACTION_STOP.equals(action)) {
            // Clearing the held request keeps it from starting playback after the stop once
            // loading finishes.
            pendingRequest = null;
            releasePlayer();
            stopSelf();
        }
    }

    /**
     * The retriever's song at that position, or null when its list, which may have failed to load,
     * holds none there.
     */
    private Song songAt(int position) {
        // Example: with three songs, position 3 gives null.
        return position < retriever.songs.size() ? retriever.getItem(position) : null;
    }

    private void play(int index, Song song) {
        if (song == null) {
            return;
        }
        // releasePlayer also sets MEDIA_PLAYER_STATUS to 0 and tells MusicPlayer that nothing is
        // loaded, so the mini-player stays hidden until the new song is prepared.
        releasePlayer();
        playingSong = song;
        // Saved before preparation, so the value is already written even if opening the song
        // fails.
        prefs.putValue(this, "LAST_TRACK_PLAYED", index);
        player = new MediaPlayer();
        // The stream type and listener have to be set before prepareAsync, which is called below.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        try {
            // isonline 0 marks a song bundled as a raw resource.
            if (song.getIsOnline() == 0) {
                // Builds an android.resource URI of the package and the raw folder, with url as
                // the raw resource's name.
                player.setDataSource(getApplicationContext(), Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/" + song.getUrl()));
            } else {
                player.setDataSource(song.getUrl());
            }
            // Returns at once; onPrepared starts the song later.
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "play: cannot open " + song.getUrl(), e);
            // On failure nothing stays loaded and the status remains 0.
            releasePlayer();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        mediaPlayer.start();
        // The status turns 1 only once the song is actually playing; MainFragment reads it to show
        // the mini-player.
        prefs.putValue(this, "MEDIA_PLAYER_STATUS", 1);
        // The client is created and registered once per service instance and then reused for every
        // later song.
        if (remoteControlClient == null) {
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(getPackageName());
            remoteControlClient = new RemoteControlClientCompat(PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE));
            RemoteControlHelper.registerClient(audioManager, remoteControlClient);
        }
        // Starts the one-second progress pushes for the song just started.
        handler.post(progressUpdater);
    }

    private void releasePlayer() {
        // Pending ticks are removed first, so none reports on a player that is being released.
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playingSong = null;
        prefs.putValue(this, "MEDIA_PLAYER_STATUS", 0);
        // A null song makes MusicPlayer hide the mini-player on the registered screen.
        MusicPlayer.getInstance().update(null, 0, 0);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null refuses binding; the service is only driven through startService intents.
        return null;
    }
}
