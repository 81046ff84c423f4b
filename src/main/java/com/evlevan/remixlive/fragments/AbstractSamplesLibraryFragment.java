package com.evlevan.remixlive.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.evlevan.remixlive.adapters.LibraryRowsAdapter;

/**
 * A page of the samples library: a list from the provider that customizes the library's toolbar
 * and moves to the next page through the host's navigation delegate. "favorite_only" in its
 * arguments keeps only the favourite samples.
 */
public abstract class AbstractSamplesLibraryFragment extends AbstractCollectionFragment<Cursor>
        implements SamplesLibraryToolbarCustomizerInterface, CollectionDelegatedNavigation {

    protected boolean filterFavorite = false;
    @Nullable
    private CollectionNavigationDelegate navigationDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            filterFavorite = arguments.getBoolean("favorite_only", false);
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public CollectionNavigationDelegate getNavigationDelegate() {
        return navigationDelegate;
    }

    @Override
    public void setNavigationDelegate(@Nullable CollectionNavigationDelegate delegate) {
        navigationDelegate = delegate;
    }

    /** The id of the view this page is in, or null when it is in none. */
    @Nullable
    protected Integer getContainerViewId() {
        return getId() != 0 ? getId() : null;
    }

    @Override
    public void onCustomizeToolbar(Toolbar toolbar) {
        customizeToolbar(toolbar);
    }

    /** Shows the rows in this page's LibraryRowsAdapter, made on the first load. */
    protected void showRows(@Nullable Cursor rows, String titleColumn, @Nullable String countColumn, int iconRes) {
        if (mAdapter instanceof LibraryRowsAdapter) {
            ((LibraryRowsAdapter) mAdapter).changeCursor(rows);
        } else {
            setRecyclerAdapter(new LibraryRowsAdapter(getContext(), rows, titleColumn, countColumn, iconRes));
        }
    }

    /** The sort entry of that column was picked in the toolbar's sort menu. */
    public abstract void onSortItemClick(String sortColumnName);
}
