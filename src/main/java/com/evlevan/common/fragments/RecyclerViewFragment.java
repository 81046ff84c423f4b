/*
 * Finds a list view and an empty-state view in the fragment's layout. An adapter can be supplied
 * before or after the view exists: whichever of onViewCreated and setRecyclerAdapter runs second
 * attaches it to the list. manageEmptyView switches between the list and the empty view.
 */
package com.evlevan.common.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.adapters.RecyclerViewAdapter;
import com.evlevan.common.R;

/**
 * A fragment showing a list in the view R.id.recycler_view of its layout, and the view
 * android.R.id.empty instead while the list is empty. Item clicks come to onRecyclerItemClick.
 */
public abstract class RecyclerViewFragment extends Fragment {

    protected RecyclerView mRecyclerView;
    protected View mEmptyView;
    @Nullable
    protected RecyclerViewAdapter<?> mAdapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mEmptyView = view.findViewById(android.R.id.empty);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // An adapter set before the view existed is attached here, because setRecyclerAdapter
        // could not attach it while mRecyclerView was still null.
        if (mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    public void setRecyclerAdapter(RecyclerViewAdapter<?> adapter) {
        mAdapter = adapter;
        // The listener is a method reference to this fragment, so a subclass receives clicks by
        // overriding onRecyclerItemClick; the default body does nothing.
        adapter.setOnItemClickListener(this::onRecyclerItemClick);
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    public void manageEmptyView(boolean empty) {
        // Both views are null until onViewCreated has run, so an earlier call changes nothing.
        // Otherwise exactly one view shows: true shows the empty view and hides the list, false
        // the reverse.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    protected void onRecyclerItemClick(@NonNull RecyclerView.ViewHolder holder, int adapterPosition, View view) {
    }
}
