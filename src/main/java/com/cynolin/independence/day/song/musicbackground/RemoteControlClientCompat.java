/*
 * Builds an android.media.RemoteControlClient through reflection from the given PendingIntent and
 * holds it as a plain Object. getClient returns null when the class or its public PendingIntent
 * constructor could not be reached, so callers have to allow for null.
 */
package com.cynolin.independence.day.song.musicbackground;

import android.app.PendingIntent;
import android.util.Log;

/**
 * Creates android.media.RemoteControlClient through reflection, so it does not fail where that
 * class is missing. RemoteControlHelper registers the client it holds.
 */
public class RemoteControlClientCompat {
	private Object actualRemoteControlClient;

	public static Class<?> loadRemoteControlClientClass(ClassLoader classLoader) throws ClassNotFoundException {
		return classLoader.loadClass("android.media.RemoteControlClient");
	}

	public RemoteControlClientCompat(PendingIntent pendingIntent) {
		try {
			Class<?> remoteClientClass = loadRemoteControlClientClass(RemoteControlClientCompat.class.getClassLoader());
			// getConstructor finds only a public constructor that takes exactly one PendingIntent.
			actualRemoteControlClient = remoteClientClass.getConstructor(PendingIntent.class).newInstance(pendingIntent);
		} catch (ReflectiveOperationException e) {
			// Left null where the class is missing.
			Log.e("RemoteControlClientCompat", "RemoteControlClient not available", e);
		}
	}

	public Object getClient() {
		return actualRemoteControlClient;
	}
}
