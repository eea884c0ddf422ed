/*
 * Shows the online music list in a vertical RecyclerView, filled from the Firestore "Musics"
 * collection and cached in the shared MyApplication.musicItemList. onCreateView restores the
 * category, registers a local broadcast receiver under the category name, and then either fetches
 * (only when the shared list is empty) or builds the list straight from the cache. loadSounds
 * clears the shared list, refills it from the query result and hands it to setupRecyclerView,
 * which creates the adapter once and updates it afterwards. Observer registrations made in
 * onAttach send category, playing-id and data-change events through update to the adapter, and
 * onDetach removes them.
 */
package com.selmevel.relaxingnaturesounds.ui.marketplace;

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
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.MyApplication;
import com.selmevel.relaxingnaturesounds.base.BaseFragment;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.ui.marketplace.adapter.MarketplaceSoundAdapter;

import java.util.Observable;

public class OnlineMusicFragment extends BaseFragment {
    /**
     * Registered in onCreateView for broadcasts whose action is the category name, and
     * unregistered in onDestroy.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().containsKey("downloadingItemCount")) {
                // Swipe-to-refresh is only allowed while nothing is downloading
                int downloadingItemCount = intent.getIntExtra("downloadingItemCount",-1);
                // Refresh is enabled only for a count of exactly 0, so a count of 2 or the -1
                // default (extra present but not an int) disables it.
                swipeRefresh_category_reload.setEnabled(downloadingItemCount == 0);
            }
        }
    };

    /**
     * Read from saved state or arguments in onCreateView, then used for the broadcast filter, the
     * "Updated" toast, the adapter and the id check in update.
     */
    private Category category;
    RecyclerView recyclerView_category_sounds;

    SpinKitView spinKitView_category_loading;

    SwipeRefreshLayout swipeRefresh_category_reload;

    /**
     * Null until the first setupRecyclerView that runs while the fragment is added, which is why
     * every other use checks for null first.
     */
    private MarketplaceSoundAdapter adapter;

    private void bindViews(View view) {
        recyclerView_category_sounds = view.findViewById(R.id.recyclerView_category_sounds);
        spinKitView_category_loading = view.findViewById(R.id.spinKitView_category_loading);
        swipeRefresh_category_reload = view.findViewById(R.id.swipeRefresh_category_reload);
    }

    /**
     * isFirstTime shows the loading spinner and suppresses the "Updated" toast; the swipe-refresh
     * listener passes false.
     */
    private void loadSounds(boolean isFirstTime) {
        if (isFirstTime) {
            spinKitView_category_loading.setVisibility(View.VISIBLE);
        }
        // The shared list is emptied before the query runs, so it stays empty if the fetch fails.
        MyApplication.musicItemList.clear();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings.Builder settings = new FirebaseFirestoreSettings.Builder();
        // Enables Firestore local persistence and applies the settings on every call, before the
        // query is issued.
        settings.setPersistenceEnabled(true);
        db.setFirestoreSettings(settings.build());
        // Documents come back sorted by their "position" field, and that order is kept in the
        // list.
        db.collection("Musics").orderBy("position", Query.Direction.ASCENDING)
                .get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Stops the swipe spinner only when this load was started by a pull-to-refresh.
                if (swipeRefresh_category_reload.isRefreshing()) swipeRefresh_category_reload.setRefreshing(false);
                for (QueryDocumentSnapshot soundDocument : task.getResult()) {
                    SoundsItem soundsItem = soundDocument.toObject(SoundsItem.class);
                    // Keeps the Firestore document id on the item as its wallpaper id.
                    soundsItem.setWallpaperId(soundDocument.getId());
                    // Picks the image URL for the screen density; ldpi, mdpi and hdpi all share
                    // the hdpi URL, so an mdpi device gets getWallpaperUrlhdpi and an xxhdpi
                    // device gets getWallpaperUrlxxhdpi.
                    switch (AppUtils.getDeviceDpi(getContext())) {
                        case ldpi:
                        case mdpi:
                        case hdpi:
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
                    // status becomes true only for a PROMOTION item when checkInappStatus returns
                    // true. Such promotions are skipped, as are items whose own getStatus is
                    // false. For example, a PROMOTION item with getStatus true is added as MusicAd
                    // when checkInappStatus is false and dropped when it is true.
                    boolean status = false;
                    if ("PROMOTION".equals(soundsItem.getType())) {
                        status = AppPrefs.getInstance(getContext()).checkInappStatus();
                        soundsItem.setCharacteristics(SoundsItem.SoundItemCharacteristics.MusicAd);
                    } else {
                        soundsItem.setCharacteristics(SoundsItem.SoundItemCharacteristics.OnlineMusic);
                    }
                    if (soundsItem.getStatus() && !status) {
                        MyApplication.musicItemList.add(soundsItem);
                    }
                }
                // Only a refresh shows the toast; a NullPointerException from building it, such as
                // a null category, is logged so the rest of the callback still runs.
                if (!isFirstTime) {
                    try {
                        Toast.makeText(getContext(), String.format("Updated %s", category.getName()), Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                        Log.e("OnlineMusicFragment", e.getLocalizedMessage());
                    }
                }
                // Returns early inside setupRecyclerView if the fragment was removed while the
                // query was running.
                setupRecyclerView();
            } else {
                // On failure the refresh spinner stops and a toast is shown, but no adapter is
                // created or updated.
                if (swipeRefresh_category_reload.isRefreshing()) swipeRefresh_category_reload.setRefreshing(false);
                // After detach there is no context, and nothing is shown.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Unable to fetch, please try again", Toast.LENGTH_SHORT).show();
            }
            // Runs after both outcomes and pairs with setSwipeEnabled in the refresh listener.
            if (adapter != null) {
                adapter.swipeEnd();
            }
        });
    }

    /**
     * Hides the spinner and installs a new LinearLayoutManager on each call. The adapter is
     * created only while the RecyclerView has none; after that it receives the shared list again.
     */
    private void setupRecyclerView() {
        if (!isAdded()) return;
        spinKitView_category_loading.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView_category_sounds.setLayoutManager(layoutManager);
        if (recyclerView_category_sounds.getAdapter() == null) {
            adapter = new MarketplaceSoundAdapter(this, requireActivity(), MyApplication.musicItemList, category);
            recyclerView_category_sounds.setAdapter(adapter);
        } else {
            adapter.updateExistingAdapter(MyApplication.musicItemList);
        }
    }

    /**
     * Adds this fragment to three singleton observables, so update can be called from then until
     * onDetach removes it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        CategoryObservable.getInstance().addObserver(this);
        PlayingIdNotifier.getInstance().addObserver(this);
        DataChangeNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        ButterKnife.bind(this, view);
        bindViews(view);
        // Saved state wins when it holds "category"; otherwise the arguments are used, so one of
        // the two must supply a category.
        Bundle arguments = (savedInstanceState != null && savedInstanceState.containsKey("category")) ? savedInstanceState
                : getArguments();
        category = arguments.getParcelable("category");
        //noinspection ConstantConditions
        if (view.getContext() != null) {
            // The filter action is the category name, so only broadcasts sent under that exact
            // name reach downloadReceiver.
            LocalBroadcastManager.getInstance(view.getContext())
                    .registerReceiver(downloadReceiver, new IntentFilter(category.getName()));
        } else {
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(downloadReceiver, new IntentFilter(category.getName()));
        }
        swipeRefresh_category_reload.setColorSchemeResources(R.color.blue, R.color.green, R.color.orange, R.color.red);
        // A pull marks the adapter's swipe state and reloads without the spinner; swipeEnd is
        // called when the query completes.
        swipeRefresh_category_reload.setOnRefreshListener(() -> {
            if (adapter != null) adapter.setSwipeEnabled();
            loadSounds(false);
        });
        // A non-empty shared list is reused, so a second instance shows cached items without
        // querying Firestore.
        if (MyApplication.musicItemList.isEmpty()) {
            loadSounds(true);
        } else {
            setupRecyclerView();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        CategoryObservable.getInstance().deleteObserver(this);
        PlayingIdNotifier.getInstance().deleteObserver(this);
        DataChangeNotifier.getInstance().deleteObserver(this);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the current contents of the shared list to an existing adapter.
        if (adapter != null) adapter.updateExistingAdapter(MyApplication.musicItemList);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the key that onCreateView checks first.
        outState.putParcelable("category", category);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof CategoryObservable) {
            // The CategoryObservable argument is cast to a String category id. A different id
            // stops all players and redraws, but only when this fragment has a category and its
            // adapter has played a sound.
            String id = (String) arg;
            if (category != null) {
                if (!id.equals(category.getCategoryId())) {
                    if (adapter != null && adapter.getAnySoundPlayed()) {
                        adapter.stopAllExoPlayer();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (o instanceof DataChangeNotifier) {
            if (adapter != null) adapter.notifyDataSetChanged();
        } else if (o instanceof PlayingIdNotifier) {
            String item_id = (String) arg;
            // The PlayingIdNotifier argument is passed to the adapter as an item id string.
            if (adapter != null) adapter.updateSoundItem(item_id);
        }
    }
}
