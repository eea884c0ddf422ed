/*
 * Builds a tabbed pager of favourite sounds grouped by category. A cursor loader runs the
 * favourites selection on the beachsounds URI, and onLoadFinished passes the result to
 * showCategories. That method makes one page for each distinct category id: an
 * OfflineMusicFragment for the category named "Music" and an OfflineSoundFragment for every other
 * one. Each page gets a query on its category id with the favourite flag set to 1. After building
 * the pages, it closes the cursor and destroys the loader, and onPause and onResume tear the
 * loader down and start it again, so each resume rebuilds the tabs. A local "touchUpdate"
 * broadcast switches the pager's touch interception.
 */
package com.selmevel.relaxingnaturesounds.ui.favorite;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.BaseFragment;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.database.SqlStatements;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.ui.downloads.OfflineMusicFragment;
import com.selmevel.relaxingnaturesounds.ui.downloads.OfflineSoundFragment;
import com.selmevel.relaxingnaturesounds.uicomponents.TouchInterceptViewPager;
import app.util.AppConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FavoriteRootFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    TouchInterceptViewPager viewPager_categoriesViewPager_categoryPager;

    SpinKitView spinKitView_categoriesViewPager_loading;

    TextView textView_categoriesViewPager_noItemFound;

    TabLayout tabLayout_categoriesViewPager_categoryTabs;

    SwipeRefreshLayout swipeRefresh_categoriesViewPager_reload;

    View rootView;
    /**
     * Ids that already have a page in the latest build. They are used to skip repeated rows and to
     * set the offscreen page limit.
     */
    ArrayList<String> categoryIds;
    /**
     * Assigned in onActivityCreated. onPause, onResume and onDestroyView dereference it, so they
     * depend on that call having happened first.
     */
    LoaderManager loaderManager;
    TabPagerAdapter pagerAdapter;

    /**
     * Registered in onAttach and unregistered in onDetach, so it can fire while no view exists;
     * the null check on the pager covers that case.
     */
    BroadcastReceiver touchUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean type = false;
            if (viewPager_categoriesViewPager_categoryPager != null) {

                if ("touchUpdate".equalsIgnoreCase(intent.getAction())) {
                    // A broadcast without the "type" extra turns interception off, because the
                    // default value is false.
                    type = intent.getBooleanExtra("type", false);
                    viewPager_categoriesViewPager_categoryPager.setTouchIntercept(type);
                }
            }

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_categories_viewpager, container, false);

        ButterKnife.bind(this, rootView);
        bindViews();

        // Pull-to-refresh is disabled; the content is rebuilt from the loader instead.
        swipeRefresh_categoriesViewPager_reload.setEnabled(false);

        return rootView;
    }


    private void bindViews() {
        viewPager_categoriesViewPager_categoryPager = (TouchInterceptViewPager) rootView.findViewById(R.id.viewPager_categoriesViewPager_categoryPager);
        spinKitView_categoriesViewPager_loading = (SpinKitView) rootView.findViewById(R.id.spinKitView_categoriesViewPager_loading);
        textView_categoriesViewPager_noItemFound = (TextView) rootView.findViewById(R.id.textView_categoriesViewPager_noItemFound);
        tabLayout_categoriesViewPager_categoryTabs = (TabLayout) rootView.findViewById(R.id.tabLayout_categoriesViewPager_categoryTabs);
        swipeRefresh_categoriesViewPager_reload = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh_categoriesViewPager_reload);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        spinKitView_categoriesViewPager_loading.setVisibility(View.GONE);

        loaderManager = LoaderManager.getInstance(this);
        // The first onResume after this calls initLoader with the same id, which reuses this live
        // loader rather than starting a second query.
        loaderManager.initLoader(AppConstants.KEY_LOADER_FAVORITES_ROOT, null, this);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(touchUpdateReceiver, new IntentFilter("touchUpdate"));

    }


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Uri uri = DatabaseUris.beachsoundsUri;
        String selection = SqlStatements.selectFavoriteWallpapers;

        // No projection or sort order is given, so the provider returns all columns in its default
        // order. The selection carries no arguments.
        return new CursorLoader(getContext(), uri, null, selection, null, null);

    }

    @Override
    public void onDestroyView() {
        loaderManager.destroyLoader(AppConstants.KEY_LOADER_FAVORITES_ROOT);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(touchUpdateReceiver);
        super.onDetach();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        showCategories(viewPager_categoriesViewPager_categoryPager, data);

    }

    /**
     * Nothing to clear here: pages hold their own queries, and a non-empty result has already been
     * closed by showCategories.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onPause() {
        // Because the loader is destroyed here, the initLoader call in onResume creates a fresh
        // one and the query runs again, so favourites changed elsewhere show up as rebuilt tabs.
        loaderManager.destroyLoader(AppConstants.KEY_LOADER_FAVORITES_ROOT);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        loaderManager.initLoader(AppConstants.KEY_LOADER_FAVORITES_ROOT, null, this);

    }

    private void showCategories(ViewPager viewPager, Cursor cursor) {

        // An empty result only shows the "No Favorites" label; the pager keeps whatever adapter it
        // had before.
        if (cursor.getCount() != 0) {
            textView_categoriesViewPager_noItemFound.setVisibility(View.GONE);
            // Each build starts with a new id list and a new adapter, so the pages from the
            // previous load are replaced rather than appended to.
            categoryIds = new ArrayList<>();
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Category category = new Category(cursor);
                // Several rows can share a category; the first row of each id supplies the page
                // and its name. For example, rows in categories A, A, B give two tabs, A and B.
                if (!categoryIds.contains(category.getCategoryId())) {

                    categoryIds.add(category.getCategoryId());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("category", category);
                    // Builds "<category column>=? and <favourite column>=?" with arguments
                    // {category id, "1"}, so each page lists only its own category's favourites.
                    bundle.putString("selection", String.format("%s=? and %s=?", WallpaperColumns.categoryIdColumn, WallpaperColumns.isFavColumn));
                    bundle.putStringArray("selectionArgs", new String[]{category.getCategoryId(), String.valueOf(1)});
                    Fragment fragment;
                    // An exact, case-sensitive name match picks the music page type.
                    if (category.getName().equals("Music")) {
                        fragment = new OfflineMusicFragment();
                    } else {
                        fragment = new OfflineSoundFragment();
                    }

                    fragment.setArguments(bundle);
                    pagerAdapter.addFragment(fragment, category.getName());
                }

                cursor.moveToNext();
            }


            viewPager.setAdapter(pagerAdapter);
            // An offscreen limit equal to the page count keeps every page alive, along with its
            // loader and observers, while the user switches tabs.
            viewPager.setOffscreenPageLimit(categoryIds.size());

            tabLayout_categoriesViewPager_categoryTabs.setupWithViewPager(viewPager);
            // The cursor is closed and the loader destroyed once the pages are built; the pages
            // run their own queries from then on.
            cursor.close();
            loaderManager.destroyLoader(AppConstants.KEY_LOADER_FAVORITES_ROOT);

        } else {
            textView_categoriesViewPager_noItemFound.setVisibility(View.VISIBLE);
            textView_categoriesViewPager_noItemFound.setText("No Favorites");

        }

    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment appends in step, so
     * position i always maps to both. Every page must be added before the adapter is set on the
     * pager, which reads getCount at that point.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();


        public TabPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to getCount() - 1; the pager never asks outside that range.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Each rebuild makes new fragments. Their own ids keep the pager from reattaching an
         * earlier build's fragment that it finds under the same position.
         */
        @Override
        public long getItemId(int position) {
            return fragments.get(position).hashCode();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The tab layout uses this as the tab label after setupWithViewPager.
            return titles.get(position);
        }

    }

}
