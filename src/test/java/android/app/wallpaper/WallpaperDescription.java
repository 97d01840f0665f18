// Host fix for the tests, not the app's: Robolectric 4.18.1's ShadowWallpaperManager names this
// Android 16 class in a method signature, and SDK 35 lacks it, so WallpaperManager could not load.
package android.app.wallpaper;

/**
 * Needs no members: only its name is referred to, from a method signature.
 */
public final class WallpaperDescription {
}
