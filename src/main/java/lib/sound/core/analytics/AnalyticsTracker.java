/*
 * Each call packs the item id and name into a fresh Bundle and logs it through the
 * FirebaseAnalytics instance for the stored context, with the action string itself as the event
 * name.
 */
package lib.sound.core.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs a user action on a sound ("play", "pause", "download", "delete") as an analytics event named
 * after the action.
 */
public class AnalyticsTracker {

    private final Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    public void sendAnalysis(String wallpaperId, String soundName, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", wallpaperId);
        bundle.putString("item_name", soundName);
        FirebaseAnalytics.getInstance(context).logEvent(action, bundle);
    }
}
