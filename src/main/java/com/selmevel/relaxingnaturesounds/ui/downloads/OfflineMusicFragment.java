/*
 * Lists the downloaded items of one category in a RecyclerView, loading rows from the wallpaper
 * provider with the selection and arguments that its parent page passed in. onCreateView reads the
 * category and the selection, from saved state or from the arguments, before onActivityCreated
 * builds the adapter and starts the loader. Because of that order, both the adapter and
 * onCreateLoader see the values they need. From attach to detach the fragment observes
 * CategoryObservable and PlayingIdNotifier. A category id different from this page's category
 * refreshes the whole list, and a playing id update refreshes the matching item.
 */
package com.selmevel.relaxingnaturesounds.ui.downloads;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.SpinKitView;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.BaseFragment;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.ui.downloads.adapter.OfflineRecyclerViewAdapter;

import app.util.ContentValuesHelper;
import app.util.AppConstants;
import app.observer.CategoryObservable;
import app.observer.PlayingIdNotifier;

import java.util.Observable;

public class OfflineMusicFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    RecyclerView recyclerView_category_sounds;
    SpinKitView spinKitView_category_loading;
    SwipeRefreshLayout swipeRefresh_category_reload;

    View rootView;
    OfflineRecyclerViewAdapter adapter;
    /**
     * These three fields are filled in onCreateView and written out again in onSaveInstanceState,
     * under the same keys.
     */
    Category category;
    String selection;
    String[] selectionArgs;


    private void findViews(){
        recyclerView_category_sounds=rootView.findViewById(R.id.recyclerView_category_sounds);
        spinKitView_category_loading=rootView.findViewById(R.id.spinKitView_category_loading);
        swipeRefresh_category_reload=rootView.findViewById(R.id.swipeRefresh_category_reload);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView_category_sounds.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView_category_sounds.setLayoutManager(layoutManager);
        // The adapter starts with no cursor and is filled when its loader finishes.
        adapter = new OfflineRecyclerViewAdapter(requireContext(), null, requireActivity(), category);
        recyclerView_category_sounds.setAdapter(adapter);
        // The loader id is the same one that onDestroyView destroys. The loader is created again
        // here each time the view is rebuilt.
        LoaderManager.getInstance(this).initLoader(AppConstants.KEY_LOADER_OFFLINE_MUSIC, null, this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Observation starts before any view or adapter exists. This is why each update checks the
        // adapter for null before using it.
        CategoryObservable.getInstance().addObserver(this);
        PlayingIdNotifier.getInstance().addObserver(this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // selection and selectionArgs come from the page arguments, for example a category-id
        // filter with this page's id. Rows are ordered by their position column.
        return new CursorLoader(getContext(), DatabaseUris.wallpaperUri,
                ContentValuesHelper.wallpapersSelectionArray, selection, selectionArgs, WallpaperColumns.positionColumn + " ASC");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_category,container,false);
        ButterKnife.bind(this, rootView);
        findViews();
        swipeRefresh_category_reload.setEnabled(false);
        spinKitView_category_loading.setVisibility(View.GONE);
        // Saved state wins over the arguments. When there is no saved state, the arguments must
        // contain these keys.
        if (savedInstanceState != null) {
            category = savedInstanceState.getParcelable("category");
            selection = savedInstanceState.getString("selection");
            selectionArgs = savedInstanceState.getStringArray("selectionArgs");
        } else {
            category = getArguments().getParcelable("category");
            selection = getArguments().getString("selection");
            selectionArgs = getArguments().getStringArray("selectionArgs");
        }
        return rootView;    }

    @Override
    public void onDestroyView() {
        // The loader goes away with the view so that no cursor is delivered to an adapter that no
        // longer has a view.
        LoaderManager.getInstance(this).destroyLoader(AppConstants.KEY_LOADER_OFFLINE_MUSIC);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CategoryObservable.getInstance().deleteObserver(this);
        PlayingIdNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (adapter != null) adapter.swapSoundItemCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Removes the adapter's cursor so it holds none once the loader has been reset.
        if (adapter != null) adapter.swapSoundItemCursor(null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable("category", category);
        outState.putString("selection", selection);
        outState.putStringArray("selectionArgs", selectionArgs);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void update(Observable o, Object arg) {
        // A CategoryObservable update with a String id redraws the whole list only when that id
        // differs from this page's own category id. For example, a page for category A that
        // receives B redraws, while receiving A does nothing.
        if (o != null) {
            if (arg != null) {
                if (o instanceof CategoryObservable) {
                    if (arg instanceof String) {
                        String categoryId = (String) arg;
                        if (categoryId != null) {
                            if (category.getCategoryId() != null) {
                                if (!categoryId.equals(category.getCategoryId())) {
                                    if (adapter != null) adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
                // A PlayingIdNotifier update passes the id to the adapter, which refreshes only
                // the matching item instead of the whole list.
                if (o instanceof PlayingIdNotifier) {
                    if (arg instanceof String) {
                        String id = (String) arg;
                        if (adapter != null) adapter.updateSoundItem(id);
                    }
                }
            }
        }
    }
}
