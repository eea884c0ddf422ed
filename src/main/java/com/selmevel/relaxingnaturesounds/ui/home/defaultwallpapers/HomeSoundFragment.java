/*
 * Shows one category's default wallpaper sounds in a two-column grid and keeps each item's playing
 * flag and volume in step with playback. onCreateView reads the category from saved state or
 * arguments and subscribes to two observer singletons. onActivityCreated then loads the list from
 * DataRepository, builds the adapter and registers a local broadcast receiver. In this class,
 * playback changes reach the list through observer updates, the result of request 1, the media
 * service's player state on resume, and the "localbroadcast" intent, which clears every item. Each
 * path changes the shared sounds list in place and then asks the adapter to redraw the affected
 * rows by position.
 */
package com.selmevel.relaxingnaturesounds.ui.home.defaultwallpapers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.DataRepository;
import app.observer.CategoryObservable;
import app.observer.PlayingIdNotifier;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.BaseFragment;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.service.MediaPlayerService;
import com.selmevel.relaxingnaturesounds.ui.home.defaultwallpapers.adapter.HomeRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Observable;

public class HomeSoundFragment extends BaseFragment {

    View rootView;
    RecyclerView recyclerView_home_sounds;
    DataRepository dataRepository;
    HomeRecyclerViewAdapter adapter;

    /**
     * Set in onActivityCreated. The update methods and the receiver index into it and assume it is
     * already set.
     */
    private ArrayList<SoundsItem> sounds;
    LocalBroadcastManager localBroadcastManager;
    LocalBroadcastReceiver localReceiver;
    /**
     * The category this page shows. It is compared with ids from CategoryObservable, passed to the
     * adapter, and saved in onSaveInstanceState so a recreated fragment gets it back.
     */
    Category category;

    //----------------------------------------------------------------------------------------------

    /*
     *
     * |============================================================================================
     * |                             Override Method
     * |============================================================================================
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView_home_sounds = rootView.findViewById(R.id.recyclerView_home_sounds);
        ButterKnife.bind(this, rootView);
        // The observers are added before the adapter exists, since the adapter is built in
        // onActivityCreated. That is why update checks adapter for null.
        CategoryObservable.getInstance().addObserver(this);
        PlayingIdNotifier.getInstance().addObserver(this);

        // After recreation the saved category is used. On first creation the arguments must carry
        // a "category" parcelable.
        if (savedInstanceState != null) {
            category = savedInstanceState.getParcelable("category");
        } else {
            category = getArguments().getParcelable("category");
        }


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing here stops the singletons from calling update on a fragment whose view is
        // gone and from keeping a reference to it.
        CategoryObservable.getInstance().deleteObserver(this);
        PlayingIdNotifier.getInstance().deleteObserver(this);
        // Any exception from unregistering is printed and swallowed, so super.onDestroyView still
        // runs.
        try {
            localBroadcastManager.unregisterReceiver(localReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void update(Observable o, Object arg) {

        // CategoryObservable sends a category id. A null id is ignored, and an id equal to this
        // page's own category leaves the list unchanged.
        if(o instanceof CategoryObservable){
            String categoryId = (String) arg;
            if(categoryId == null){

            } else if ( !categoryId.equals(category.getCategoryId())){
                if(adapter != null){
                    // another category started playing: stop the first playing item of this one
                    for(SoundsItem soundsItem : sounds){
                        if(soundsItem.isPlaying()){
                            soundsItem.setPlaying(false);
                                adapter.updateSoundItem(soundsItem,sounds.indexOf(soundsItem));


                            break;
                        }
                    }
                }
            }
        } else if (o instanceof PlayingIdNotifier){
            // PlayingIdNotifier sends a sound id, which goes straight to the adapter's id-based
            // update; no item in sounds is changed here.
            String id = (String) arg;
            if(adapter != null){
                adapter.updateSoundItem(id);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the view and the category are ready; the objects that
        // need a context are created here.
        dataRepository = DataRepository.getInstance(requireContext());
        localBroadcastManager = LocalBroadcastManager.getInstance(requireContext());
        localReceiver = new LocalBroadcastReceiver();
        // The receiver is registered with the app-local broadcast manager for the "localbroadcast"
        // action only, and it is unregistered in onDestroyView.
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("localbroadcast"));
        GridLayoutManager layoutManager=new GridLayoutManager(requireContext(),2);
        recyclerView_home_sounds.setLayoutManager(layoutManager);
        // This list instance is passed to the adapter below, and the update methods later change
        // its items in place before notifying the adapter by position.
        sounds = dataRepository.getDefaultWallpapers();
        adapter = new HomeRecyclerViewAdapter(this, requireActivity(),sounds, category);
        recyclerView_home_sounds.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            // Request 1 returns the sound as JSON under "soundObject". The volume comes from
            // MediaPlayerService.melodiesPlayer, not from the result.
            if(requestCode == 1){

                // Of the returned item, only its name and playing flag are used.
                SoundsItem soundsItem = new Gson().fromJson(data.getStringExtra("soundObject"),SoundsItem.class);
               updateMelodiesItemList(soundsItem.getName(),soundsItem.isPlaying(),MediaPlayerService.melodiesPlayer.getVolume());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs with the service when the screen comes back. It is skipped when there is no
        // player or when the service's last action was the stop action.
        if(MediaPlayerService.melodiesPlayer!=null) {
            if (!"com.selmevel.beachsounds.action.stop".equals(MediaPlayerService.lastAction)) {
                updateMelodiesItemList(MediaPlayerService.melodiesPlayer.getSoundName(), MediaPlayerService.melodiesPlayer.isPlaying(), MediaPlayerService.melodiesPlayer.getVolume());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same "category" key that onCreateView reads back from
        // savedInstanceState.
        outState.putParcelable("category", category);
        super.onSaveInstanceState(outState);
    }

    //----------------------------------------------------------------------------------------------

    /*
     *
     * |============================================================================================
     * |                             Item List Updates
     * |============================================================================================
     */

    public void updateMelodiesItemList(String soundName, boolean isPlaying, int volume) {

        // Every item is visited. An item whose name equals soundName takes the given playing flag
        // and volume, every other item is set not playing, and each row is refreshed. Example:
        // items Rain and Waves with soundName "Waves", true and 70 leave Rain stopped and Waves
        // playing at volume 70. A name that matches nothing stops every item.
        for (int i = 0; i < sounds.size(); i++) {
            if(sounds.get(i).getName().equals(soundName))
            {
                sounds.get(i).setPlaying(isPlaying);
                sounds.get(i).setSoundVolume(volume);
            }
            else
            {
                sounds.get(i).setPlaying(false);
            }
            adapter.updateSoundItem(sounds.get(i),i);
        }

    }

    //----------------------------------------------------------------------------------------------

    /*
     *
     * |============================================================================================
     * |                             Broadcast Receiver
     * |============================================================================================
     */




    class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any broadcast with this action stops every item in the list and refreshes each row
            // by its position.
            if (intent.getAction().equals("localbroadcast")) {
                for (int i = 0; i < sounds.size(); i++) {
                    sounds.get(i).setPlaying(false);
                    adapter.updateSoundItem(sounds.get(i), i);
                }
            }
        }
    }

}
