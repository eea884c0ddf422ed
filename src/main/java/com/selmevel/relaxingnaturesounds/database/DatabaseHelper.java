/*
 * Stores categories and wallpapers in SQLite and carries out the reads and writes that
 * DatabaseProvider forwards to it. A wallpaper insert or update can arrive as one ContentValues
 * holding "category."- and "wallpaper."-prefixed keys, and the filter methods split these into
 * per-table values so a missing category row can be created alongside its wallpaper. Deleting a
 * wallpaper also removes its category once no wallpaper refers to it, while a category delete is
 * refused if the same selection still matches wallpapers. Writes run inside transactions ended in
 * finally blocks, and returned cursors are already on their first row.
 */
package com.selmevel.relaxingnaturesounds.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import app.util.ContentValuesHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Collects the "category."-prefixed values with the prefix removed.
    private ContentValues filterCategoryValues(ContentValues values){
        ContentValues filteredValues = new ContentValues();
        // Any key starting with "category" is taken, so "category.name" becomes "name" while a key
        // such as "categoryId" without the dot passes through unchanged. Only String and Integer
        // values are copied, so Long or null values are dropped.
        for (String key: values.keySet()) {
            if(key.startsWith("category")) {
                if(values.get(key) instanceof String){
                    filteredValues.put(key.replace("category.", ""), (String)values.get(key));
                }
                if(values.get(key) instanceof Integer){
                    filteredValues.put(key.replace("category.", ""), (int)values.get(key));
                }


            }

        }
        return filteredValues;
    }

    /**
     * The id is bound as a selection argument rather than pasted into the SQL. The caller gets the
     * cursor moved to its first row if there is one and must close it, as insertWallpaper does.
     */
    private Cursor queryCategoryById(String categoryId) {

        String categoryIdSelection = String.format("%s=?", CategoryColumns.categoryIdColumn);
        String[] categoryIdSelectionArgs = new String[] { categoryId };
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("category",
                ContentValuesHelper.categorySelectionArray,
                categoryIdSelection, categoryIdSelectionArgs,
                null, null, CategoryColumns.categoryIdColumn);
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    // Collects the "wallpaper."-prefixed values with the prefix removed.
    private ContentValues filterWallpaperValues(ContentValues values){
        ContentValues filteredValues = new ContentValues();
        for (String key: values.keySet()) {
            if(key.startsWith("wallpaper")) {
                if(values.get(key) instanceof String){
                    filteredValues.put(key.replace("wallpaper.", ""), (String)values.get(key));
                }
                if(values.get(key) instanceof Integer){
                    filteredValues.put(key.replace("wallpaper.", ""), (int)values.get(key));
                }
                if(values.get(key) instanceof Float){
                    filteredValues.put(key.replace("wallpaper.", ""), (float)values.get(key));
                }
                // isFav is written as a boolean, and this put replaces any value stored under the
                // same key by the checks above.
                if(WallpaperColumns.isFavColumn.equals(key.replace("wallpaper.", ""))){
                    filteredValues.put(key.replace("wallpaper.", ""), (boolean)values.get(key));
                }
            }

        }
        return filteredValues;
    }
    /**
     * Counts wallpaper rows matching the caller's selection and deletes from category with that
     * same selection only when the count is zero. Otherwise nothing is deleted and -1 is returned,
     * which DatabaseProvider hands back to the resolver.
     */
    public int deleteCategory(Uri uri, String whereCause, String[] whereArgs){
        int deletedRows = -1;
        SQLiteDatabase database = this.getReadableDatabase();
        String countSelection = whereCause;
        String[] countSelectionArgs = whereArgs;
        Cursor selectCategory = database.query("wallpaper",
                ContentValuesHelper.wallpapersSelectionArray,
                countSelection, countSelectionArgs,
                null, null, null);
        int count = selectCategory.getCount();
        selectCategory.close();
        if(count==0){
            try {
                // If the delete throws before setTransactionSuccessful, endTransaction in the
                // finally block rolls it back.
                database = this.getWritableDatabase();
                database.beginTransaction();
                Log.d("Database", "deleteCategory: Transaction Started");
                deletedRows = database.delete("category", whereCause, whereArgs);
                database.setTransactionSuccessful();
                Log.d("Database", "deleteCategory: Transaction Successful");
            }
            finally {
                database.endTransaction();
                Log.d("Database", "deleteCategory: Transaction Ended");
            }
        }
        return deletedRows;
    }

    /**
     * Deletes the matching wallpapers and, in the same transaction, the category of the first
     * match once no wallpaper points to it. For example, deleting the only wallpaper of category
     * "c1" removes both rows and returns 1, while deleting one of two leaves the category.
     */
    public int deleteWallpaper(Uri uri, String whereCause, String[] whereArgs){
        int deletedRows = -1;
        String[] columnsSelection = ContentValuesHelper.wallpapersSelectionArray;
        SQLiteDatabase database = this.getReadableDatabase();
        String selection = whereCause;
        String[] selectionArgs = whereArgs;
        Cursor wallpaper = database.query("wallpaper",
                columnsSelection,
                selection, selectionArgs,
                null, null, columnsSelection[0]);
        // Nothing to delete when no wallpaper matches.
        if (!wallpaper.moveToFirst()) {
            wallpaper.close();
            return 0;
        }
        // Only the first matching row's categoryId is checked for cleanup, and the projection must
        // contain the categoryId column for getColumnIndex to find it.
        String categoryId = wallpaper.getString(wallpaper.getColumnIndex(CategoryColumns.categoryIdColumn));
        wallpaper.close();
        try {
            database = this.getWritableDatabase();
            database.beginTransaction();
            Log.d("Database", "deleteWallpaper: Transaction Started");
            deletedRows = database.delete("wallpaper", whereCause, whereArgs);
            // The count runs inside the transaction after the delete, so it sees the rows that
            // remain.
            String countSelection = String.format("%s=?", CategoryColumns.categoryIdColumn);
            String[] countSelectionArgs = new String[] { categoryId };
            Cursor selectCategory = database.query("wallpaper",
                    columnsSelection,
                    countSelection, countSelectionArgs,
                    null, null, countSelection);
            // Remove the category once its last wallpaper is gone
            if(selectCategory.getCount() == 0){
                database.delete("category", countSelection, countSelectionArgs);
            }
            database.setTransactionSuccessful();
            Log.d("Database", "deleteWallpaper: Transaction Successful");
            selectCategory.close();
        }
        finally {
            database.endTransaction();
            Log.d("Database", "deleteWallpaper: Transaction Ended");
        }
        return deletedRows;
    }

    /**
     * Inserts the values as given, with no prefix filtering, and builds a relative Uri from the
     * rowid that insert reports. The categoryId key is a VARCHAR, so this is SQLite's separate
     * rowid, and a failed insert such as a duplicate categoryId gives -1 and so "category/-1".
     */
    public Uri insertCategory(ContentValues values){
        Uri insertedId = null;
        SQLiteDatabase database = this.getWritableDatabase();
        try{
            database.beginTransaction();
            Log.d("Database", "insertCategory: Transaction Started");
            long id = database.insert("category", null, values);
            insertedId = Uri.parse("category/" +id);
            database.setTransactionSuccessful();
            Log.d("Database", "insertCategory: Transaction Successful");
        }
        finally {
            database.endTransaction();
            Log.d("Database", "insertCategory: Transaction Ended");
        }
        return insertedId;
    }

    public Uri insertWallpaper(ContentValues values){
        Uri insertedId = null;
        ContentValues categoryValues = this.filterCategoryValues(values);
        ContentValues wallpaperValues = this.filterWallpaperValues(values);
        // The lookup uses the categoryId from the filtered wallpaper values. A category is
        // inserted only when no row has that id and some category values were supplied, so a
        // wallpaper sent without category data keeps its categoryId as is.
        Cursor category = queryCategoryById(wallpaperValues.getAsString(WallpaperColumns.categoryIdColumn));
        if ((category.getCount() == 0) && (!categoryValues.valueSet().isEmpty())) {
            insertCategory(categoryValues);
        }
        category.close();
        // The category insert committed in its own transaction before this one starts, so it stays
        // even if the wallpaper insert fails; the result is "wallpaper/" plus the new rowid, or
        // -1.
        SQLiteDatabase database = this.getWritableDatabase();
        try{
            database.beginTransaction();
            Log.d("Database", "insertWallpaper: Transaction Started");
            long id = database.insert("wallpaper", null, wallpaperValues);
            insertedId = Uri.parse("wallpaper/" +id);
            database.setTransactionSuccessful();
            Log.d("Database", "insertWallpaper: Transaction Successful");
        }
        finally {
            database.endTransaction();
            Log.d("Database", "insertWallpaper: Transaction Ended");
        }

        return insertedId;
    }
    /**
     * Opens the database file "beachsounds" at schema version 3; raising this number makes
     * SQLiteOpenHelper call onUpgrade with the version stored on the device.
     */
    public DatabaseHelper(Context context){
        super(context, "beachsounds", null, 3);
    }



    /**
     * Runs only when the database file is first created, and it creates category before wallpaper,
     * whose categoryId column references it.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        if (database != null) {
            database.execSQL(SqlStatements.createCategoryTable);
            database.execSQL(SqlStatements.createWallpaperTable);
        }
    }

    /**
     * The cases fall through: from version 1 all three ALTER statements run, from version 2 only
     * the last two, and from any other version none. Exceptions are printed and not rethrown, so
     * onUpgrade returns normally even when a statement fails.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
     try{
         switch(oldVersion) {
             case 1:
                 //upgrade logic from version 1 to version 2, then on to version 3
                 database.execSQL(SqlStatements.alterAddNumberOfDownloads);
             case 2:
                 //upgrade logic from version 2 to version 3
               database.execSQL(SqlStatements.alterAddDownloadingPercentage);
               database.execSQL(SqlStatements.alterAddIsBuffering);
                 break;
             default:
                 break;
         }
     }
     catch (Exception ex){
        ex.printStackTrace();
     }
    }
    /**
     * Runs the given text as a whole SQL statement with no bound arguments.
     */
    public Cursor rawQuery(String query){
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(query,null);
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Passes projection, selection, arguments and sort order straight through to a category query
     * with no grouping or having clause.
     */
    public Cursor selectFromCategory(String[] strings, String s, String[] strings1, String s1){
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("category",
                strings,s,
                strings1,null,null,s1);
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Same as selectFromCategory, but against the wallpaper table.
     */
    public Cursor selectFromWallpaper(String[] strings, String s, String[] strings1, String s1){
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("wallpaper",
                strings,s,
                strings1,null,null,s1);
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Works as an upsert. When no category row matches the selection, the values are inserted and
     * 1 is returned, or 0 if insert gives -1; otherwise the matching rows are updated and their
     * count returned. The check and the write share one exclusive transaction, so no other write
     * can come between them.
     */
    public int updateCategory(Uri uri, ContentValues values, String whereCause, String[] whereArgs ){
        int updatedRows = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        try{
            database.beginTransaction();
            Log.d("Database", "updateCategory: Transaction Started");

            Cursor cursor = database.query("category", ContentValuesHelper.categorySelectionArray, whereCause,
                    whereArgs, null, null, null);

            if(cursor.getCount() == 0){
                updatedRows = database.insert("category",null, values) == -1 ? 0 : 1;
            }
            else {
                updatedRows = database.update("category", values, whereCause, whereArgs);
            }
            database.setTransactionSuccessful();
            cursor.close();
            Log.d("Database", "updateCategory: Transaction Successful");
        }
        finally {
            database.endTransaction();
            Log.d("Database", "updateCategory: Transaction Ended");
        }
        return updatedRows;
    }

    /**
     * The prefix split happens only when more than one category-keyed value is present; otherwise
     * the values reach the wallpaper table unchanged. For example, "category.categoryId",
     * "category.name" and "wallpaper.wallpaperId" give two category values, so the split yields
     * "categoryId" and "name" for category and "wallpaperId" for wallpaper.
     */
    public int updateWallpaper(Uri uri, ContentValues values, String whereCause, String[] whereArgs){
        int updatedRows = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues categoryValues = filterCategoryValues(values);
        ContentValues wallpaperValues = values;
        if(categoryValues.size() > 1){
            wallpaperValues = filterWallpaperValues(values);
        }
        try{
            database.beginTransaction();
            Log.d("Database", "updateWallpaper: Transaction Started");
          Cursor cursor = database.query("wallpaper", ContentValuesHelper.wallpapersSelectionArray, whereCause,
                    whereArgs, null, null, null);
            // The category insert's result is ignored, so if that category already exists the
            // insert just returns -1 and the wallpaper is still inserted. The count returned
            // reflects only the wallpaper insert.
            if (cursor.getCount() == 0 && categoryValues.size() > 1) {
                database.insert("category", null , categoryValues);
                updatedRows = database.insert("wallpaper", null, wallpaperValues) == -1 ? 0 : 1;
            }
            else {
                // When nothing matches and no category data was given, update affects 0 rows and
                // returns 0.
                updatedRows = database.update("wallpaper", wallpaperValues, whereCause, whereArgs);
            }
            database.setTransactionSuccessful();
            cursor.close();
            Log.d("Database", "updateWallpaper: Transaction Successful");
        }
        finally {
            database.endTransaction();
            Log.d("Database", "updateWallpaper: Transaction Ended");
        }
        return updatedRows;
    }
}
