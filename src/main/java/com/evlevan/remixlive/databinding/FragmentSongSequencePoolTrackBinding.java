/*
 * Wraps a layout whose root is itself the RecyclerView, so rootView and poolTrackRv are the same
 * object and no child lookup is needed.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.evlevan.remixlive.R;

/** View binding of a pool column's page (layout fragment_song_sequence_pool_track). */
public final class FragmentSongSequencePoolTrackBinding implements ViewBinding {
    @NonNull private final RecyclerView rootView;
    @NonNull public final RecyclerView poolTrackRv;

    private FragmentSongSequencePoolTrackBinding(@NonNull RecyclerView rootView) {
        this.rootView = rootView;
        this.poolTrackRv = rootView;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSongSequencePoolTrackBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root's layout_ attributes in the XML are not turned into layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSongSequencePoolTrackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and adds the view afterwards, so bind receives the RecyclerView rather
        // than the parent. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_song_sequence_pool_track, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static FragmentSongSequencePoolTrackBinding bind(@NonNull View rootView) {
        // A root of any other type throws a ClassCastException.
        return new FragmentSongSequencePoolTrackBinding((RecyclerView) rootView);
    }
}
