/*
 * Defines the provider's content URIs under one authority, plus a shared UriMatcher that maps
 * their paths to the integer IDs DatabaseProvider switches on. Any other path gives NO_MATCH and
 * reaches the provider's throwing default branch.
 */
package com.selmevel.relaxingnaturesounds.database;

import android.content.UriMatcher;
import android.net.Uri;

final public class DatabaseUris {

    public static final Uri wallpaperUri = new Uri.Builder().scheme("content").authority("com.selmevel.beachsounds").appendPath("beachsounds").appendPath("wallpaper").build();
    public static final Uri categoryUri = new Uri.Builder().scheme("content").authority("com.selmevel.beachsounds").appendPath("beachsounds").appendPath("category").build();
    public static final Uri beachsoundsUri = new Uri.Builder().scheme("content").authority("com.selmevel.beachsounds").appendPath("beachsounds").build();

    public static final int WALLPAPER_URI_ID = 200;
    public static final int CATEGORY_URI_ID = 300;
    /**
     * The bare beachsounds path has its own ID, which query uses to run raw SQL.
     */
    public static final int BEACHSOUNDS_URI_ID = 1947;

    private static final  UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.selmevel.beachsounds", "beachsounds/wallpaper", WALLPAPER_URI_ID);
        uriMatcher.addURI("com.selmevel.beachsounds", "beachsounds/category", CATEGORY_URI_ID);
        uriMatcher.addURI("com.selmevel.beachsounds", "beachsounds", BEACHSOUNDS_URI_ID);
    }

    public static UriMatcher getUriMatcher(){
        return uriMatcher;
    }

}
