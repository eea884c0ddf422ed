/*
 * Holds app-wide constants (server URLs and route segments, collection names, intent and bundle
 * keys, audio extensions, item type and loader ids) plus two mutable ad flags and two helpers that
 * open external pages. Both helpers first try an ACTION_VIEW intent pinned to one app package; if
 * startActivity throws ActivityNotFoundException because that package cannot handle it, the same
 * URL is sent with no package so any browser can open it.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppConstants {
    public static final long DEFAULT_TIME = 180;

    public static final String BASE_URL = "https://api.example/";
    public static final String STAGING_BASE_URL = "https://staging-api.example/";

    public static final String CUSTOMER_BASE_URL = "customer/";

    public static final String DEVELOPER_ID = "YOUR_DEVELOPER_ID";

    public static final String CATEGORY_COLLECTION = "Categories";

    public static final String WALLPAPER_COLLECTION = "Wallpapers";

    public static final String ROUTE_ADMIN = "admin/";

    public static final String ROUTE_MUSIC = "music/";
    public static final String ROUTE_WALLPAPER = "wallpaper/";

    public static final String POST_INCREMENT_WALLPAPER = "incrementWallpapersDownloads";
    public static final String POST_INCREMENT_MUSIC = "incrementMusicDownloads";

    public static final String POST_FEEDBACK = "addFeedback";

    public static final int AD = 99;

    public static final String AUDIO_FORMAT = ".ogg";

    public static final String TOPIC = "com.selmevel.beachsounds";

    public static final String M4A_AUDIO_FORMAT = "m4a";
    public static final String OGG_AUDIO_FORMAT = "ogg";
    public static final String MP3_AUDIO_FORMAT = "mp3";

    /**
     * Plain mutable statics, not constants; any code can change them, and initAdsParams puts both
     * back to true.
     */
    public static Boolean SHOW_AD = true,SHOW_ADS_NOT_DOWNLOAD=true;

    /**
     * Values 1 to 6 here and FACEBOOK_NATIVE (7) below are all distinct, so a new type id needs a
     * number not yet taken.
     */
    public static final int ONLINE_SOUND = 1;
    public static final int OFFLINE_SOUND = 2;
    public static final int ONLINE_MUSIC = 3;
    public static final int OFFLINE_MUSIC = 4;
    public static final int MUSIC_AD = 5;
    public static final int SOUND_AD = 6;
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_SELECTION = "selection";
    public static final String KEY_SELECTION_ARGS = "selectionArgs";
    public static final String HOME_CATEGORY_ID = "Home";
    public static final String MUSIC_CATEGORY_NAME = "Music";
    public static final String EXIT_APP="exitApp";
    public static final String INTENT_EXIT_APP="intentExitApp";

    public static final int UPDATE_APP_REQUEST_CODE = 530;

    //loader callbacks
    public static final int KEY_LOADER_OFFLINE_SOUND = 1;
    /**
     * These loader keys restart at 1, so they are distinct only among themselves and overlap
     * numerically with the item type ids.
     */
    public static final int KEY_LOADER_OFFLINE_MUSIC = 2;
    public static final int KEY_LOADER_DOWNLOADS_ROOT = 3;
    public static final int KEY_LOADER_FAVORITES_ROOT = 4;


    public static final  String KEY_RATE_US="rateUs";
    public static final  String KEY_RATE_US_BOTTOM="rateUsBottom";
    public static final int FACEBOOK_NATIVE=7;
    public static final String YOUTUBE_CHANNEL_URL = "https://www.youtube.com/channel/YOUR_CHANNEL_ID";


    /**
     * Pairs resource type names ("string", "drawable") with entry names of that type, suited to
     * looking resources up by name at run time; the fields are not final.
     */
    public static class ResourceNames {
        public static String RES_STRING = "string";
        public static String STRING_APP_NAME = "app_name";
        public static String RES_DRAWABLE = "drawable";
        public static String DRAWABLE_MUSIC = "img_music";

        public static String DRAWABLE_PAUSE="notification_pause_icon";
        public static String DRAWABLE_PLAY="notification_play_icon";
        public static String DRAWABLE_STOP="notification_stop_icon";

        public static String DRAWABLE_LAUNCHER_FOREGROUND="ic_launcher_foreground";
    }
    public static void initAdsParams(){
        SHOW_AD=true;
        SHOW_ADS_NOT_DOWNLOAD=true;
    }
    /**
     * The Play Store intent writes its URL out in full, while the fallback builds it from
     * DEVELOPER_ID, so changing that constant alters only the browser path.
     */
    public static void openPlayStore(Context context){
        try
        {
            Intent intent = new Intent (Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
            // No Play Store app: open the developer page in a browser instead
            Intent intent =new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id="+DEVELOPER_ID));
            // No catch here, so if nothing can handle the URL the exception reaches the caller.
            context.startActivity(intent);
        }
    }

    public static void openYoutube(Context context){
        try {
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setPackage("com.google.android.youtube");
            appIntent.setData(Uri.parse(YOUTUBE_CHANNEL_URL));
            context.startActivity(appIntent);
        }catch (ActivityNotFoundException anfe){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(YOUTUBE_CHANNEL_URL));
            context.startActivity(browserIntent);
        }
    }
}
