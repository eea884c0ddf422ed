/*
 * Exposes the category and wallpaper tables through a ContentProvider, routing each call by the
 * URI's matcher ID to the matching DatabaseHelper method. One helper and one context are held in
 * static fields and created lazily by initDatabase, which every entry point calls first. Writes
 * notify observers of the request URI after the helper returns, and query registers that URI on
 * its cursor. URIs the matcher does not know raise UnsupportedOperationException.
 */
package com.selmevel.relaxingnaturesounds.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class DatabaseProvider extends ContentProvider {

    /**
     * Shared by every provider instance in the process; initDatabase fills both fields together
     * from the first context it sees.
     */
    private static DatabaseHelper databaseHelper = null;
    private static Context appContext = null;
    private void initDatabase(){
        if(databaseHelper == null){
            databaseHelper = new DatabaseHelper(getContext());
            appContext = getContext();
        }
    }

    /**
     * Set in the constructor from the single static matcher in DatabaseUris, so all instances
     * share it.
     */
    UriMatcher uriMatcher;

    public DatabaseProvider(){
        uriMatcher = DatabaseUris.getUriMatcher();
    }



    @Override
    public int delete(Uri uri, String s, String[] strings) {

        int result = 0;
        initDatabase();
        int matchId = uriMatcher.match(uri);
        switch (matchId) {
            case DatabaseUris.WALLPAPER_URI_ID:
                result = databaseHelper.deleteWallpaper(uri,s,strings);
                break;
            case DatabaseUris.CATEGORY_URI_ID:
                result = databaseHelper.deleteCategory(uri,s,strings);
                break;
            default:
                throw new UnsupportedOperationException("DELETE uri not supported " + uri);
        }
        // Observers are notified after any matched delete, including one where deleteCategory
        // returned -1 and removed nothing.
        appContext.getContentResolver().notifyChange(uri,null,false);
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI, so every getType call throws.
        throw new UnsupportedOperationException("TYPE uri not supported " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Uri insertedUri = null;
        initDatabase();
        int matchId = uriMatcher.match(uri);
        switch (matchId) {
            case DatabaseUris.WALLPAPER_URI_ID:
                insertedUri = databaseHelper.insertWallpaper(contentValues);
                break;
            case DatabaseUris.CATEGORY_URI_ID:
                insertedUri = databaseHelper.insertCategory(contentValues);
                break;
            default:
                throw new UnsupportedOperationException("INSERT uri not supported " + uri);
        }
        appContext.getContentResolver().notifyChange(uri,null,false);
        return insertedUri;
    }

    /**
     * Constructing the helper does not open the database file; SQLiteOpenHelper opens it on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {
        initDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {

        Cursor cursor = null;
        initDatabase();
        int matchId = uriMatcher.match(uri);
        switch (matchId) {
            case DatabaseUris.WALLPAPER_URI_ID:
                cursor = databaseHelper.selectFromWallpaper(strings,s,strings1,s1);
                break;
            case DatabaseUris.CATEGORY_URI_ID:
                cursor = databaseHelper.selectFromCategory(strings,s,strings1,s1);
                break;
            // For the root beachsounds URI the selection string is run as a complete SQL
            // statement, and the projection, arguments and sort order are ignored.
            case DatabaseUris.BEACHSOUNDS_URI_ID:
                cursor = databaseHelper.rawQuery(s);
                break;
            default:
                throw new UnsupportedOperationException("SELECT uri not supported " + uri);
        }
        // Registering the request URI lets notifyChange calls from insert, update and delete on
        // that URI reach the cursor's observers.
        cursor.setNotificationUri(appContext.getContentResolver(),uri);
        cursor.moveToFirst();
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        int result = 0;
        initDatabase();
        int matchId = uriMatcher.match(uri);
        switch (matchId) {
            case DatabaseUris.WALLPAPER_URI_ID:
                result = databaseHelper.updateWallpaper(uri,contentValues,s,strings);
                break;
            case DatabaseUris.CATEGORY_URI_ID:
                result = databaseHelper.updateCategory(uri,contentValues,s,strings);
                break;
            default:
                throw new UnsupportedOperationException("UPDATE uri not supported " + uri);
        }
        appContext.getContentResolver().notifyChange(uri,null,false);
        return result;
    }
}
