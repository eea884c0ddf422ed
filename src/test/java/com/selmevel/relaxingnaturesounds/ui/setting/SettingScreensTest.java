/*
 * Drives the settings screen end to end under Robolectric. Each test boots the app against a local
 * StubServer, opens Settings by tapping its drawer row, and then taps rows the way a user would.
 * Robolectric only records the activities that the app starts, so openFrom takes the next started
 * intent, checks which class it targets and passes it to AppHost.open to get a live screen.
 * Feedback is checked through the entries that StubServer recorded. Saved choices are checked by
 * booting and launching the app a second time.
 */
package com.selmevel.relaxingnaturesounds.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.AppHost;
import com.selmevel.relaxingnaturesounds.ui.credits.CreditsActivity;
import com.selmevel.relaxingnaturesounds.ui.favorite.FavoriteRootFragment;
import com.selmevel.relaxingnaturesounds.ui.feedback.FeedbackActivity;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;
import com.selmevel.relaxingnaturesounds.ui.setting.browser.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.util.AppPrefs;
import stubserver.StubServer;

/** Jobs 12, 13 and 14: the settings page, opened from the drawer, and the feedback and credits screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0);
        // This is set before AppHost.boot. A test below swaps it for a bad route partway through
        // and expects the next send to fail, so the app is expected to read this property when it
        // sends, not only at boot.
        System.setProperty("app.api.base", "http://127.0.0.1:" + server.getPort() + "/");
        app = AppHost.boot();
    }

    @After
    public void tearDown() {
        // Cleared so that the next test, including the one after the bad-route test, never
        // inherits a base URL that points at this stopped server.
        System.clearProperty("app.api.base");
        server.stop();
    }

    /** The settings page, opened as the user does: the drawer's Settings row. */
    private static View openSettings(MainActivity main) {
        ListView drawer = main.findViewById(R.id.list_menu_home);
        // Row 4 is the Settings row. getChildAt counts only laid-out children, so this depends on
        // the drawer's row order and on row 4 being on screen.
        drawer.getChildAt(4).findViewById(R.id.linear_nav_item).performClick();
        // Lets the fragment switch finish. Without this, the container may still hold the previous
        // fragment, and the cast below would throw ClassCastException.
        AppHost.idle(500);
        return ((SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_fragments)).getView();
    }

    /** Taps a settings row and opens the screen it started, as the system does. */
    private <T extends android.app.Activity> T openFrom(View settings, int row, Class<T> screen) {
        settings.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // one. If nothing was started it returns null, and the next line then fails with a
        // NullPointerException.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The shadow only records the intent; AppHost.open turns it into a running screen.
        return AppHost.open(screen, started);
    }

    @Test
    public void defaultPageChosenIsTheOneTheNextStartShows() {
        View settings = openSettings(AppHost.launch());
        TextView label = settings.findViewById(R.id.txt_settting_user_selected_option);
        // A fresh boot shows Home as the default page.
        assertEquals("Home", label.getText().toString());
        settings.findViewById(R.id.linear_settings_default_home).performClick();
        // Tapping the radio button alone updates the label; no confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_settings_favorite).performClick();
        assertEquals("Favorite", label.getText().toString());

        settings.findViewById(R.id.switch_settings_notification).performClick();
        // One tap leaves notifications off, so they are expected to be on by default.
        assertFalse(AppPrefs.getInstance(app).getNotificationStatus());
        BrowserActivity terms = openFrom(settings, R.id.linear_settings_terms, BrowserActivity.class);
        assertEquals("Terms & Conditions", ((TextView) terms.findViewById(R.id.textView_browser_title)).getText().toString());
        settings.findViewById(R.id.linear_settings_support).performClick();
        // This reads the support intent only because openFrom already took the terms intent off
        // the queue. The support row sends an ACTION_SEND intent instead of opening a screen of
        // the app.
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());

        // Booting again and launching shows whether the Favorite choice was saved; the first
        // fragment must then be FavoriteRootFragment.
        AppHost.boot();
        MainActivity next = AppHost.launch();
        assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.container_fragments) instanceof FavoriteRootFragment);
    }

    private static void fill(FeedbackActivity feedback, String name, String email, String description) {
        ((EditText) feedback.findViewById(R.id.editText_feedback_name)).setText(name);
        ((EditText) feedback.findViewById(R.id.editText_feedback_email)).setText(email);
        ((EditText) feedback.findViewById(R.id.editText_feedback_description)).setText(description);
        feedback.findViewById(R.id.textView_feedback_send).performClick();
    }

    @Test
    public void feedbackReachesTheServerWithTheFormsFields() {
        View settings = openSettings(AppHost.launch());
        FeedbackActivity feedback = openFrom(settings, R.id.linear_settings_feedback, FeedbackActivity.class);
        // The hyphen and apostrophe check that the name validation accepts such names.
        fill(feedback, "Mary-Ann O'Neil", "alice@example.org", "More rain please");
        assertFalse("a full name is taken", ShadowToast.showedToast("Please enter valid name"));
        // Idles for up to 10000 ms; the screen is expected to finish only once the server has
        // answered.
        assertTrue("closes on the server's answer", AppHost.idleUntil(feedback::isFinishing, 10000));
        Map<String, String> entry = server.getFeedbackEntries().get(0);
        assertEquals("Mary-Ann O'Neil", entry.get("name"));
        assertEquals("alice@example.org", entry.get("email"));
        // The form never has a type entered, so Suggestion is its default.
        assertEquals("Suggestion", entry.get("type"));
        assertEquals("More rain please", entry.get("description"));
        assertEquals(app.getPackageName(), entry.get("package"));

        // Reopening after a send prefills name and email, so both are kept between opens; the
        // description is not checked.
        FeedbackActivity again = openFrom(settings, R.id.linear_settings_feedback, FeedbackActivity.class);
        assertEquals("Mary-Ann O'Neil", ((EditText) again.findViewById(R.id.editText_feedback_name)).getText().toString());
        assertEquals("alice@example.org", ((EditText) again.findViewById(R.id.editText_feedback_email)).getText().toString());
    }

    @Test
    public void invalidEmailIsRefusedWithoutPostAndAnErrorAnswerKeepsTheForm() {
        View settings = openSettings(AppHost.launch());
        FeedbackActivity feedback = openFrom(settings, R.id.linear_settings_feedback, FeedbackActivity.class);
        fill(feedback, "Alice", "alice@", "More rain please");
        // Gives any post time to arrive, so the empty-entries check below is meaningful.
        AppHost.idle(1000);
        assertTrue(ShadowToast.showedToast("Please enter valid email"));
        assertTrue(server.getFeedbackEntries().isEmpty());

        // Pointing the base URL at an unknown route makes this send fail, which drives the
        // error-toast path.
        System.setProperty("app.api.base", "http://127.0.0.1:" + server.getPort() + "/no/such/route/");
        fill(feedback, "Alice", "alice@example.org", "More rain please");
        assertTrue(AppHost.idleUntil(() -> ShadowToast.showedToast("Unable to send feedback, Please try again"), 10000));
        // On failure the screen stays open and keeps the typed text.
        assertFalse(feedback.isFinishing());
        assertEquals("More rain please", ((EditText) feedback.findViewById(R.id.editText_feedback_description)).getText().toString());
    }

    @Test
    public void creditsRollAndTheBackButtonClosesThem() {
        View settings = openSettings(AppHost.launch());
        CreditsActivity credits = openFrom(settings, R.id.linear_settings_credits, CreditsActivity.class);
        // The first animation set on the credits container is taken to be the roll.
        Animation roll = shadowOf((View) credits.findViewById(R.id.linearLayout_credits_container)).getAnimations().get(0);
        assertEquals(20000, roll.getDuration());
        // AppHost.open is expected to have advanced time past the 20000 ms roll.
        assertTrue("the roll has run to its end", roll.hasEnded());
        credits.findViewById(R.id.imageView_credits_back).performClick();
        assertTrue(credits.isFinishing());
    }
}
