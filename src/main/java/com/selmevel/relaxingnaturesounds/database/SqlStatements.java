/*
 * Holds the SQL text DatabaseHelper runs: table creation for category and wallpaper, column
 * additions applied by onUpgrade, and a favourites join. Column names come from CategoryColumns
 * and WallpaperColumns, so the SQL matches the keys the code reads.
 */
package com.selmevel.relaxingnaturesounds.database;

public class SqlStatements {

    /**
     * categoryId is a VARCHAR primary key, so rows are identified by a string while SQLite keeps a
     * separate rowid, which is the value insert returns.
     */
    public static final String createCategoryTable =
            "CREATE TABLE category(" +
                    CategoryColumns.categoryIdColumn +" VARCHAR(255) PRIMARY KEY, " +
                    CategoryColumns.createdColumn +" INT, " +
                    CategoryColumns.descriptionColumn +" TEXT, " +
                    CategoryColumns.nameColumn +" TEXT, " +
                    CategoryColumns.positionColumn +" INT, " +
                    CategoryColumns.updatedColumn +" TEXT)";


    /**
     * numberOfDownloads is already in this statement, and each wallpaper links to its category
     * through categoryId.
     */
    public static final String createWallpaperTable =
            "CREATE TABLE wallpaper(" +
                    WallpaperColumns.wallpaperIdColumn +" VARCHAR(255) PRIMARY KEY, " +
                    WallpaperColumns.wallpaperUrlColumn +" TEXT, " +
                    WallpaperColumns.nameColumn +" TEXT, " +
                    WallpaperColumns.positionColumn +" INT, " +
                    WallpaperColumns.numberOfDownloadsColumn + " INT, " +
                    WallpaperColumns.categoryIdColumn +" VARCHAR(255), " +
                    WallpaperColumns.createdColumn +" TEXT, " +
                    WallpaperColumns.descriptionColumn +" TEXT, " +
                    WallpaperColumns.priceColumn +" REAL, " +
                    WallpaperColumns.updatedColumn +" TEXT, " +
                    WallpaperColumns.soundUrlColumn +" TEXT, " +
                    WallpaperColumns.wallpaperUrlHdpiColumn +" TEXT, " +
                    WallpaperColumns.wallpaperUrlXhdpiColumn +" TEXT, " +
                    WallpaperColumns.wallpaperUrlXxhdpiColumn +" TEXT, " +
                    WallpaperColumns.wallpaperUrlXxxhdpiColumn +" TEXT, " +
                    WallpaperColumns.isFavColumn + " BIT(1), " +
                    WallpaperColumns.packageNameColumn + " TEXT, "+
                    "FOREIGN KEY(" + WallpaperColumns.categoryIdColumn + ") REFERENCES " +
                    "category(" + CategoryColumns.categoryIdColumn +"))";

    /**
     * Each ALTER adds one column with DEFAULT 0, so rows that exist at upgrade time read 0 in the
     * new column.
     */
    public static final String alterAddNumberOfDownloads = String.format("ALTER TABLE %s ADD %s INT DEFAULT 0",
            "wallpaper", WallpaperColumns.numberOfDownloadsColumn);


    public static final String alterAddDownloadingPercentage = String.format("ALTER TABLE %s ADD %s INT DEFAULT 0",
            "wallpaper", WallpaperColumns.downloadingPercentageColumn);

    public static final String alterAddIsBuffering = String.format("ALTER TABLE %s ADD %s BIT(1) DEFAULT 0",
            "wallpaper", WallpaperColumns.isBufferingColumn);

    public static final String selectFavoriteWallpapers;

    static {
        // Built once when the class loads, this yields SELECT * FROM wallpaper LEFT JOIN category
        // ON category.categoryId=wallpaper.categoryId WHERE wallpaper.isFav=1 ORDER BY
        // category.position. It returns favourite wallpapers with their category columns, ordered
        // by category position.
        selectFavoriteWallpapers = String.format("SELECT * FROM %s LEFT JOIN %s ON %s=%s WHERE %s=%s ORDER BY %s","wallpaper", "category",String.format("%s.%s","category",CategoryColumns.categoryIdColumn) ,String.format("%s.%s","wallpaper",WallpaperColumns.categoryIdColumn),String.format("%s.%s","wallpaper",WallpaperColumns.isFavColumn),"1",String.format("%s.%s","category",CategoryColumns.positionColumn));
    }

}
