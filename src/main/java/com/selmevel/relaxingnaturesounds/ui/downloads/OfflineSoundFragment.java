/*
 * Shows one category's sounds in a two-column grid, reading rows through a cursor loader on the
 * wallpaper URI with a selection and arguments passed in by the parent. onCreateView binds the
 * views and restores the category and query. onActivityCreated builds the adapter and starts the
 * loader, whose cursor is handed to the adapter on each load and replaced with null on reset. The
 * fragment registers with two observables from onAttach to onDetach: category ids trigger a full
 * redraw and playing paths go to the adapter's item update. The loader is torn down with the view
 * and started again on resume.
 */
package com.selmevel.relaxingnaturesounds.ui.downloads;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.SpinKitView;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.BaseFragment;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.ui.downloads.adapter.OfflineRecyclerViewAdapter;

import app.util.ContentValuesHelper;
import app.util.AppConstants;
import app.observer.CategoryObservable;
import app.observer.PlayingIdNotifier;

import java.util.Observable;

public class OfflineSoundFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Query state for this page, written under the keys "category", "selection" and
     * "selectionArgs" by the parent and by onSaveInstanceState, and read back in onCreateView.
     */
    Category category;
    String selection;
    String[] selectionArgs;
    SpinKitView spinKitView_category_loading;
    SwipeRefreshLayout swipeRefresh_category_reload;
    View rootView;
    RecyclerView recyclerView_category_sounds;
    OfflineRecyclerViewAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category, container, false);


        ButterKnife.bind(this, rootView);
        bindViews();

        // Pull-to-refresh and the spinner from the shared layout are switched off; rows arrive
        // through the loader instead.
        swipeRefresh_category_reload.setEnabled(false);
        spinKitView_category_loading.setVisibility(View.GONE);

        // A saved bundle takes priority so the query survives recreation; otherwise the arguments
        // must carry all three keys, because getArguments() is used without a null check.
        if (savedInstanceState != null) {
            category = savedInstanceState.getParcelable("category");
            selection = savedInstanceState.getString("selection");
            selectionArgs = savedInstanceState.getStringArray("selectionArgs");
        } else {
            category = getArguments().getParcelable("category");
            selection = getArguments().getString("selection");
            selectionArgs = getArguments().getStringArray("selectionArgs");
        }


        return rootView;
    }


    private void bindViews() {
        recyclerView_category_sounds = (RecyclerView) rootView.findViewById(R.id.recyclerView_category_sounds);
        spinKitView_category_loading = (SpinKitView) rootView.findViewById(R.id.spinKitView_category_loading);
        swipeRefresh_category_reload = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh_category_reload);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView_category_sounds.setHasFixedSize(true);
        // Two columns per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        recyclerView_category_sounds.setLayoutManager(layoutManager);

        // The adapter starts with no cursor and receives one in onLoadFinished.
        adapter = new OfflineRecyclerViewAdapter(requireContext(), null, requireActivity(), category);
        recyclerView_category_sounds.setAdapter(adapter);

        // initLoader reuses a live loader with this id rather than starting a new one. The same id is
        // destroyed in onDestroyView and initialised again in onResume.
        LoaderManager.getInstance(this).initLoader(AppConstants.KEY_LOADER_OFFLINE_SOUND, null, this);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        CategoryObservable.getInstance().addObserver(this);
        PlayingIdNotifier.getInstance().addObserver(this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Rows come back ordered by the position column, lowest first. The selection and its
        // arguments are the fields read in onCreateView, so that method must have run before the
        // loader is created.
        String sortOrder = WallpaperColumns.positionColumn + " ASC";
        Uri uri = DatabaseUris.wallpaperUri;

        return new CursorLoader(getContext(), uri, ContentValuesHelper.wallpapersSelectionArray, selection, selectionArgs, sortOrder);

    }

    @Override
    public void onDestroyView() {
        // Destroying the loader before the view goes lets LoaderManager call onLoaderReset, which
        // gives the adapter a null cursor.
        LoaderManager.getInstance(this).destroyLoader(AppConstants.KEY_LOADER_OFFLINE_SOUND);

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
        // Guard for a callback that arrives while no adapter has been built yet.
        if (adapter != null) {
            adapter.swapSoundItemCursor(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapSoundItemCursor(null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        LoaderManager.getInstance(this).initLoader(AppConstants.KEY_LOADER_OFFLINE_SOUND, null, this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreateView, or a restored fragment loses its
        // query.
        outState.putParcelable("category", category);
        outState.putString("selection", selection);
        outState.putStringArray("selectionArgs", selectionArgs);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Notifications without a source or a payload are ignored.
        if (o == null || arg == null) {
            return;
        }

        if (o instanceof CategoryObservable) {

            if (arg instanceof String) {
                String categoryId = (String) arg;
                // Only an announcement of a different category redraws the list: with this page on
                // category "3", an argument of "5" calls notifyDataSetChanged, while "3" does
                // nothing. The check also requires this category to have an id.
                if (categoryId != null && category.getCategoryId() != null && !categoryId.equals(category.getCategoryId())) {

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (o instanceof PlayingIdNotifier) {
            // The payload is cast to String without a check, so this observable must always
            // publish a path string.
            String soundPath = (String) arg;

            if (adapter != null) {
                adapter.updateSoundItem(soundPath);

            }
        }
    }
}
