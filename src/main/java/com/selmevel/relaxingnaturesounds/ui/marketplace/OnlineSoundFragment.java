/*
 * Shows one category's sounds in a two-column grid, fetched from the Firestore "Wallpapers"
 * collection filtered by category id and kept in the shared MyApplication.soundItemList.
 * onCreateView restores the category, registers a download-count receiver under the category name,
 * and fetches only when getSoundItemsByCategory returns nothing for this id; otherwise it builds
 * the grid from cache. loadSounds calls the per-category clear helper, appends the fetched items
 * and passes this category's items to setupRecyclerView. Observer events from the three singletons
 * are sent to the adapter through update. A result from request code 3 carries an edited
 * SoundsItem whose volume updateMelodiesItemList writes back.
 */
package com.selmevel.relaxingnaturesounds.ui.marketplace;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.observer.CategoryObservable;
import app.observer.DataChangeNotifier;
import app.observer.PlayingIdNotifier;
import app.util.AppPrefs;
import app.util.AppUtils;

import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.gson.Gson;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.MyApplication;
import com.selmevel.relaxingnaturesounds.base.BaseFragment;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.ui.marketplace.adapter.MarketplaceSoundAdapter;

import java.util.ArrayList;
import java.util.Observable;

public class OnlineSoundFragment extends BaseFragment {

    /**
     * Restored in onCreateView; its id selects this fragment's items in every MyApplication
     * lookup, and its name is the broadcast action.
     */
    Category category;
    RecyclerView recyclerView_category_sounds;

    SpinKitView spinKitView_category_loading;

    SwipeRefreshLayout swipeRefresh_category_reload;


    /**
     * Created on the first setupRecyclerView that runs while the fragment is added.
     * updateMelodiesItemList uses it without a null check, so it must exist by then.
     */
    MarketplaceSoundAdapter adapter;


    /**
     * A downloadingItemCount of 0 enables swipe refresh; any other value, including the -1
     * default, disables it.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().containsKey("downloadingItemCount")) {
                // Swipe-to-refresh is only allowed while nothing is downloading
                int downloadingItemCount = intent.getIntExtra("downloadingItemCount",-1);
                swipeRefresh_category_reload.setEnabled(downloadingItemCount == 0);
            }
        }
    };

    private void bindViews(View view) {
        recyclerView_category_sounds = view.findViewById(R.id.recyclerView_category_sounds);
        spinKitView_category_loading = view.findViewById(R.id.spinKitView_category_loading);
        swipeRefresh_category_reload = view.findViewById(R.id.swipeRefresh_category_reload);
    }

    /**
     * isFirstTime shows the loading spinner and suppresses the "Updated" toast; the refresh
     * listener passes false.
     */
    private void loadSounds(boolean isFirstTime) {
        if (isFirstTime) {
            spinKitView_category_loading.setVisibility(View.VISIBLE);
        }
        // Called with this category's id before the query, so the old entries for this id are
        // cleared before new ones are appended.
        MyApplication.clearSoundsItemListByCategory(category.getCategoryId());
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings.Builder settings = new FirebaseFirestoreSettings.Builder();
        settings.setPersistenceEnabled(true);
        db.setFirestoreSettings(settings.build());
        // Only documents whose category id column equals this category's id are returned, sorted
        // ascending by the position column.
        db.collection("Wallpapers").orderBy(WallpaperColumns.positionColumn, Query.Direction.ASCENDING)
                .whereEqualTo(WallpaperColumns.categoryIdColumn, category.getCategoryId()).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (swipeRefresh_category_reload.isRefreshing()) swipeRefresh_category_reload.setRefreshing(false);
                for (QueryDocumentSnapshot soundDocument : task.getResult()) {
                    SoundsItem soundsItem = soundDocument.toObject(SoundsItem.class);
                    soundsItem.setWallpaperId(soundDocument.getId());
                    // When the fragment has no context, the density URL is not set, but the item
                    // is still filtered and may be added.
                    if (getContext() != null) {
                        switch (AppUtils.getDeviceDpi(getContext())) {
                            case ldpi:
                            case mdpi:
                            case hdpi:
                                // The ldpi, mdpi and hdpi cases share the hdpi URL; for example,
                                // an xhdpi screen gets getWallpaperUrlxhdpi.
                                soundsItem.setWallpaperUrl(soundsItem.getWallpaperUrlhdpi());
                                break;
                            case xhdpi:
                                soundsItem.setWallpaperUrl(soundsItem.getWallpaperUrlxhdpi());
                                break;
                            case xxhdpi:
                                soundsItem.setWallpaperUrl(soundsItem.getWallpaperUrlxxhdpi());
                                break;
                            case xxxhdpi:
                                soundsItem.setWallpaperUrl(soundsItem.getWallpaperUrlxxxhdpi());
                                break;
                        }
                    }
                    // A PROMOTION item is skipped when checkInappStatus is true; any item whose
                    // getStatus is false is also skipped. Kept promotions are tagged SoundAd, and
                    // all others OnlineSound.
                    boolean status = false;
                    if ("PROMOTION".equals(soundsItem.getType())) {
                        status = AppPrefs.getInstance(getContext()).checkInappStatus();
                        soundsItem.setCharacteristics(SoundsItem.SoundItemCharacteristics.SoundAd);
                    } else {
                        soundsItem.setCharacteristics(SoundsItem.SoundItemCharacteristics.OnlineSound);
                    }
                    if (soundsItem.getStatus() && !status) {
                        // Items are appended to the one shared list and read back by category id
                        // through getSoundItemsByCategory.
                        MyApplication.soundItemList.add(soundsItem);
                    }
                }
                // Only refreshes show the toast; a NullPointerException while building it is
                // logged, so setupRecyclerView still runs.
                if (!isFirstTime) {
                    try {
                        Toast.makeText(getContext(), String.format("Updated %s", category.getName()), Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                        Log.e("OnlineSoundFragment", e.getLocalizedMessage());
                    }
                }
                setupRecyclerView();
            } else {
                // On failure only the refresh spinner and a toast change; the adapter is not
                // touched.
                if (swipeRefresh_category_reload.isRefreshing()) swipeRefresh_category_reload.setRefreshing(false);
                // After detach there is no context, and nothing is shown.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Unable to fetch, please try again", Toast.LENGTH_SHORT).show();
            }
            // Pairs with setSwipeEnabled in the refresh listener and runs whether the fetch
            // succeeded or not.
            if (adapter != null) {
                adapter.swipeEnd();
            }
        });
    }

    private void setupRecyclerView() {
        // Leaves the views untouched if the fragment was removed before the query finished.
        if (!isAdded()) return;
        spinKitView_category_loading.setVisibility(View.GONE);
        // Two columns, with a new layout manager installed on each call.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        recyclerView_category_sounds.setLayoutManager(layoutManager);
        // Adapter presence is checked on the RecyclerView, so an existing adapter is updated with
        // this category's items instead of being replaced.
        if (recyclerView_category_sounds.getAdapter() == null) {
            adapter = new MarketplaceSoundAdapter(this, requireActivity(), MyApplication.getSoundItemsByCategory(category.getCategoryId()), category);
            recyclerView_category_sounds.setAdapter(adapter);
        } else {
            adapter.updateExistingAdapter(MyApplication.getSoundItemsByCategory(category.getCategoryId()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 3 is handled. Its "soundObject" extra is parsed from
        // JSON into a SoundsItem, whose wallpaper id and volume are then applied to the cached
        // list.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                Gson gson = new Gson();
                SoundsItem currentSoundItem = gson.fromJson(data.getStringExtra("soundObject"), SoundsItem.class);
                updateMelodiesItemList(currentSoundItem.getWallpaperId(), currentSoundItem.getSoundVolume());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        CategoryObservable.getInstance().addObserver(this);
        PlayingIdNotifier.getInstance().addObserver(this);
        DataChangeNotifier.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        ButterKnife.bind(this, view);
        bindViews(view);
        Bundle arguments = (savedInstanceState != null && savedInstanceState.containsKey("category")) ? savedInstanceState
                : getArguments();
        // Saved state takes priority when it has "category"; otherwise the arguments must supply
        // it.
        category = arguments.getParcelable("category");

        // Broadcasts are matched by the category name as their action; the receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(view.getContext())
                .registerReceiver(downloadReceiver, new IntentFilter(category.getName()));

        swipeRefresh_category_reload.setColorSchemeResources(R.color.blue, R.color.green, R.color.orange, R.color.red);
        // A pull marks the adapter's swipe state and refetches without the loading spinner.
        swipeRefresh_category_reload.setOnRefreshListener(() -> {
            if (adapter != null) adapter.setSwipeEnabled();
            loadSounds(false);
        });
        // The cache is checked per category, so each category fetches once until its entries are
        // cleared.
        if (MyApplication.getSoundItemsByCategory(category.getCategoryId()).isEmpty()) {
            loadSounds(true);
        } else {
            setupRecyclerView();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Removes the registrations made in onAttach so the singletons stop calling update.
        super.onDetach();
        CategoryObservable.getInstance().deleteObserver(this);
        PlayingIdNotifier.getInstance().deleteObserver(this);
        DataChangeNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies this category's cached items to an existing adapter.
        if (adapter != null) adapter.updateExistingAdapter(MyApplication.getSoundItemsByCategory(category.getCategoryId()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key onCreateView reads first.
        outState.putParcelable("category", category);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Events with a null observable or null argument are ignored. Category events also need a
        // String argument, otherwise they return early.
        if (o != null && arg != null) {
            if (o instanceof CategoryObservable) {
                if (!(arg instanceof String)) return;
                String id = (String) arg;
                // When a different category id arrives and this adapter has played a sound, all
                // players stop and the grid redraws.
                if (adapter != null && adapter.getAnySoundPlayed() && !id.equals(category.getCategoryId())) {
                    adapter.stopAllExoPlayer();
                    adapter.notifyDataSetChanged();
                }
            } else if (o instanceof DataChangeNotifier) {
                if (adapter == null) return;
                adapter.notifyDataSetChanged();
            } else if (o instanceof PlayingIdNotifier) {
                // The PlayingIdNotifier argument is cast to a String item id for the adapter.
                String item_id = (String) arg;
                if (adapter != null) adapter.updateSoundItem(item_id);
            }
        }
    }

    /**
     * Searches this category's cached items in order for the first one with a matching wallpaper
     * id, sets its volume and passes it to the adapter with its index. With a match at index 2,
     * only item 2 changes and the loop stops; with no match, nothing changes.
     */
    public void updateMelodiesItemList(String wallpaperId, int volume) {
        ArrayList<SoundsItem> soundsItems = MyApplication.getSoundItemsByCategory(category.getCategoryId());
        for (int i = 0; i < soundsItems.size(); i++) {
            if (soundsItems.get(i).getWallpaperId().equals(wallpaperId)) {
                soundsItems.get(i).setSoundVolume(volume);
                adapter.updateSoundItem(soundsItems.get(i), i);
                break;
            }
        }
    }
}
