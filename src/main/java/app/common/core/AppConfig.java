package app.common.core;

/**
 * Build-time switches of optional parts. With these values every screen stays reachable.
 */
public class AppConfig {
    // true: the details screen uses its layout without the music panel
    public static boolean isNoMusic = false;
    // true: the drawer hides its premium row
    public static boolean hideInAppItem = false;
    // true: the marketplace lists the built-in "Music" category first
    public static boolean showMusicCategory = true;
    // true: marketplace rows hide their price label
    public static boolean hidePrice = false;
}
