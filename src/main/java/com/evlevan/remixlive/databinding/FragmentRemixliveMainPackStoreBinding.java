/*
 * Binds the fragment_remixlive_main_pack_store layout, whose root is a FrameLayout, to three typed
 * fields: an empty-state TextView, a RecyclerView and a SwipeRefreshLayout. The inflate overloads
 * inflate the layout and pass its root to bind. bind finds each view by id and returns a binding
 * only if all three are present; otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;

public final class FragmentRemixliveMainPackStoreBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView empty;

    @NonNull
    public final RecyclerView filterPacksRv;

    @NonNull
    public final SwipeRefreshLayout swipeStoreRefresh;

    private FragmentRemixliveMainPackStoreBinding(@NonNull FrameLayout rootView,
            @NonNull TextView empty, @NonNull RecyclerView filterPacksRv,
            @NonNull SwipeRefreshLayout swipeStoreRefresh) {
        this.rootView = rootView;
        this.empty = empty;
        this.filterPacksRv = filterPacksRv;
        this.swipeStoreRefresh = swipeStoreRefresh;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRemixliveMainPackStoreBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRemixliveMainPackStoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the inflater returns the layout's root rather than parent;
        // attaching is done by hand below.
        View root = inflater.inflate(R.layout.fragment_remixlive_main_pack_store, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRemixliveMainPackStoreBinding bind(@NonNull View rootView) {
        // Stops at the first missing view; id then names it in the error.
        int id;
        missingId: {
            // Uses the platform id android.R.id.empty rather than an app id, so if this view is
            // missing the error names it as android:id/empty.
            id = android.R.id.empty;
            TextView empty = ViewBindings.findChildViewById(rootView, id);
            if (empty == null) {
                break missingId;
            }

            id = R.id.filter_packs_rv;
            RecyclerView filterPacksRv = ViewBindings.findChildViewById(rootView, id);
            if (filterPacksRv == null) {
                break missingId;
            }

            id = R.id.swipe_store_refresh;
            SwipeRefreshLayout swipeStoreRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeStoreRefresh == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only after all three lookups succeed, so a root of
            // another type throws ClassCastException here instead of the missing-view error.
            return new FragmentRemixliveMainPackStoreBinding((FrameLayout) rootView, empty,
                    filterPacksRv, swipeStoreRefresh);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
