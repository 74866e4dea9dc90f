/*
 * Placeholder for the host, not the app: Robolectric 4.18.1's ShadowWallpaperManager has fields of
 * this type, a class of API 36 that the SDK 35 android-all jar lacks, so WallpaperManager could not
 * load here. A device has its own; nothing uses this one.
 */
package android.app.wallpaper;

/**
 * Kept empty: the type only has to exist for the class to load.
 */
public final class WallpaperDescription {
}
