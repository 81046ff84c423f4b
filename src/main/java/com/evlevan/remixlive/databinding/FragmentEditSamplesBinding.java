/*
 * Gives typed, final references to the views of the editable samples list: its sortable column
 * headers, separators, select-all label, delete action, empty text and RecyclerView. It also
 * declares five bindable variables: whether all samples are selected, how many are selected, the
 * owning fragment, a horizontal scroll offset and a media type. Callers get an instance through
 * inflate, which lets DataBindingUtil inflate the layout and build the concrete subclass. They
 * then push state through the abstract setters.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.fragments.EditSamplesFragment;
import com.evlevan.remixlive.widget.SortingImageView;
import com.evlevan.remixlive.widget.SortingTextView;

/**
 * Binding of the samples list with sortable column headers (layout fragment_edit_samples): the
 * headers, the list, its empty text and the action bar shown while samples are selected.
 */
public abstract class FragmentEditSamplesBinding extends ViewDataBinding {
    /**
     * A ConstraintLayout Group, so a visibility change applied to it reaches every view it
     * references; recyclerContainer below works the same way.
     */
    @NonNull public final Group actionBarGroup;
    @NonNull public final TextView deleteBtn;
    @NonNull public final TextView emptyTextView;
    @NonNull public final View frameActionBar;
    @NonNull public final SortingImageView headerFavorite;
    @NonNull public final SortingTextView headerNameLabel;
    @NonNull public final View headerRecyclerViewFrame;
    @NonNull public final SortingImageView headerSampleBpm;
    @NonNull public final SortingTextView headerSampleDate;
    @NonNull public final SortingImageView headerSampleInstrument;
    @NonNull public final SortingImageView headerSampleKey;
    @NonNull public final SortingImageView headerSampleLocationType;
    @NonNull public final SortingImageView headerSampleType;
    @NonNull public final ConstraintLayout headerScrollContainer;
    @NonNull public final TextView headerSelectAllLabel;
    @NonNull public final View headerSeparator1;
    @NonNull public final View headerSeparator2;
    @NonNull public final View headerSeparator3;
    @NonNull public final View headerSeparator4;
    @NonNull public final View headerSeparator5;
    @NonNull public final View headerSeparator6;
    @NonNull public final View headerSeparator8;
    @NonNull public final View headerSeparator9;
    @NonNull public final ImageView headerUserCollection;
    @NonNull public final Group recyclerContainer;
    @NonNull public final RecyclerView recyclerView;

    /**
     * Backing values for the five bindable variables, readable and writable by subclasses; of
     * these, only mFragment has a public getter in this class.
     */
    protected boolean mAllSelected;
    protected int mNumSamplesSelected;
    /**
     * Null until a fragment is set, and getFragment hands back exactly this field.
     */
    @Nullable protected EditSamplesFragment mFragment;
    protected int mScrollX;
    protected int mMediaType;

    /**
     * localFieldCount is the number of observable fields the ViewDataBinding base tracks for
     * change notifications. The view arguments are stored as given and never reassigned.
     */
    protected FragmentEditSamplesBinding(Object bindingComponent, View root, int localFieldCount,
            Group actionBarGroup, TextView deleteBtn, TextView emptyTextView, View frameActionBar,
            SortingImageView headerFavorite, SortingTextView headerNameLabel, View headerRecyclerViewFrame,
            SortingImageView headerSampleBpm, SortingTextView headerSampleDate,
            SortingImageView headerSampleInstrument, SortingImageView headerSampleKey,
            SortingImageView headerSampleLocationType, SortingImageView headerSampleType,
            ConstraintLayout headerScrollContainer, TextView headerSelectAllLabel, View headerSeparator1,
            View headerSeparator2, View headerSeparator3, View headerSeparator4, View headerSeparator5,
            View headerSeparator6, View headerSeparator8, View headerSeparator9, ImageView headerUserCollection,
            Group recyclerContainer, RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.actionBarGroup = actionBarGroup;
        this.deleteBtn = deleteBtn;
        this.emptyTextView = emptyTextView;
        this.frameActionBar = frameActionBar;
        this.headerFavorite = headerFavorite;
        this.headerNameLabel = headerNameLabel;
        this.headerRecyclerViewFrame = headerRecyclerViewFrame;
        this.headerSampleBpm = headerSampleBpm;
        this.headerSampleDate = headerSampleDate;
        this.headerSampleInstrument = headerSampleInstrument;
        this.headerSampleKey = headerSampleKey;
        this.headerSampleLocationType = headerSampleLocationType;
        this.headerSampleType = headerSampleType;
        this.headerScrollContainer = headerScrollContainer;
        this.headerSelectAllLabel = headerSelectAllLabel;
        this.headerSeparator1 = headerSeparator1;
        this.headerSeparator2 = headerSeparator2;
        this.headerSeparator3 = headerSeparator3;
        this.headerSeparator4 = headerSeparator4;
        this.headerSeparator5 = headerSeparator5;
        this.headerSeparator6 = headerSeparator6;
        this.headerSeparator8 = headerSeparator8;
        this.headerSeparator9 = headerSeparator9;
        this.headerUserCollection = headerUserCollection;
        this.recyclerContainer = recyclerContainer;
        this.recyclerView = recyclerView;
    }

    /**
     * Abstract, so the concrete binding that inflate returns supplies the body of this setter and
     * the four that follow.
     */
    public abstract void setAllSelected(boolean allSelected);

    public abstract void setNumSamplesSelected(int numSamplesSelected);

    public abstract void setFragment(@Nullable EditSamplesFragment fragment);

    public abstract void setScrollX(int scrollX);

    public abstract void setMediaType(int mediaType);

    @Nullable
    public EditSamplesFragment getFragment() {
        return mFragment;
    }

    /**
     * DataBindingUtil inflates fragment_edit_samples and attaches it only when attachToRoot is
     * true and root is non-null. It returns the binding it creates for that layout, which is cast
     * to this type through the generic return, so a binding of another class would fail with a
     * ClassCastException.
     */
    @NonNull
    public static FragmentEditSamplesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_edit_samples, root, attachToRoot);
    }
}
