/*
 * Shows the marketplace as tabs, one per category, loaded from the Firestore "Categories"
 * collection filtered by this package and sorted by position. Loaded categories are cached in the
 * static MyApplication.categoryList: onCreateView reuses a non-empty cache and otherwise fetches
 * with a spinner and pull-to-refresh. An empty result shows the no-connection text with a retry
 * listener. showCategories fills a CategoryPagerAdapter with an OnlineMusicFragment for the
 * "Music" category and an OnlineSoundFragment for every other one. While attached, a local
 * "touchUpdate" broadcast toggles touch interception on the pager, and onPause stops the shared
 * players in MarketplaceSoundAdapter.
 */
package com.selmevel.relaxingnaturesounds.ui.marketplace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.common.core.AppConfig;
import app.observer.CategoryObservable;
import app.common.core.observers.SoundStateObservable;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.MyApplication;
import com.selmevel.relaxingnaturesounds.base.BaseFragment;
import com.selmevel.relaxingnaturesounds.database.CategoryColumns;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.ui.marketplace.adapter.MarketplaceSoundAdapter;
import com.selmevel.relaxingnaturesounds.uicomponents.TouchInterceptViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * A simple {@link Fragment} subclass.
 */
public class MarketplaceRootFragment extends BaseFragment {


    View rootView;
    private CategoryPagerAdapter pagerAdapter;
    TouchInterceptViewPager viewPager;
    TextView textView_marketplace_noInternetConnection;
    SwipeRefreshLayout swipeRefresh_marketPlace_reload;
    SpinKitView spinKitView_marketPlace_loading;
    /**
     * Registered in onAttach and unregistered in onDetach. Broadcasts that arrive before
     * showCategories assigns viewPager are ignored, and a missing "type" extra counts as false.
     */
    BroadcastReceiver touchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (viewPager != null)
                if (intent.getAction().equalsIgnoreCase("touchUpdate")) {
                    viewPager.setTouchIntercept(intent.getBooleanExtra("type", false));
                }
        }
    };

    public MarketplaceRootFragment() {
        // Required empty public constructor
    }

    /**
     * A new adapter is built on each call. The offscreen limit equals the category count, so every
     * page stays alive; for example, five categories give a limit of five.
     */
    private void setupPager(ViewPager pager) {
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        for (Category category : MyApplication.categoryList) {
            // Only a category named exactly "Music" gets the music page; every other one gets the
            // sound page.
            Fragment fragment = (category.getName().equals("Music")) ? new OnlineMusicFragment() : new OnlineSoundFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("category", category);
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, category.getName());
        }
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(MyApplication.categoryList.size());
    }

    /**
     * A true argument shows the spinner. Pull-to-refresh passes false because its own indicator is
     * already spinning.
     */
    private void loadCategories(Boolean showProgress) {
        if (showProgress)
            spinKitView_marketPlace_loading.setVisibility(View.VISIBLE);
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings.Builder builder = new FirebaseFirestoreSettings.Builder();
        // Persistence is enabled in the settings before each query is built.
        builder.setPersistenceEnabled(true);
        firestore.setFirestoreSettings(builder.build());
        firestore.collection("Categories")
                .whereEqualTo("package", "com.selmevel.beachsounds")
                .orderBy(CategoryColumns.positionColumn, Query.Direction.ASCENDING)
                .get()
                .addOnFailureListener(e -> {
                    // A failure that arrives after the fragment has been detached shows nothing.
                    if (getContext() != null)
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                })
                .addOnCompleteListener(task -> {
                    // A failed task changes no views here; the failure listener above shows its
                    // message instead.
                    if (task.isSuccessful()) {
                        // Zero matching documents are treated like a lost connection: the spinner
                        // hides, refresh is re-enabled, and the no-connection text is shown and
                        // made clickable for a retry.
                        if (task.getResult().size() == 0) {
                            if (swipeRefresh_marketPlace_reload.isRefreshing()) {
                                swipeRefresh_marketPlace_reload.setRefreshing(false);
                            }
                            spinKitView_marketPlace_loading.setVisibility(View.GONE);
                            swipeRefresh_marketPlace_reload.setEnabled(true);
                            textView_marketplace_noInternetConnection.setVisibility(View.VISIBLE);
                            textView_marketplace_noInternetConnection.setOnClickListener(new NoInternetClickListener(MarketplaceRootFragment.this));

                        } else {
                            if (swipeRefresh_marketPlace_reload.isRefreshing()) {
                                swipeRefresh_marketPlace_reload.setRefreshing(false);
                            }
                            // The cache is cleared only when documents arrived, so an empty result
                            // keeps whatever was cached before.
                            MyApplication.categoryList.clear();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Category category = document.toObject(Category.class);
                                category.setCategoryId(document.getId());
                                // Only categories whose status is true become tabs.
                                if (category.getStatus())
                                    MyApplication.categoryList.add(category);
                            }
                            // Prepend the built-in music category
                            if (MyApplication.categoryList.size() > 0 && AppConfig.showMusicCategory) {
                                Category category = new Category("2018-07-29", "Relaxing music, Instrumental music, sleep music", "Music", 99, "2018-07-29");
                                category.setCategoryId("hWXo5jki8ZhAojjFORzg");
                                MyApplication.categoryList.add(0, category);
                            }
                            showCategories();
                        }
                    }

                });

    }

    private void findViews() {
        swipeRefresh_marketPlace_reload = rootView.findViewById(R.id.swipeRefresh_categoriesViewPager_reload);
        textView_marketplace_noInternetConnection = rootView.findViewById(R.id.textView_categoriesViewPager_noInternetConnection);
        spinKitView_marketPlace_loading = rootView.findViewById(R.id.spinKitView_categoriesViewPager_loading);
    }

    /**
     * The guard skips the work when the query finishes after the fragment has left its activity.
     */
    private void showCategories() {
        if (!isAdded())
            return;
        // Swipe-to-refresh is disabled once tabs are shown, so pulling down no longer reloads.
        swipeRefresh_marketPlace_reload.setEnabled(false);
        textView_marketplace_noInternetConnection.setVisibility(View.GONE);
        spinKitView_marketPlace_loading.setVisibility(View.GONE);
        viewPager = rootView.findViewById(R.id.viewPager_categoriesViewPager_categoryPager);
        setupPager(viewPager);
        TabLayout tabs = rootView.findViewById(R.id.tabLayout_categoriesViewPager_categoryTabs);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 404 triggers a reload that shows the spinner.
        if (requestCode == 404) {
            loadCategories(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(touchReceiver, new IntentFilter("touchUpdate"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_categories_viewpager, container, false);
        findViews();
        // Clears every observer of the shared SoundStateObservable before this screen's pages are
        // created.
        SoundStateObservable.getInstance().deleteObservers();
        swipeRefresh_marketPlace_reload.setEnabled(true);
        swipeRefresh_marketPlace_reload.setColorSchemeResources(R.color.blue, R.color.green, R.color.orange, R.color.red);
        // The refresh listener is installed only when there is no cache. With cached categories
        // the tabs are shown at once and nothing is fetched.
        if (MyApplication.categoryList.size() == 0) {
            swipeRefresh_marketPlace_reload.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    textView_marketplace_noInternetConnection.setVisibility(View.GONE);
                    loadCategories(false);
                }
            });
            loadCategories(true);
        } else
            showCategories();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(touchReceiver);
    }

    @Override
    public void onPause() {
        // Leaving the screen stops either shared player that is playing, then notifies the
        // matching observable with an empty string.
        if (MarketplaceSoundAdapter.musicPlayer.playing) {
            MarketplaceSoundAdapter.musicPlayer.stop();
            SoundStateObservable.getInstance().musicStateChanged("");
        }
        if (MarketplaceSoundAdapter.soundPlayer.playing) {
            MarketplaceSoundAdapter.soundPlayer.stop();
            CategoryObservable.getInstance().musicStateChanged("");
        }
        super.onPause();
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Keeps pages and their tab titles in two parallel lists. All addFragment calls must come
     * before the adapter is set on the pager.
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

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
