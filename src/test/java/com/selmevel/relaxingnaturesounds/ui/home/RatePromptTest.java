/*
 * Simulates repeated app starts with start(), which boots the host again, clears dialogs and
 * recorded activity starts, then launches the main screen, so each start sees only its own prompt
 * and intents. The counters are kept in the SharedPreferences file named after the package, under
 * rateUs and rateUsBottom. counters() reads that file, and the second test writes to it to skip
 * ahead.
 */
package com.selmevel.relaxingnaturesounds.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selmevel.relaxingnaturesounds.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 18: the rate prompts follow the count of starts, each start a new process launched from the launcher. Each
 * start counts itself once the splash ends; the start that finds five counted ones shows the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.boot();
    }

    private MainActivity start() {
        app = AppHost.boot();
        // Reset so getLatestAlertDialog reports only a dialog shown during this start.
        ShadowAlertDialog.reset();
        shadowOf(app).clearNextStartedActivities();
        return AppHost.launch();
    }

    private SharedPreferences counters() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void rateDialogShowsOnceFiveStartsAreCountedAndRateUsStopsAsking() {
        // Starts one to five must show no dialog; the sixth finds five counted and must show it.
        for (int i = 1; i <= 5; i++) {
            start();
            assertNull("no prompt at start " + i, ShadowAlertDialog.getLatestAlertDialog());
        }
        start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate Us", shadowOf(dialog).getTitle().toString());

        // Rate Us opens the store page for this package through an ACTION_VIEW intent; starts 7
        // and 8 after it must never prompt again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));
        for (int i = 7; i <= 8; i++) {
            start();
            assertNull("no prompt after Rate Us, start " + i, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void laterAsksAgainFiveStartsOnAndTheFortiethStartAsksForAReview() {
        // Both counters at 5 make the very next start show the dialog without five real starts.
        counters().edit().putInt("rateUs", 5).putInt("rateUsBottom", 5).apply();
        start();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        // Later sets rateUs back to 0, so the count starts over.
        assertEquals(0, counters().getInt("rateUs", -1));

        // With rateUsBottom at 40 the start takes the review path instead: no dialog, both
        // counters end at 0, and the activity stays open.
        counters().edit().putInt("rateUsBottom", 40).apply();
        MainActivity main = start();
        AppHost.idle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, counters().getInt("rateUs", -1));
        assertEquals(0, counters().getInt("rateUsBottom", -1));
        assertFalse("the failed review leaves the app running", main.isFinishing());
    }
}
