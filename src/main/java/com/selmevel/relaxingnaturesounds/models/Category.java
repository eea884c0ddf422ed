/*
 * Holds one category record and moves it between three forms. Gson fills the annotated fields from
 * JSON, the Cursor constructor reads one database row, and the Parcel constructor rebuilds what
 * writeToParcel wrote. Cursor and Parcel each carry the same six fields but not status, so an
 * instance restored from either has status false.
 */
package com.selmevel.relaxingnaturesounds.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.selmevel.relaxingnaturesounds.database.CategoryColumns;

public class Category implements Parcelable {
    /**
     * Each SerializedName value is the JSON key Gson reads into the field below it.
     */
    @SerializedName("updated")
    String updated;
    @SerializedName("position")
    int position;
    @SerializedName("name")
    String name;
    @SerializedName("description")
    String description;
    @SerializedName("created")
    String created;
    @SerializedName("categoryId")
    String categoryId;
    @SerializedName("status")
    boolean status = false;

    public Category() {
    }




    /**
     * Factory the platform calls to rebuild a Category, or an array of them, from a Parcel.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Reads the row the cursor currently points at, so the caller must move it to a valid row
     * first; getColumnIndex returns -1 for a column the query did not select.
     */
    public Category(Cursor cursor) {
        created = cursor.getString(cursor.getColumnIndex(CategoryColumns.createdColumn));
        description = cursor.getString(cursor.getColumnIndex(CategoryColumns.descriptionColumn));
        name = cursor.getString(cursor.getColumnIndex(CategoryColumns.nameColumn));
        position = cursor.getInt(cursor.getColumnIndex(CategoryColumns.positionColumn));
        updated = cursor.getString(cursor.getColumnIndex(CategoryColumns.updatedColumn));
        categoryId = cursor.getString(cursor.getColumnIndex(CategoryColumns.categoryIdColumn));
    }


    /**
     * Reads in exactly the order writeToParcel writes: created, description, name, position,
     * updated, categoryId. Changing one order without the other shifts every later value into the
     * wrong field.
     */
    protected Category(Parcel in) {
        created = in.readString();
        description = in.readString();
        name = in.readString();
        position = in.readInt();
        updated = in.readString();
        categoryId = in.readString();

    }

    /**
     * Leaves categoryId null and status false.
     */
    public Category(String created, String description, String name, int position, String updated) {

        this.created = created;
        this.description = description;
        this.name = name;
        this.position = position;
        this.updated = updated;

    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public boolean getStatus() {
        return status;
    }

    public String getUpdated() {
        return updated;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores flags and does not write status.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(created);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeInt(position);
        dest.writeString(updated);
        dest.writeString(categoryId);


    }
}
