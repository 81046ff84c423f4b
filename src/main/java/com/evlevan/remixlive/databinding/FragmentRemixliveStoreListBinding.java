/*
 * Binds the fragment_remixlive_store_list layout, whose root is a FrameLayout, to an empty-state
 * TextView, a FrameLayout container and a ContextMenuReyclerView list. inflate produces the root
 * and passes it to bind. bind looks up the three ids in order and either builds the binding or
 * throws a NullPointerException naming the first id it could not find.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.common.widgets.ContextMenuReyclerView;
import com.evlevan.remixlive.R;

public final class FragmentRemixliveStoreListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView empty;

    @NonNull
    public final FrameLayout recyclerContainer;

    @NonNull
    public final ContextMenuReyclerView recyclerView;

    private FragmentRemixliveStoreListBinding(@NonNull FrameLayout rootView,
            @NonNull TextView empty, @NonNull FrameLayout recyclerContainer,
            @NonNull ContextMenuReyclerView recyclerView) {
        this.rootView = rootView;
        this.empty = empty;
        this.recyclerContainer = recyclerContainer;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRemixliveStoreListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRemixliveStoreListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that the returned view is the layout's root; parent only
        // supplies its LayoutParams.
        View root = inflater.inflate(R.layout.fragment_remixlive_store_list, parent, false);
        if (attachToParent) {
            // A null parent here with attachToParent true fails at addView.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRemixliveStoreListBinding bind(@NonNull View rootView) {
        // Stops at the first missing view; id then names it in the error.
        int id;
        missingId: {
            // Platform id android.R.id.empty, so a missing view is reported under the android
            // package rather than the app's.
            id = android.R.id.empty;
            TextView empty = ViewBindings.findChildViewById(rootView, id);
            if (empty == null) {
                break missingId;
            }

            id = R.id.recycler_container;
            FrameLayout recyclerContainer = ViewBindings.findChildViewById(rootView, id);
            if (recyclerContainer == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            // The layout must hold a ContextMenuReyclerView (or a subclass) at recycler_view; a
            // plain RecyclerView would fail this assignment with ClassCastException.
            ContextMenuReyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The FrameLayout cast on the root comes last, so missing ids are reported before any
            // problem with the root's type.
            return new FragmentRemixliveStoreListBinding((FrameLayout) rootView, empty,
                    recyclerContainer, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
