/*
 * Wraps one private SharedPreferences file in a lazily created singleton that stores purchase
 * flags, a notification toggle and the index of the user's first page. The Context from the first
 * getInstance call is the one kept; later calls return the same object and ignore their argument.
 * Writes use apply(), which updates the in-memory values at once and writes to disk in the
 * background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    SharedPreferences sharedPreferences;
    private static AppPrefs myPrefs;
     Context context;
    private final String APP_PREFS = "appprefs";

    private final String MONTHLY_INAPP_STATUS = "monthlyinapp";
    private final String YEARLY_INAPP_STATUS = "yearlyinapp";
    private final String ONE_TIME_OFFER_STATUS = "onetimeinapp";
    private final String REMOVE_ADS_OFFER_STATUS = "removeAds";


    private final String FIRST_TIME = "first_time_fragment";
    private final String NOTIFICATION = "notificaiton";

    private AppPrefs(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        if (myPrefs == null) {
            myPrefs = new AppPrefs(context);
        }
        return myPrefs;
    }
    /**
     * True when any of the monthly, yearly or one-time flags is set; the remove-ads flag is stored
     * separately and does not count. With nothing saved all three read false.
     */
    public boolean checkInappStatus(){
        return getMonthlyInApp()||getYearlyInApp()||getOneTimeInApp();
    }
    public void saveMonthlyInApp(boolean status) {
        sharedPreferences.edit().putBoolean(MONTHLY_INAPP_STATUS, status).apply();
    }

    public boolean getMonthlyInApp() {
        return sharedPreferences.getBoolean(MONTHLY_INAPP_STATUS, false);
    }

    public void saveYearlylyInApp(boolean status) {
        sharedPreferences.edit().putBoolean(YEARLY_INAPP_STATUS, status).apply();
    }

    public boolean getYearlyInApp() {
        return sharedPreferences.getBoolean(YEARLY_INAPP_STATUS, false);
    }

    public void saveOneTimeInApp(boolean status) {
        sharedPreferences.edit().putBoolean(ONE_TIME_OFFER_STATUS, status).apply();
    }

    public boolean getOneTimeInApp() {
        return sharedPreferences.getBoolean(ONE_TIME_OFFER_STATUS, false);
    }

    public void saveRemoveAdsInApp(boolean status) {
        sharedPreferences.edit().putBoolean(REMOVE_ADS_OFFER_STATUS, status).apply();
    }

    public boolean getRemoveAdsInApp() {
        return sharedPreferences.getBoolean(REMOVE_ADS_OFFER_STATUS, false);
    }

    /**
     * Returns the key name for the first-page setting, not the stored value; getFirstPageForUser
     * reads the value.
     */
    public String getFIRST_TIME() {
        return FIRST_TIME;
    }

    /**
     * Defaults to true, so notifications count as on until saveNotificationStatus(false) is
     * called.
     */
    public boolean getNotificationStatus() {
        return sharedPreferences.getBoolean(NOTIFICATION, true);
    }

    public void saveNotificationStatus(boolean status) {
        sharedPreferences.edit().putBoolean(NOTIFICATION, status).apply();
    }


    public void saveFirstPageForUser(int indictor) {
        sharedPreferences.edit().putInt(FIRST_TIME, indictor).apply();
    }

    /**
     * Falls back to AppUtils.DEFAULT_WALLPAPER when nothing has been saved.
     */
    public int getFirstPageForUser() {
        return sharedPreferences.getInt(FIRST_TIME, AppUtils.DEFAULT_WALLPAPER);

    }

    /**
     * Hands out the same preferences object, so keys written through it share the file with the
     * ones above.
     */
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
