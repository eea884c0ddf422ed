/*
 * Builds the rows of the main activity's navigation drawer. There are six title-and-icon rows,
 * plus one more row with premium, YouTube and other-apps buttons unless AppConfig.hideInAppItem is
 * set. getView picks a layout by getItemViewType and passes a new or recycled NavItemHolder to
 * bind or to bindClickListeners. Tapping a title row closes the drawer, may show ads, and calls
 * showFragment, which replaces the fragment container and pushes the title onto the activity's
 * title stack and the back stack. The shared titleView field is set when a holder is built, then
 * written by showFragment and read to skip reopening the screen already shown.
 */
package com.selmevel.relaxingnaturesounds.ui.home.defaultwallpapers.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.core.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.inapp.InAppActivity;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.ui.downloads.DownloadsRootFragment;
import com.selmevel.relaxingnaturesounds.ui.favorite.FavoriteRootFragment;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;
import com.selmevel.relaxingnaturesounds.ui.home.defaultwallpapers.HomeSoundFragment;
import com.selmevel.relaxingnaturesounds.ui.marketplace.MarketplaceRootFragment;
import com.selmevel.relaxingnaturesounds.ui.setting.SettingFragment;

/**
 * Adapter class for {@link MainActivity} navigation drawer
 */

public class NavigationDrawerAdapter extends BaseAdapter {

    /**
     * Host activity, used for fragments, dialogs, ads and the drawer, and also assigned as the
     * AdsListener.
     */
    MainActivity activity;
    LayoutInflater inflater;
    FragmentManager.OnBackStackChangedListener backStackListener;
    AdsListener adsCallback;
    /**
     * Row titles indexed by position; the order must match iconIds and the case numbers in
     * NavItemHolder.bind.
     */
    public static String[] navTitles = {"Home", "Downloads","Marketplace" ,"Favorite", "Settings", "  Exit"};
    /**
     * Header title view of the activity, shared by every holder and reassigned each time a holder
     * is constructed.
     */
    TextView titleView;
    /**
     * Drawable for each row position, parallel to navTitles.
     */
    int[] iconIds = {
            R.drawable.img_home,
            R.drawable.img_sidemenu_download_sounds,
            R.drawable.img_marketplace,
            R.drawable.img_favorite,
            R.drawable.img_setting,
            R.drawable.ic_exit,
    };

    /**
     * The listener is attached to the fragment manager on each navigation in showFragment, not
     * here.
     */
    public NavigationDrawerAdapter(MainActivity context, FragmentManager.OnBackStackChangedListener backStackListener) {
        this.activity = context;
        this.inflater = activity.getLayoutInflater();
        this.backStackListener = backStackListener;
        // This assignment compiles only because MainActivity implements AdsListener, so both ad
        // calls in bind reach the same activity.
        this.adsCallback = activity;
    }

    @Override
    public int getCount() {
        // With the in-app row shown the count is 7: positions 0 to 5 are the titles and position 6
        // is the button row.
        if (AppConfig.hideInAppItem)
            return navTitles.length;
        else
            return navTitles.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data objects; getView reads navTitles and iconIds by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 6, one past the last title, uses the button-row layout (type 1); positions
        // 0 to 5 are type 0.
        if (position == navTitles.length)
            return 1;
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the list recycle a view only into a row of the same type, so the
        // holder read from a recycled view's tag matches its layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        NavItemHolder holder = null;
        // A fresh view inflates the layout for its type. Holder fields whose ids are absent from
        // that layout stay null, and each type touches only its own fields.
        if (convertView == null) {
            int layoutResId;
            if (viewType == 0)
                layoutResId = R.layout.view_nav_item;
            else
                layoutResId = R.layout.view_nav_item_inapp;

            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new NavItemHolder(convertView);

        } else {
            // The holder was stored as the tag when this view was first returned.
            holder = (NavItemHolder) convertView.getTag();
        }

        if (viewType == 0) {
            boolean showNotification = false;
            // Only the Marketplace row, position 2, shows the notification icon.
            if (position == 2) {
                showNotification = true;
            }
            holder.bind(activity, position, navTitles[position], iconIds[position], showNotification);
        } else {
            holder.bindClickListeners(activity, position);

        }
        // Storing the tag on every call keeps the holder retrievable on later recycling.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Callback invoked when an ad should be shown
     */
    public interface AdsListener {
        void adsShow();
    }

    /**
     * Replaces the fragment container and pushes the same title onto activity.titleStack,
     * the fragment tag and the back stack name. It relies on titleView, which is assigned only
     * when a NavItemHolder is constructed.
     */
    private void showFragment(int titleStringId, String title, Fragment fragment) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Removing before adding keeps exactly one registration of the listener, however many
        // times the user navigates.
        fm.removeOnBackStackChangedListener(backStackListener);
        fm.addOnBackStackChangedListener(backStackListener);
        FragmentTransaction transaction = fm.beginTransaction();
        // The header text changes before the commit, so the equality check in bind sees the new
        // title on the next tap.
        titleView.setText(titleStringId);
        activity.titleStack.push(title);
        transaction.replace(R.id.container_fragments, fragment, title);
        transaction.addToBackStack(title);
        transaction.commit();
    }

    private void openOtherApps(Context context) {
        AppConstants.openPlayStore(context);
    }

    private void openYoutubeChannel(Context context) {
        AppConstants.openYoutube(context);
    }

    /**
     * One holder class serves both layouts: the title-row views for type 0 and the three buttons
     * for type 1.
     */
    class NavItemHolder {

        AppCompatTextView titleText;
        ImageView iconView;
        ImageView notificationIcon;
        LinearLayout itemLayout;

        ConstraintLayout premiumButton;
        ImageView youtubeButton;
        ImageView otherAppButton;

        NavItemHolder(View itemView) {
            titleText = (AppCompatTextView) itemView.findViewById(R.id.txt_nav_title);
            iconView = (ImageView) itemView.findViewById(R.id.img_nav_icon);
            notificationIcon = (ImageView) itemView.findViewById(R.id.img_nav_notification);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.linear_nav_item);

            premiumButton = (ConstraintLayout) itemView.findViewById(R.id.txt_premium_btn);
            youtubeButton = (ImageView) itemView.findViewById(R.id.youTubeBtnAdd);
            otherAppButton = (ImageView) itemView.findViewById(R.id.otherAppBtnAdd);

            // Every holder construction points the adapter-wide titleView at the activity's header
            // title.
            titleView = (TextView) activity.findViewById(R.id.textView_home_title);
        }

        void showExitDialog() {
            AlertDialog.Builder builder;
            // From Lollipop on, the dialog uses the Material light dialog theme; older versions
            // use the default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog);
            } else {
                builder = new AlertDialog.Builder(activity);
            }
            builder.setTitle("Exit App")
                    .setMessage("Are you sure you want to Exit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming does not close anything here. It sends a local broadcast
                            // with action "intentExitApp" and extra exit="exitApp", leaving the
                            // exit to whichever receiver listens for it.
                            Intent intent = new Intent("intentExitApp");
                            intent.putExtra("exit", "exitApp");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        /**
         * Wires the three buttons of the in-app row; each one closes the drawer before it opens
         * its target.
         */
        void bindClickListeners(final MainActivity activity, final int position) {
            premiumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.drawer_layout.closeDrawer(GravityCompat.START);
                    Intent premiumIntent = new Intent(activity, InAppActivity.class);
                    activity.startActivity(premiumIntent);
                }
            });
            youtubeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.drawer_layout.closeDrawer(GravityCompat.START);
                    openYoutubeChannel(activity);
                }
            });
            otherAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.drawer_layout.closeDrawer(GravityCompat.START);
                    // The "other app" button opens the Play Store through openOtherApps.
                    openOtherApps(activity);
                }
            });

        }

        void bind(final MainActivity activity, final int position, String title, int iconId, boolean showNotification) {
            titleText.setText(title);
            iconView.setImageResource(iconId);
            notificationIcon.setVisibility(showNotification ? View.VISIBLE : View.GONE);
            // The position is saved as the row's tag and read back in the listener, so a recycled
            // row dispatches by its most recent bind.
            itemLayout.setTag(position);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int tag = (int) v.getTag();
                    activity.drawer_layout.closeDrawer(GravityCompat.START);
                    // Cases 0 to 5 follow the navTitles order: Home, Downloads, Marketplace,
                    // Favorite, Settings, Exit.
                    switch (tag) {
                        case 0:
                            String title = activity.getString(R.string.home);
                            // If the header already shows the Home title, the tap does nothing
                            // more than close the drawer. No ad, no new fragment and no back stack
                            // entry.
                            if (!titleView.getText().equals(title)) {

                                Fragment fragment = new HomeSoundFragment();
                                // The Home fragment gets a Category with id "Home" under the
                                // "category" argument key, the same key the marketplace pages
                                // read.
                                Category category = new Category("", "Home, Installed, Offline, Musics", "Home", 0, "");
                                category.setCategoryId("Home");
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("category", category);
                                fragment.setArguments(bundle);
                                // Ads appear only when checkInappStatus returns false. Home calls
                                // only showAds, while cases 1 to 4 also call adsShow on the same
                                // activity.
                                if (!AppPrefs.getInstance(activity).checkInappStatus()) {
                                    activity.showAds();
                                }
                                showFragment(R.string.home, activity.getString(R.string.home), fragment);
                            }
                            break;
                        case 1:
                            title = activity.getString(R.string.downloads);
                            if (!titleView.getText().equals(title)) {
                                if (!AppPrefs.getInstance(activity).checkInappStatus()) {
                                    adsCallback.adsShow();
                                    activity.showAds();
                                }
                                showFragment(
                                        R.string.downloads,
                                        activity.getString(R.string.downloads),
                                        new DownloadsRootFragment());
                            }
                            break;
                        case 2:
                            title = activity.getString(R.string.marketplace);
                            if (!titleView.getText().equals(title)) {
                                if (!AppPrefs.getInstance(activity).checkInappStatus()) {
                                    adsCallback.adsShow();
                                    activity.showAds();
                                }
                                showFragment(
                                        R.string.marketplace,
                                        activity.getString(R.string.marketplace),
                                        new MarketplaceRootFragment());
                            }
                            break;
                        case 3:
                            title = activity.getString(R.string.favorite);
                            if (!titleView.getText().equals(title)) {
                                if (!AppPrefs.getInstance(activity).checkInappStatus()) {
                                    adsCallback.adsShow();
                                    activity.showAds();
                                }
                                showFragment(
                                        R.string.favorite,
                                        activity.getString(R.string.favorite),
                                        new FavoriteRootFragment());
                            }
                            break;
                        case 4:
                            title = activity.getString(R.string.settings);
                            if (!titleView.getText().equals(title)) {
                                if (!AppPrefs.getInstance(activity).checkInappStatus()) {
                                    adsCallback.adsShow();
                                    activity.showAds();
                                }
                                showFragment(
                                        R.string.settings,
                                        activity.getString(R.string.settings),
                                        new SettingFragment());
                            }
                            break;

                        case 5:
                            title = activity.getString(R.string.exit);
                            // The exit dialog opens unless the header already reads the exit
                            // title, which showFragment never sets.
                            if (!titleView.getText().equals(title)) {
                                showExitDialog();
                            }
                            break;
                    }
                }
            });

        }
    }
}
