/*
 * Looks up AudioManager's register and unregister remote-control methods once, at class load,
 * through reflection, and registers a client only when that lookup succeeded.
 */
package com.cynolin.independence.day.song.musicbackground;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Has a static method that accesses the Remote Control API through reflection, so it does not fail
 * where that API is missing.
 */
public class RemoteControlHelper {
	private static boolean available = false;
	private static Method registerMethod;
	private static Method unregisterMethod;

	static {
		try {
			Class<?> remoteClientClass = RemoteControlClientCompat.loadRemoteControlClientClass(RemoteControlHelper.class.getClassLoader());
			registerMethod = AudioManager.class.getMethod("registerRemoteControlClient", remoteClientClass);
			unregisterMethod = AudioManager.class.getMethod("unregisterRemoteControlClient", remoteClientClass);
			// Set only once both methods are found, so registerClient does nothing when the class
			// or either method is missing.
			available = true;
		} catch (ClassNotFoundException | NoSuchMethodException
				| IllegalArgumentException | SecurityException ignore) {}

	}

	public static void registerClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
		if (!available) return;
		try {
			// Passes getClient()'s object, since the reflected method takes the loaded remote
			// client class, not the compat type.
			registerMethod.invoke(audioManager, remoteControlClient.getClient());

		} catch (Exception e) {
			Log.e("RemoteControlHelper", e.getMessage(), e);
		}
	}
}
