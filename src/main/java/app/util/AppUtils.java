/*
 * Static helpers for an Android app: screen size and density lookups, an adaptive banner ad size,
 * clipboard copy, showing and hiding the keyboard, date and duration formatting, and choosing the
 * start page. All three date formatters go through getMilliSecondsFromTime, so they share its
 * parsing rules and its zero fallback. getFragmentForDefault and getStringForDefault read the same
 * start-page preference and map it with the same three constants, so the two must change together.
 * getDeviceDpi stores its result in the shared static dpi field as well as returning it.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.selmevel.relaxingnaturesounds.ui.downloads.DownloadsRootFragment;
import com.selmevel.relaxingnaturesounds.ui.favorite.FavoriteRootFragment;
import com.selmevel.relaxingnaturesounds.ui.home.defaultwallpapers.HomeSoundFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AppUtils {

    /**
     * Start-page values as stored in the user preference. Both start-page methods treat any value
     * other than 1 or 2 as the home page.
     */
    public static final int DEFAULT_WALLPAPER = 0;
    public static final int FAVORITE_WALLPAPER = 1;
    public static final int DOWNLOAD_WALLPAPER = 2;

    /**
     * Read once, when the class loads, from the running device's build properties.
     */
    final static public String deviceModel = android.os.Build.MODEL;
    final static public String deviceOSVersion = android.os.Build.VERSION.RELEASE;
    /**
     * Every getDeviceDpi call writes this field, so it holds the result of the latest call and not
     * of any particular context.
     */
    static ScreenDensity dpi;


    /**
     * getResource compares its type string against these constant names. Only Drawable, Color and
     * String are handled there.
     */
    public enum ResourceType {
        Drawable, Color, String, Dimen, Font
    }

    /**
     * Ordered from lowest to highest density. getDeviceDpi maps the display's density factor onto
     * these buckets.
     */
    public enum ScreenDensity {
        ldpi, mdpi, hdpi, xhdpi, xxhdpi, xxxhdpi
    }

    /**
     * Sizes the layout to the full screen width and to the screen height minus 110 pixels, both
     * read from the system-wide display metrics. The layout must already have layout params,
     * because they are fetched, changed in place and then set back so the new size is requested.
     */
    public static void adjustLayout(LinearLayout ly) {
        ViewGroup.LayoutParams lp = ly.getLayoutParams();
        lp.height = AppUtils.getScreenHeight() - 110;
        lp.width = AppUtils.getScreenWidth();
        ly.setLayoutParams(lp);
    }


    /**
     * The clip label is always "address", whatever the text is. A toast confirms the copy.
     */
    public static void copyText(Context ctx, String text) {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("address", text);
        clipboard.setPrimaryClip(clip);
        ToastUtils.show(ctx, "Copied!");
    }

    /**
     * Converts the default display's pixel width to density-independent pixels and truncates the
     * result. For example, 1080 pixels at density 2.625 gives 411.4, which is returned as 411.
     */
    public static int deviceWidthDp(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        return (int) (widthPixels / outMetrics.density);
    }


    /**
     * Computes the screen width in dp the same way deviceWidthDp does. That width is then passed
     * to the ad library to get an anchored adaptive banner for the current orientation.
     */
    public static AdSize adaptiveBannerAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Each bucket takes densities up to and including its limit. For example, 1.0 gives mdpi, 1.5
     * gives hdpi, 2.625 gives xxhdpi because it is above 2.0 and at most 3.0, and 3.5 gives
     * xxxhdpi. A null context leaves the ldpi default.
     */
    public static ScreenDensity getDeviceDpi(Context context) {

        dpi = ScreenDensity.ldpi;
        if (context != null) {
            float density = context.getResources().getDisplayMetrics().density;

            if (density <= 0.75F) {
                dpi = ScreenDensity.ldpi;
            } else if (density <= 1.0F) {
                dpi = ScreenDensity.mdpi;
            } else if (density <= 1.5F) {
                dpi = ScreenDensity.hdpi;
            } else if (density <= 2.0F) {
                dpi = ScreenDensity.xhdpi;
            } else if (density <= 3.0F) {
                dpi = ScreenDensity.xxhdpi;
            } else if (density > 3.0F) {
                dpi = ScreenDensity.xxxhdpi;
            }

        }

        return dpi;
    }

    /**
     * The input is a "yyyy-MM-dd HH:mm:ss" string, optionally with "T" as the separator.
     * Unparseable input formats epoch 0 in local time.
     */
    public static String getFormattedDateFromTimestamp(String timestamp) {
        // Formats with the default locale and time zone, as a month abbreviation, the day, a space
        // before the comma and a four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d , yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getMilliSecondsFromTime(timestamp));
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Parses the same way as getFormattedDateFromTimestamp but shows only the month abbreviation
     * and the day.
     */
    public static String getFormattedSmallDateFromTimestamp(String timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getMilliSecondsFromTime(timestamp));
        return dateFormat.format(calendar.getTime());
    }


    /**
     * Shows a 12-hour clock with a two-digit hour and minute and an AM/PM marker, in the default
     * time zone.
     */
    public static String getFormattedTimeFromTimestamp(String timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getMilliSecondsFromTime(timestamp));
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Returns a new fragment on each call. The page-to-fragment mapping must match
     * getStringForDefault's page-to-label mapping.
     */
    public static Fragment getFragmentForDefault(Context context) {
        Fragment fragment;
        AppPrefs appPrefs = AppPrefs.getInstance(context);
        int page = appPrefs.getFirstPageForUser();

        if(page == AppUtils.DOWNLOAD_WALLPAPER) {
            fragment = new DownloadsRootFragment();
        }
        else if(page == AppUtils.FAVORITE_WALLPAPER){
            fragment = new FavoriteRootFragment();
        }
        else {
            fragment = new HomeSoundFragment();
        }
        return fragment;
    }

    /**
     * Every "T" is replaced by a space so that ISO-style strings match the pattern. A null
     * argument throws before any parsing starts. The text is parsed in the default zone, and then
     * that zone's offset at the parsed instant is added. For example, at UTC+2, "10:00:00" parses
     * to 08:00 UTC, and two hours of milliseconds are then added.
     */
    public static long getMilliSecondsFromTime(String time) {
        time = time.replace("T", " ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        Date date;
        try {
            date = sdf.parse(time);
            long millis = date.getTime();
            TimeZone timz = TimeZone.getDefault();
            // The offset is the parsed date's own, so dates on the other side of a daylight-saving
            // change keep their hour.
            int offset = timz.getOffset(millis);
            return date.getTime() + offset;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The type is matched case-sensitively against the enum names, so "drawable" or "Dimen"
     * returns null. A color comes back boxed as an Integer, and a string resource as a String.
     */
    public static Object getResource(Context context, int resourceId, String resourceType) {
        if (resourceType.equals(ResourceType.Drawable.name())) {
            return context.getResources().getDrawable(resourceId);
        } else if (resourceType.equals(ResourceType.Color.name())) {
            return context.getResources().getColor(resourceId);
        } else if (resourceType.equals(ResourceType.String.name())) {
            return context.getResources().getString(resourceId);
        }
        return null;
    }

    /**
     * Pixel height taken from the system-wide resources, so it does not depend on any activity or
     * window.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Labels the start page chosen in preferences with the same mapping as getFragmentForDefault.
     * Unknown values give "Home".
     */
    public static String getStringForDefault(Context context) {
        String str;
        AppPrefs appPrefs = AppPrefs.getInstance(context);
        int page = appPrefs.getFirstPageForUser();

        if(page == AppUtils.DOWNLOAD_WALLPAPER) {
            str = "Download";
        }
        else if(page == AppUtils.FAVORITE_WALLPAPER){
            str = "Favorite";
        }
        else {
            str = "Home";
        }
        return str;
    }

    public static void hideKeyboardFromActivity(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token works whichever view has focus. No flags, so a keyboard opened
        // with SHOW_FORCED, which is what showKeyboardFromActivity uses, is hidden too.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Splits whole seconds into days, hours, minutes and seconds, casting the long to int before %
     * and /. For example, 45 gives "45 Sec", 120 gives "02 Min", 125 gives "02 Min, 05 Sec", 3660
     * gives "01 Hours, 01 Min" and 90061 gives "1 days 01:01:01". If formatting throws, the plain
     * number of seconds is returned instead.
     */
    public static String secToTimeForDetailsScreen(long timeInSeconds) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = (int) timeInSeconds;
        try {
            if (second > 59) {
                second = (int) timeInSeconds % 60;
                minute = (int) timeInSeconds / 60;
                if (minute >= 60) {
                    hour = minute / 60;
                    minute = minute % 60;
                    if (hour >= 24) {
                        timeStr = String.format("%d days %02d:%02d:%02d", hour / 24, hour % 24, minute, second);
                    } else {
                        // Zero minutes and seconds are left out. For example, 3600 gives
                        // "01 Hours" and 3605 gives "01 Hours, 00 Min, 05 Sec".
                        if (second == 0 && minute != 0) {
                            timeStr = String.format("%02d Hours, %02d Min", hour, minute);
                        } else if (minute == 0 && second == 0) {
                            timeStr = String.format("%02d Hours", hour);
                        } else {
                            timeStr = String.format("%02d Hours, %02d Min, %02d Sec", hour, minute, second);
                        }
                    }
                } else {
                    if (second == 0) {
                        timeStr = String.format("%02d Min", minute);
                    } else {
                        timeStr = String.format("%02d Min, %02d Sec", minute, second);
                    }

                }
            } else {
                timeStr = String.format("%02d Sec", second % 60);
            }

        } catch (Exception ex) {
            timeStr = String.valueOf(timeInSeconds);
        }

        return timeStr;
    }

    /**
     * %2d pads the leading number with a space, not a zero. For example, 125 gives " 2:05", 3725
     * gives " 1:02:05" and 60 gives " 1 Min".
     */
    public static String secToTimeForHomeScreen(long timeInSeconds) {// converting seconds to time in hours,minutes,seconds
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        try {
            int second = (int) timeInSeconds;
            if (second > 59) {
                second = (int) timeInSeconds % 60;
                minute = (int) timeInSeconds / 60;
                if (minute >= 60) {
                    hour = minute / 60;
                    minute = minute % 60;
                    if (hour >= 24) {
                        timeStr = String.format("%d days %02d:%02d:%02d", hour / 24, hour % 24, minute, second);
                    } else {
                        if (second == 0 && minute != 0) {
                            // Hours and minutes only. For example, 3660 gives " 1:01".
                            timeStr = String.format("%2d:%02d", hour, minute);
                        } else if (minute == 0 && second == 0) {
                            timeStr = String.format("%2d Hours", hour);
                        } else {
                            // Seconds under 10 get a manual "0" prefix; minutes are zero-padded.
                            if (second < 10) {
                                timeStr = String.format("%2d:%02d:0%d", hour, minute, second);
                            } else {
                                // For example, 3610 gives " 1:00:10".
                                timeStr = String.format("%2d:%02d:%2d", hour, minute, second);
                            }
                        }
                    }
                } else {
                    if (second == 0) {
                        timeStr = String.format("%2d Min", minute);
                    } else {
                        if (second < 10) {
                            // For example, 65 gives " 1:05", while 75 takes the next branch and
                            // gives " 1:15".
                            timeStr = String.format("%2d:0%d", minute, second);
                        } else {
                            timeStr = String.format("%2d:%2d", minute, second);
                        }
                    }

                }
            } else {
                // For example, 7 gives " 7 Sec".
                timeStr = String.format("%2d Sec", second % 60);
            }

        } catch (Exception ex) {
            timeStr = String.valueOf(timeInSeconds);
        }

        return timeStr;
    }

    /**
     * Builds a two-button alert with a fixed title, using the platform Material alert theme on API
     * 21 and later. "Cancel" only closes the dialog. "Open Settings" opens this app's system
     * details page through a package URI built from the context. The context both shows the dialog
     * and starts the settings activity.
     */
    public static void showDialog(final Context context,String message){
        AlertDialog.Builder builder;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else{
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("Permission Alert")
                .setMessage(message)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                }).show();
    }

    /**
     * toggleSoftInput toggles, so a keyboard that is already showing is hidden by this call.
     * SHOW_FORCED keeps a shown keyboard open until it is hidden explicitly, as
     * hideKeyboardFromActivity does.
     */
    public static void showKeyboardFromActivity(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }



}
