package com.selmevel.relaxingnaturesounds.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.selmevel.relaxingnaturesounds.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 18: the Rate Us prompt, counted over starts of the app (each a new process that keeps its preferences).
 * Each start after the splash adds one to the counter; the prompt shows at the start that finds it at five.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    private static AlertDialog start() {
        ShadowAlertDialog.reset();
        AppHost.boot();
        AppHost.launch();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dialogAppearsOnceFiveStartsAreCountedAndNotBefore() {
        for (int i = 1; i <= 5; i++) {
            assertNull("no prompt at start " + i, start());
        }
        AlertDialog prompt = start();
        assertEquals("Rate Us", shadowOf(prompt).getTitle().toString());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getData().toString());
        assertNull("Rate Us stops asking", start());
    }
}
