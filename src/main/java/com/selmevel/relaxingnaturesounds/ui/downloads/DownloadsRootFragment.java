/*
 * Builds the downloads screen as a tabbed pager with one page for each distinct category id, read
 * from the category provider in position order with the "Home" category left out. The "Music"
 * category gets an OfflineMusicFragment and every other category gets an OfflineSoundFragment.
 * Each page receives its category and a selection that filters by that category's id. A local
 * "touchUpdate" broadcast turns touch interception on the pager on or off; its receiver is
 * registered in onAttach and removed in onDetach. The loader is started in onActivityCreated and
 * onResume, and destroyed after a successful build and in onDestroyView, so each resume builds the
 * pages again from fresh data.
 */
package com.selmevel.relaxingnaturesounds.ui.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.BaseFragment;
import com.selmevel.relaxingnaturesounds.database.CategoryColumns;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.uicomponents.TouchInterceptViewPager;

import app.util.ContentValuesHelper;
import app.util.AppConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class DownloadsRootFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>{

    TouchInterceptViewPager viewPager_categoriesViewPager_categoryPager;
    SpinKitView spinKitView_categoriesViewPager_loading;
    TextView textView_categoriesViewPager_noItemFound;
    TabLayout tabLayout_categoriesViewPager_categoryTabs;
    SwipeRefreshLayout swipeRefresh_categoriesViewPager_reload;

    ArrayList<String> categoryIds;
    View rootView;
    LoaderManager loaderManager;
    CategoryPagerAdapter pagerAdapter;
    /**
     * Acts only once the pager view exists and the action matches. The "type" extra sets the
     * intercept flag, and it defaults to false when the extra is missing.
     */
    private BroadcastReceiver touchUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (viewPager_categoriesViewPager_categoryPager != null) {
                if ("touchUpdate".equalsIgnoreCase(intent.getAction())) {
                    viewPager_categoriesViewPager_categoryPager.setTouchIntercept(intent.getBooleanExtra("type", false));
                }
            }
        }
    };

    /**
     * Goes through the cursor once and skips rows whose category id has already been seen. For
     * example, rows with ids A, B and A produce two pages, A and B, in first-seen order.
     */
    private void populateCategories(ViewPager viewPager, Cursor cursor){
        if (cursor.getCount() != 0) {
            textView_categoriesViewPager_noItemFound.setVisibility(View.GONE);
            categoryIds = new ArrayList<>();
            // A new adapter is made on every build, so pages from an earlier build are never mixed
            // into this one.
            pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
            Fragment fragment;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Category category = new Category(cursor);
                if (!categoryIds.contains(category.getCategoryId())) {
                    categoryIds.add(category.getCategoryId());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("category", category);
                    // The category id is passed as a selection argument, not written into the
                    // selection string. It matches the "?" placeholder.
                    bundle.putString("selection", String.format("%s=?", WallpaperColumns.categoryIdColumn));
                    bundle.putStringArray("selectionArgs", new String[]{category.getCategoryId()});
                    // The name must equal "Music" exactly, including case, for the music page to
                    // be used.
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
            // The limit equals the number of pages, so the pager keeps every page alive instead of
            // rebuilding it when its tab is left. The cursor had rows, so this is at least 1.
            viewPager.setOffscreenPageLimit(categoryIds.size());
            tabLayout_categoriesViewPager_categoryTabs.setupWithViewPager(viewPager);
            // The rows have already been copied into the pages' arguments. Destroying the loader
            // stops it from sending results again and rebuilding the pages until onResume starts
            // it once more.
            cursor.close();
            loaderManager.destroyLoader(AppConstants.KEY_LOADER_DOWNLOADS_ROOT);
        } else {
            textView_categoriesViewPager_noItemFound.setVisibility(View.VISIBLE);
            textView_categoriesViewPager_noItemFound.setText("No Downloads");
        }
    }
    private void findViews(){
        viewPager_categoriesViewPager_categoryPager=rootView.findViewById(R.id.viewPager_categoriesViewPager_categoryPager);
        spinKitView_categoriesViewPager_loading=rootView.findViewById(R.id.spinKitView_categoriesViewPager_loading);
        textView_categoriesViewPager_noItemFound=rootView.findViewById(R.id.textView_categoriesViewPager_noItemFound);
        tabLayout_categoriesViewPager_categoryTabs=rootView.findViewById(R.id.tabLayout_categoriesViewPager_categoryTabs);
        swipeRefresh_categoriesViewPager_reload=rootView.findViewById(R.id.swipeRefresh_categoriesViewPager_reload);

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This method runs after onCreateView, so the views it uses are already bound.
        spinKitView_categoriesViewPager_loading.setVisibility(View.GONE);
        loaderManager = LoaderManager.getInstance(this);
        // This loader id is used here, in onResume, in populateCategories and in onDestroyView, and
        // must stay the same in all four places.
        loaderManager.initLoader(AppConstants.KEY_LOADER_DOWNLOADS_ROOT, null, this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registered with the attach context. onDetach removes it from the same
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).registerReceiver(touchUpdateReceiver, new IntentFilter("touchUpdate"));
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Asks for the categories in ascending position order, leaving out the row whose category
        // id is "Home".
        return new CursorLoader(getContext(), DatabaseUris.categoryUri,
                ContentValuesHelper.categorySelectionArray, String.format("%s!=?", CategoryColumns.categoryIdColumn), new String[]{"Home"}, CategoryColumns.positionColumn + " ASC");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_categories_viewpager,container,false);
        ButterKnife.bind(this, rootView);
        findViews();
        // Pull-to-refresh is turned off on this screen. Reloading happens only through the loader.
        swipeRefresh_categoriesViewPager_reload.setEnabled(false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // loaderManager is set in onActivityCreated, which runs before the view can be destroyed,
        // so it is set here.
        loaderManager.destroyLoader(AppConstants.KEY_LOADER_DOWNLOADS_ROOT);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(touchUpdateReceiver);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        populateCategories(viewPager_categoriesViewPager_categoryPager, data);

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // If a build has destroyed the loader, this creates a new one and rebuilds the pages. If
        // the loader still exists, for example after an empty result, initLoader reuses it and may
        // send its last result again.
        loaderManager.initLoader(AppConstants.KEY_LOADER_DOWNLOADS_ROOT, null, this);
    }

    @Override
    public void update(Observable observable, Object arg) {

    }

    /**
     * Keeps fragments and titles in two lists that share one index. addFragment adds to both, so
     * position n gives the n-th fragment and its tab title.
     */
    static class CategoryPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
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
            return titles.get(position);
        }
    }
}
