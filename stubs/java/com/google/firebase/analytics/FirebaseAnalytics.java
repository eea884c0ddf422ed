// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (analytics service client, not served):
// keeps each logged event in memory, in the order logged, instead of sending it to the analytics
// service. getLoggedEvents() reads them back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<>());

    /** One logged event: its name and a copy of its parameters (null when logged without). */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Any name or parameters are kept here, unchecked; the real client drops events whose
        // names break Firebase's naming rules.
        loggedEvents.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    /** The events logged so far in this process, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }
}
