/*
 * Names the columns of the category table, so the SQL in SqlStatements and the queries in
 * DatabaseHelper use the same strings.
 */
package com.selmevel.relaxingnaturesounds.database;

public class CategoryColumns {
    public static String categoryIdColumn = "categoryId";
    public static String createdColumn = "created";
    public static String descriptionColumn = "description";
    public static String nameColumn = "name";
    public static String positionColumn = "position";
    public static String updatedColumn = "updated";
}
