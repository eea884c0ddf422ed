/*
 * Three static lists live as long as the process; getSoundItemsByCategory copies one category's
 * sounds out, and clearSoundsItemListByCategory removes them in place.
 */
package com.selmevel.relaxingnaturesounds.base;

import android.app.Application;

import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the marketplace lists loaded online, shared by every screen for the life of the process.
 */
public class MyApplication extends Application {

    public static ArrayList<Category> categoryList = new ArrayList<>();
    public static ArrayList<SoundsItem> soundItemList = new ArrayList<>();
    public static ArrayList<SoundsItem> musicItemList = new ArrayList<>();

    /**
     * A new list of the sounds of that category, in the order they were added.
     */
    public static ArrayList<SoundsItem> getSoundItemsByCategory(String categoryId) {
        ArrayList<SoundsItem> items = new ArrayList<>();
        for (SoundsItem item : soundItemList) {
            // equals is called on the argument, so a null categoryId throws, while items with a
            // null category id simply do not match.
            if (categoryId.equals(item.getCategoryId())) {
                items.add(item);
            }
        }
        return items;
    }

    public static void clearSoundsItemListByCategory(String categoryId) {
        Iterator<SoundsItem> iterator = soundItemList.iterator();
        // Removing through the iterator avoids the ConcurrentModificationException that a list
        // remove inside a for-each loop would raise.
        while (iterator.hasNext()) {
            if (categoryId.equals(iterator.next().getCategoryId())) {
                iterator.remove();
            }
        }
    }
}
