/*
 * Runs a MusicRetriever's prepare() on a background thread, then reports back through
 * LoadListener.onLoaded() on the UI thread, so callers wait for that callback before reading
 * songs.
 */
package com.cynolin.independence.day.song.musicbackground;

import android.os.AsyncTask;
import android.util.Log;

/**
 * An asynchronous task that retrieves music info off the UI thread.
 */
public class MusicLoadTask extends AsyncTask<Void, Void, Void> {

    public interface LoadListener {
        void onLoaded();
    }

    MusicRetriever retriever;
    LoadListener listener;

    public MusicLoadTask(MusicRetriever retriever, LoadListener listener) {
        this.retriever = retriever;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        Log.d("ContentValues", "doInBackground: retriver listner called");
        retriever.prepare();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread, and only after prepare() has returned.
        listener.onLoaded();
    }
}
