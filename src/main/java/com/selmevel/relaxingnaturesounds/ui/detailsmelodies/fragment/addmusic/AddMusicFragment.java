/*
 * Bottom panel that lists music items and can be dismissed by its down-arrow button or by a
 * downward fling. Both paths call AddMusicActionListener.addMusicDownButtonClicked, and both skip
 * the call when no listener is set. Flings are detected only while the list is scrolled to its
 * top: a scroll callback swaps the recycler's touch listener between one that feeds the
 * GestureDetector and one that passes events through. The host pushes data in through
 * updateAdapterData and updateMusicItem, and AddMusicRecyclerViewAdapter keeps the same list
 * object as musicItems.
 */
package com.selmevel.relaxingnaturesounds.ui.detailsmelodies.fragment.addmusic;

import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.BaseFragment;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.fragment.addmusic.adapter.AddMusicRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Observable;

public class AddMusicFragment extends BaseFragment implements GestureDetector.OnGestureListener {

    GestureDetector gestureDetector;

    RecyclerView recyclerView_addMusic_music;
    ImageView imageView_addMusic_moveDown;

    AddMusicRecyclerViewAdapter adapter;
    LinearLayoutManager layoutManager;
    AddMusicActionListener listener;

    /**
     * Passed by reference to the adapter, so removals made there also change this list.
     */
    ArrayList<SoundsItem> musicItems = new ArrayList<>();

    /**
     * The listener may be null, because both places that call it check for that first; a null list
     * is replaced with an empty one inside the adapter.
     */
    public AddMusicFragment(AddMusicActionListener listener, ArrayList<SoundsItem> musicItems) {
        this.listener = listener;
        this.musicItems = musicItems;
    }

    /**
     * Used by the fragment manager when it recreates the panel. The recreated panel has no listener
     * and an empty list.
     */
    public AddMusicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View parentLayout = inflater.inflate(R.layout.fragment_add_music, container, false);
        ButterKnife.bind(this, parentLayout);

        bindViews(parentLayout);
        setupRecyclerView();
        setupListeners();

        // Created after setupListeners; the touch listeners read this field only when events
        // arrive, and the API 23 and later branch also tolerates it being null.
        gestureDetector = new GestureDetector(this);

        return parentLayout;
    }

    private void bindViews(View parentLayout) {
        imageView_addMusic_moveDown = parentLayout.findViewById(R.id.imageView_addMusic_moveDown);
        recyclerView_addMusic_music = parentLayout.findViewById(R.id.recyclerView_addMusic_music);
    }

    private void setupListeners() {

        // handling leave swipe touch in fragment and in recyclerview
        // based on scroll at top/not top
        imageView_addMusic_moveDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.addMusicDownButtonClicked();
            }
        });

        // Each scroll callback replaces the touch listener according to whether item 0 is fully
        // visible. At the top, touches go to the gesture detector so a downward fling can close
        // the panel; elsewhere the listener returns false and the recycler handles touches itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            recyclerView_addMusic_music.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {

                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        recyclerView_addMusic_music.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (gestureDetector != null)
                                    return gestureDetector.onTouchEvent(motionEvent);
                                return false;
                            }
                        });
                    } else {
                        recyclerView_addMusic_music.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                return false;
                            }
                        });
                    }
                }
            });
        else
            recyclerView_addMusic_music.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        recyclerView_addMusic_music.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                return gestureDetector.onTouchEvent(motionEvent);
                            }
                        });
                    } else {
                        recyclerView_addMusic_music.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                return false;
                            }
                        });
                    }
                }
            });
    }

    private void setupRecyclerView() {

        // Must run after bindViews, which finds the recycler; the scroll callbacks read
        // layoutManager later.
        adapter = new AddMusicRecyclerViewAdapter(requireContext(), musicItems);
        layoutManager = new LinearLayoutManager(requireContext());
        recyclerView_addMusic_music.setLayoutManager(layoutManager);
        recyclerView_addMusic_music.setAdapter(adapter);
    }

    /**
     * Ignored until onCreateView has built the adapter, so a list passed that early is not kept
     * either.
     */
    public void updateAdapterData(ArrayList<SoundsItem> musicItems) {

        if (adapter != null) {
            this.musicItems = musicItems;
            adapter.updateData(musicItems);
        }
    }

    /**
     * Assumes the view has been created and that position lies inside the list; ArrayList.set
     * throws on an out-of-range index.
     */
    public void updateMusicItem(SoundsItem item, int position) {
        musicItems.set(position, item);
        adapter.updateMusicItem(item, position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //*********************************************
    //***************Gesture Interface*************
    //*********************************************
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning true reports the down event as handled, so the touch listener consumes it and
        // the rest of the gesture keeps reaching the detector, where onFling can fire.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        try {
            // posX and negX order the two x values so that posX minus negX is the horizontal
            // distance. For example, a start at x 100 and an end at 120 gives 20, which is under
            // 30, so the fling closes the panel if its end y is greater than its start y, that is,
            // a downward move on screen.
            float f1 = motionEvent.getX(), f2 = motionEvent1.getX(), posX, negX;

            if (f1 - f2 > 0) {
                posX = f1;
                negX = f2;
            } else {
                posX = f2;
                negX = f1;
            }

            if (motionEvent.getY() < motionEvent1.getY() && (posX - negX < 30)) {
                if (listener != null) {
                    listener.addMusicDownButtonClicked();
                }
            }

        } catch (NullPointerException e) {
            // A NullPointerException from either event is only logged, and the fling is still
            // reported as handled.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    //*****************************************
    //***************LISTENERS*****************
    //****************************************
    public interface AddMusicActionListener {
        /**
         * Called for both the down-arrow click and a qualifying downward fling.
         */
        void addMusicDownButtonClicked();
    }
}
