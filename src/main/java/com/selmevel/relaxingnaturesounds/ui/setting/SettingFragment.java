/*
 * Builds the settings screen. Its rows open the store listing, an email composer, in-app document
 * pages, the developer page, and the feedback and credits screens, and it also holds a
 * notification switch and a dialog for picking the default start page. onCreateView inflates the
 * layout and caches the row widgets. onActivityCreated then sets this fragment as the single click
 * listener, so the views must be found before the listeners are attached. Every click, including
 * those from the dialog's radio buttons, goes through onClick, which branches on the view id and
 * stores choices through AppPrefs.
 */
package com.selmevel.relaxingnaturesounds.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.FontProvider;

import butterknife.ButterKnife;

import com.google.firebase.messaging.FirebaseMessaging;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.ui.credits.CreditsActivity;
import com.selmevel.relaxingnaturesounds.ui.feedback.FeedbackActivity;
import com.selmevel.relaxingnaturesounds.ui.setting.browser.BrowserActivity;

public class SettingFragment extends Fragment implements View.OnClickListener
        , SharedPreferences.OnSharedPreferenceChangeListener {

    LinearLayout linear_settings_rateus;
    LinearLayout linear_settings_support;
    LinearLayout linear_settings_terms;
    LinearLayout linear_settings_privacy;
    LinearLayout linear_settings_aboutus;
    LinearLayout linear_settings_credits;
    LinearLayout linear_settings_feedback;
    Switch switch_settings_notification;

    LinearLayout linear_settings_default_home;

    TextView txt_settting_user_selected_option;

    /**
     * The three radio buttons and the dialog stay null until the default-home row is first
     * clicked, and are then reused for every later opening.
     */
    AppCompatRadioButton homeRadioButton;
    AppCompatRadioButton favoriteRadioButton;
    AppCompatRadioButton downloadRadioButton;
    AlertDialog defaultHomeDialog;

    /**
     * Kept so that findViews can look up widgets after onCreateView has inflated the layout.
     */
    View rootView;

    public SettingFragment() {
    }

    /**
     * Gets the display text for the stored start page from AppUtils and shows it in the label;
     * findViews must have run first, or the label field is null.
     */
    private void updateDefaultHomeLabel() {
        String defaultHome = AppUtils.getStringForDefault(getContext());

        txt_settting_user_selected_option.setText(defaultHome);
    }

    /**
     * One listener, this fragment, serves every row and the switch, and onClick tells them apart
     * by view id.
     */
    private void setupClickListeners() {
        linear_settings_rateus.setOnClickListener(this);
        linear_settings_support.setOnClickListener(this);
        linear_settings_terms.setOnClickListener(this);
        linear_settings_privacy.setOnClickListener(this);
        linear_settings_aboutus.setOnClickListener(this);
        linear_settings_feedback.setOnClickListener(this);
        linear_settings_credits.setOnClickListener(this);
        linear_settings_default_home.setOnClickListener(this);
        switch_settings_notification.setOnClickListener(this);
    }

    private void findViews() {
        linear_settings_rateus = rootView.findViewById(R.id.linear_settings_rateus);
        linear_settings_support = rootView.findViewById(R.id.linear_settings_support);
        linear_settings_terms = rootView.findViewById(R.id.linear_settings_terms);
        linear_settings_privacy = rootView.findViewById(R.id.linear_settings_privacy);
        linear_settings_aboutus = rootView.findViewById(R.id.linear_settings_aboutus);
        linear_settings_credits = rootView.findViewById(R.id.linear_settings_credits);
        linear_settings_feedback = rootView.findViewById(R.id.linear_settings_feedback);
        switch_settings_notification = rootView.findViewById(R.id.switch_settings_notification);
        linear_settings_default_home = rootView.findViewById(R.id.linear_settings_default_home);
        txt_settting_user_selected_option = rootView.findViewById(R.id.txt_settting_user_selected_option);
    }

    /**
     * Runs after onCreateView, so the fields filled by findViews are ready here. Setting the
     * switch state in code does not fire onClick, so restoring it does not save the preference
     * again or change the topic subscription.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupClickListeners();

        updateDefaultHomeLabel();

        switch_settings_notification.setChecked(AppPrefs.getInstance(getContext()).getNotificationStatus());

    }

    @Override
    public void onClick(View view) {
        // The cases also include the dialog's radio ids, because those buttons are given this
        // fragment as their listener when the dialog opens.
        switch (view.getId()) {
            case R.id.linear_settings_rateus:

                try {
                    // The market scheme opens the store app directly; if no installed app handles
                    // it, startActivity throws ActivityNotFoundException and the web listing for
                    // the same package is opened instead.
                    Uri uri = Uri.parse("market://details?id=" + requireContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + requireContext().getPackageName())));
                }

                break;
            case R.id.linear_settings_support:
                // ACTION_SEND with an email type lets the user pick a mail app, and the recipient
                // array and subject fill in the message.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/email");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "Suggestion");

                try {
                    // If no app can send it, the exception is only printed, so the tap has no
                    // visible effect.
                    startActivity(email);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.linear_settings_terms:

                // Both document rows open BrowserActivity, passing the page heading under the
                // Title key and the document address under the url key.
                startActivity(new Intent(requireContext(), BrowserActivity.class)
                        .putExtra("Title", "Terms & Conditions")
                        .putExtra("url","https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Terms%20and%20Conditions.pdf?alt=media&token=YOUR_TOKEN"));
                break;
            case R.id.linear_settings_privacy:
                startActivity(new Intent(requireContext(), BrowserActivity.class)
                        .putExtra("Title", "Privacy Policy")
                        .putExtra("url","https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/privacy%20policy.pdf?alt=media&token=YOUR_TOKEN"));
                break;
            case R.id.linear_settings_aboutus:

                Uri webpage = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
                startActivity(new Intent(Intent.ACTION_VIEW, webpage));

                break;
            case R.id.linear_settings_feedback:

                startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;

            case R.id.radio_settings_home:

                // The choice is saved before updateDefaultHomeLabel runs so that the label shows
                // it; every radio case keeps this save-then-refresh order.
                AppPrefs.getInstance(getContext()).saveFirstPageForUser(AppUtils.DEFAULT_WALLPAPER);

                updateDefaultHomeLabel();

                break;

            case R.id.radio_settings_favorite:

                AppPrefs.getInstance(getContext()).saveFirstPageForUser(AppUtils.FAVORITE_WALLPAPER);

                updateDefaultHomeLabel();

                break;

            case R.id.radio_settings_download:

                AppPrefs.getInstance(getContext()).saveFirstPageForUser(AppUtils.DOWNLOAD_WALLPAPER);

                updateDefaultHomeLabel();

                break;

            case R.id.linear_settings_credits:

                startActivity(new Intent(getContext(), CreditsActivity.class));
                break;

            case R.id.linear_settings_default_home:


                //show dialog
                if (defaultHomeDialog == null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                    // Inflated with a null parent because the dialog, not the fragment layout,
                    // hosts this view.
                    View dialogView = getLayoutInflater().inflate(R.layout.view_settings_default_selection, null);

                    builder.setView(dialogView);

                    builder.setTitle("Select Default Home Screen:");

                    defaultHomeDialog = builder.create();

                    homeRadioButton = dialogView.findViewById(R.id.radio_settings_home);
                    favoriteRadioButton = dialogView.findViewById(R.id.radio_settings_favorite);
                    downloadRadioButton = dialogView.findViewById(R.id.radio_settings_download);

                    homeRadioButton.setTypeface(FontProvider.getInstance(getContext()).getRomanFont());
                    favoriteRadioButton.setTypeface(FontProvider.getInstance(getContext()).getRomanFont());
                    downloadRadioButton.setTypeface(FontProvider.getInstance(getContext()).getRomanFont());
                }

                // The checked button is set again from the stored value on each opening, so the
                // dialog shows the choice that was last saved.
                int defaultHomePosition = AppPrefs.getInstance(getContext()).getFirstPageForUser();

                // 0 = home, 2 = download, anything else = favorite
                if (defaultHomePosition == AppUtils.DEFAULT_WALLPAPER) {
                    homeRadioButton.setChecked(true);
                } else if (defaultHomePosition == AppUtils.DOWNLOAD_WALLPAPER) {
                    downloadRadioButton.setChecked(true);
                } else {
                    favoriteRadioButton.setChecked(true);
                }

                // The listeners are attached again on every opening; setting the same listener
                // again replaces the old one, so each click is still handled once.
                homeRadioButton.setOnClickListener(this);
                favoriteRadioButton.setOnClickListener(this);
                downloadRadioButton.setOnClickListener(this);

                defaultHomeDialog.show();

                break;

            // When onClick runs, the switch has already toggled, so isChecked gives the new state.
            // That state is saved first and then decides whether to subscribe to or unsubscribe
            // from the Firebase Cloud Messaging topic.
            case R.id.switch_settings_notification:
                Log.d("check",switch_settings_notification.isChecked()+"");
                AppPrefs.getInstance(getContext()).saveNotificationStatus(switch_settings_notification.isChecked());
                if(switch_settings_notification.isChecked())
                    FirebaseMessaging.getInstance().subscribeToTopic("com.selmevel.beachsounds");
                else
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("com.selmevel.beachsounds");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_setting,
                container, false);

        ButterKnife.bind(this, rootView);

        findViews();

        return rootView;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
