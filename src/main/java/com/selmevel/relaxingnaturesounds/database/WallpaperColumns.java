/*
 * Names the columns of the wallpaper table, used to build the SQL in SqlStatements and as the keys
 * DatabaseHelper reads and filters.
 */
package com.selmevel.relaxingnaturesounds.database;

public class WallpaperColumns {
    public static String wallpaperIdColumn = "wallpaperId";
    public static String wallpaperUrlColumn = "wallpaperUrl";
    public static String nameColumn = "name";
    public static String positionColumn = "position";
    public static String numberOfDownloadsColumn= "numberOfDownloads";
    /**
     * Holds the same text as CategoryColumns.categoryIdColumn, which lets the favourites join and
     * the category lookups match the two tables.
     */
    public static String categoryIdColumn = "categoryId";
    public static String createdColumn = "created";
    public static String descriptionColumn = "description";
    public static String priceColumn = "price";
    public static String updatedColumn = "updated";
    public static String soundUrlColumn = "soundUrl";
    public static String wallpaperUrlHdpiColumn = "wallpaperUrlhdpi";
    public static String wallpaperUrlXhdpiColumn = "wallpaperUrlxhdpi";
    public static String wallpaperUrlXxhdpiColumn = "wallpaperUrlxxhdpi";
    public static String wallpaperUrlXxxhdpiColumn = "wallpaperUrlxxxhdpi";
    public static String isFavColumn = "isFav";
    public static String packageNameColumn = "packageName";
    /**
     * This column and isBufferingColumn are added to the wallpaper table by the version 2 to 3
     * ALTER statements.
     */
    public static String downloadingPercentageColumn = "downloadingPercentage";
    public static String isBufferingColumn = "isBuffering";

}
