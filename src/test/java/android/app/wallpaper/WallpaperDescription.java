// Stands in for the host's missing android.app.wallpaper.WallpaperDescription (SDK 36): Robolectric 4.18.1's
// ShadowWallpaperManager names it in a method, and the SDK 35 android-all has no such class, so WallpaperManager could
// not even load under the host. Nothing uses it; a device has WallpaperManager anyway.
package android.app.wallpaper;

/**
 * Has no members; only a class of this name in this package is needed, so that classes referring
 * to it can load.
 */
public final class WallpaperDescription {
}
