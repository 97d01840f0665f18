/*
 * A stateless helper that callers create freely. Every int setting goes to the private
 * "music_preferences" file and is read with a default of 0, so containsKey is the only way to tell
 * an unset key from a stored 0. The content server's addresses are built by plain concatenation
 * onto the base address.
 */
package com.cynolin.independence.day.song.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynolin.independence.day.song.R;

/**
 * Network check, the content server's addresses and the app's int preferences, all kept in one
 * SharedPreferences file.
 */
public class AppUtils {
    private static final String PREFERENCES = "music_preferences";

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no network at all, and isConnected is false
        // while a connection is still being set up.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public boolean containsKey(Context context, String key) {
        return preferences(context).contains(key);
    }

    public int getIntValue(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public void putValue(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getIntValue already sees the new value.
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * The content server's base address, ending in a slash.
     */
    public String getBaseUrl(Context context) {
        return context.getString(R.string.base_url);
    }

    public String getFileUrl(Context context, String name) {
        // The base ends in a slash, so name should not start with one: "music.json" gives the base
        // address followed by music.json.
        return getBaseUrl(context).concat(name);
    }

    /**
     * The dialog is only built; the caller has to show and dismiss it.
     */
    public ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.loading));
        return dialog;
    }
}
