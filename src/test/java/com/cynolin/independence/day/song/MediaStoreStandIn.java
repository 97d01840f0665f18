/*
 * A ContentProvider registered under the MediaStore authority and under its user-prefixed form. It
 * records each inserted ContentValues in a list and returns URIs whose id is the row's 1-based
 * position in that list. getType reads MIME_TYPE from the row that id names. query, update and
 * delete do nothing and return null or 0. rows is visible within the package, so tests can inspect
 * what was inserted.
 */
package com.cynolin.independence.day.song;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore as far as the ringtone job uses it (the host's part, which Robolectric
 * lacks): it keeps the inserted rows and answers each row's MIME type, which RingtoneManager asks
 * for before it sets the default ringtone.
 */
public class MediaStoreStandIn extends ContentProvider {
    final List<ContentValues> rows = new ArrayList<>();

    public static MediaStoreStandIn register() {
        // setupContentProvider creates the provider, calls onCreate and registers it under
        // MediaStore.AUTHORITY.
        MediaStoreStandIn provider = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // RingtoneManager names the provider with the user's id in front, as "0@media".
        ShadowContentResolver.registerProviderInternal("0@" + MediaStore.AUTHORITY, provider);
        return provider;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // Example: the first insert returns id 1 and the second id 2.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public String getType(Uri uri) {
        // Id 1 maps to rows.get(0); an id never returned by insert is out of the list's range.
        return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
