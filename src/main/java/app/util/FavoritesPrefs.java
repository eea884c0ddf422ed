/*
 * Keeps one boolean favourite flag per sound index in the "fav_share" file, under keys such as
 * "favorite3" for index 3, defaulting to false.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FavoritesPrefs {
    private final String MY_EXTRA_FAVORITE = "favorite";
    private static final String PREFS_FAV = "fav_share";
    static Context context;
    static SharedPreferences sharedPreferences;


    private static final FavoritesPrefs ourInstance = new FavoritesPrefs();

    /**
     * Each call rebinds the static context and preferences to the given Context; the save and get
     * methods read that static, so getInstance must run first or they throw NullPointerException.
     */
    public static FavoritesPrefs getInstance(Context context) {
        FavoritesPrefs.context=context;
        sharedPreferences= FavoritesPrefs.context.getSharedPreferences(PREFS_FAV, Context.MODE_PRIVATE);
        return ourInstance;
    }

    private FavoritesPrefs(){

    }

    public void saveSoundFav(int soundIndex,boolean fav){
        String key=MY_EXTRA_FAVORITE.concat(String.valueOf(soundIndex));
        sharedPreferences.edit().putBoolean(key,fav).apply();
    }

    public boolean getSoundFav(int soundIndex){
        String key=MY_EXTRA_FAVORITE.concat(String.valueOf(soundIndex));
        return sharedPreferences.getBoolean(key,false);
    }

}
