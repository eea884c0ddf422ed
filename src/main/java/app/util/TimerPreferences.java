/*
 * Keeps one saved timer value, stored as a long in a private preferences file.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TimerPreferences {
    private static final String PREFS_TIMMER = "timmerPrefs";
    private static final String MY_EXTRA_TIME = "time";
    static Context context;
    static SharedPreferences sharedPreferences;


    private static final TimerPreferences ourInstance = new TimerPreferences();

    /**
     * Each call replaces the static context and preferences handle, so getTime and saveTime use
     * the context from the latest call.
     */
    public static TimerPreferences getInstance(Context context) {
        TimerPreferences.context = context;
        sharedPreferences = TimerPreferences.context.getSharedPreferences(PREFS_TIMMER, Context.MODE_PRIVATE);

        return ourInstance;
    }

    private TimerPreferences() {
    }

    public long getTime() {

        // Returns 0 when no time has been saved.
        return sharedPreferences.getLong(MY_EXTRA_TIME, 0);
    }

    public void saveTime(long time) {
        sharedPreferences.edit().putLong(MY_EXTRA_TIME, time).apply();

    }
}
