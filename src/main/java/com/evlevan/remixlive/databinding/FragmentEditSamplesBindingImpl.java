/*
 * Binds the edit-samples layout to five variables (an all-selected flag, a selected-sample count,
 * the fragment, a horizontal scroll offset and a media type) and to the fragment's two LiveData
 * sort fields. Each setter and each LiveData change sets its own bit in the shared mDirtyFlags
 * mask and asks for a rebind. executeBindings later takes and clears that mask under the object
 * lock and updates only the header views whose inputs changed. Header clicks go through eight
 * OnClickListener objects, each tagged with a source id from 1 to 8. _internalCallbackOnClick maps
 * that id to a sort column name and passes it to the fragment's onSortClick.
 */
package com.evlevan.remixlive.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.remixlive.R;

/**
 * Implements the callback Listener so that every header click listener created in the constructor
 * can call back into _internalCallbackOnClick with its own source id. The dirty mask starts with
 * every bit set, and the constructor then narrows it to the full-rebind bit 0x80 through
 * invalidateAll.
 */
public class FragmentEditSamplesBindingImpl extends FragmentEditSamplesBinding implements com.evlevan.remixlive.generated.callback.OnClickListener.Listener {

    /**
     * Null because this layout has no included sub-layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that have no binding expression to fixed slots 15 to 26 of the bindings array.
     * Slots 0 to 14 are used by views that carry binding expressions.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each index here must match the cast position in the private constructor's super call.
        // For example, recycler_view is slot 23 and is passed as the RecyclerView, and delete_btn
        // is slot 26 and is passed as a TextView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.recycler_container, 15);
        sViewsWithIds.put(R.id.header_recycler_view_frame, 16);
        sViewsWithIds.put(R.id.header_separator_1, 17);
        sViewsWithIds.put(R.id.header_separator_3, 18);
        sViewsWithIds.put(R.id.header_separator_4, 19);
        sViewsWithIds.put(R.id.header_separator_5, 20);
        sViewsWithIds.put(R.id.header_separator_6, 21);
        sViewsWithIds.put(R.id.header_separator_2, 22);
        sViewsWithIds.put(R.id.recycler_view, 23);
        sViewsWithIds.put(R.id.empty_text_view, 24);
        sViewsWithIds.put(R.id.frame_action_bar, 25);
        sViewsWithIds.put(R.id.delete_btn, 26);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback15;
    /**
     * The numbers in these field names do not match the source ids. For example, mCallback13
     * carries id 1 (sort by name) and mCallback20 carries id 8 (sort by dateAdded).
     */
    private final android.view.View.OnClickListener mCallback16;
    private final android.view.View.OnClickListener mCallback13;
    private final android.view.View.OnClickListener mCallback14;
    private final android.view.View.OnClickListener mCallback19;
    private final android.view.View.OnClickListener mCallback17;
    private final android.view.View.OnClickListener mCallback20;
    private final android.view.View.OnClickListener mCallback18;

    /**
     * Collects the views into an array of 27 slots, one more than the highest index (26) used in
     * sViewsWithIds, and hands that array to the private constructor.
     */
    public FragmentEditSamplesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private FragmentEditSamplesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of local observable fields. It matches the two LiveData registration
        // slots (0 and 1) used in executeBindings and onFieldChange.
        super(bindingComponent, root, 2
            , (androidx.constraintlayout.widget.Group) bindings[14]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[24]
            , (android.view.View) bindings[25]
            , (com.evlevan.remixlive.widget.SortingImageView) bindings[4]
            , (com.evlevan.remixlive.widget.SortingTextView) bindings[2]
            , (android.view.View) bindings[16]
            , (com.evlevan.remixlive.widget.SortingImageView) bindings[10]
            , (com.evlevan.remixlive.widget.SortingTextView) bindings[13]
            , (com.evlevan.remixlive.widget.SortingImageView) bindings[7]
            , (com.evlevan.remixlive.widget.SortingImageView) bindings[8]
            , (com.evlevan.remixlive.widget.SortingImageView) bindings[11]
            , (com.evlevan.remixlive.widget.SortingImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[22]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[19]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[12]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.Group) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[23]
            );
        // Clears the binding tags that mapBindings used to find these views, so the tags are free
        // for other use once the views are mapped.
        this.actionBarGroup.setTag(null);
        this.headerFavorite.setTag(null);
        this.headerNameLabel.setTag(null);
        this.headerSampleBpm.setTag(null);
        this.headerSampleDate.setTag(null);
        this.headerSampleInstrument.setTag(null);
        this.headerSampleKey.setTag(null);
        this.headerSampleLocationType.setTag(null);
        this.headerSampleType.setTag(null);
        this.headerScrollContainer.setTag(null);
        this.headerSelectAllLabel.setTag(null);
        this.headerSeparator8.setTag(null);
        this.headerSeparator9.setTag(null);
        this.headerUserCollection.setTag(null);
        // Slot 0 is the layout root. It is kept here because the superclass takes no reference to
        // it.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback15 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 3);
        // These listeners must exist before invalidateAll runs, because the first full bind
        // attaches them to the header views.
        mCallback16 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 4);
        mCallback13 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 1);
        mCallback14 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 2);
        mCallback19 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 7);
        mCallback17 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 5);
        mCallback20 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 8);
        mCallback18 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 6);
        // Schedules the first bind after all fields are assigned, so executeBindings never sees an
        // unassigned view or listener.
        invalidateAll();
    }

    /**
     * Setting the mask to exactly 0x80 forces every block in executeBindings to run, because every
     * test mask there includes bit 0x80.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Reports pending work whenever any dirty bit is still set, including bits that setters set
     * after the last executeBindings cleared the mask.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches variable ids to setters, using the same ids each setter passes to
     * notifyPropertyChanged. The primitive casts throw on a null or wrongly typed value. An
     * unknown id returns false and leaves all state unchanged.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setAllSelected((boolean) variable);
        }
        else if (42 == variableId) {
            setNumSamplesSelected((int) variable);
        }
        else if (9 == variableId) {
            setFragment((com.evlevan.remixlive.fragments.EditSamplesFragment) variable);
        }
        else if (58 == variableId) {
            setScrollX((int) variable);
        }
        else if (33 == variableId) {
            setMediaType((int) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter follows the same order: store the value, set its dirty bit under the lock,
     * notify listeners of that property, then request a rebind. The bits are 0x4 for allSelected,
     * 0x8 for the count, 0x10 for the fragment, 0x20 for scrollX and 0x40 for mediaType.
     */
    public void setAllSelected(boolean AllSelected) {
        this.mAllSelected = AllSelected;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setNumSamplesSelected(int NumSamplesSelected) {
        this.mNumSamplesSelected = NumSamplesSelected;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }
    public void setFragment(@Nullable com.evlevan.remixlive.fragments.EditSamplesFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    public void setScrollX(int ScrollX) {
        this.mScrollX = ScrollX;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }
    public void setMediaType(int MediaType) {
        this.mMediaType = MediaType;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    /**
     * Local field 0 is the sortDescending LiveData and local field 1 is the currentSortColumn
     * LiveData, matching the registration order in executeBindings. Any other id returns false, so
     * no rebind is triggered.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFragmentSortDescending((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeFragmentCurrentSortColumn((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFragmentSortDescending(androidx.lifecycle.MutableLiveData<java.lang.Boolean> FragmentSortDescending, int fieldId) {
        // Only fieldId 0, a whole-value change of the LiveData, marks bit 0x1 dirty and returns
        // true to request a rebind. currentSortColumn uses bit 0x2 in the same way.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFragmentCurrentSortColumn(androidx.lifecycle.MutableLiveData<java.lang.String> FragmentCurrentSortColumn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads every variable once into locals, computes derived values only for the dirty groups,
     * and then applies each view update under its own mask test. A value that changes during the
     * pass sets a new bit and is handled on the next pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the mask in one locked step means a setter that runs concurrently
        // re-marks its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean allSelected = mAllSelected;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> fragmentSortDescending = null;
        int numSamplesSelected = mNumSamplesSelected;
        java.lang.Boolean fragmentSortDescendingJavaLangObjectNull = null;
        boolean numSamplesSelectedGt0 = false;
        com.evlevan.remixlive.fragments.EditSamplesFragment fragment = mFragment;
        androidx.lifecycle.MutableLiveData<java.lang.String> fragmentCurrentSortColumn = null;
        int scrollX = mScrollX;
        boolean fragmentSortDescendingJavaLangObjectNullSafeUnboxFragmentSortDescendingGetValue = false;
        java.lang.String fragmentCurrentSortColumnJavaLangObjectNullGetValue = null;
        int mediaType = mMediaType;
        boolean mediaTypeMediaTypeAudioOrdinal = false;
        boolean fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsIsFavorite = false;
        boolean fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsIsUser = false;
        boolean fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsDateAdded = false;
        boolean fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsKeyId = false;
        boolean fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsInstrumentId = false;
        boolean fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsBpm = false;
        boolean fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsTypeId = false;
        boolean fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsName = false;
        boolean fragmentImportMode = false;

        // 0x93 covers the sort LiveData bits 0x1 and 0x2, the fragment bit 0x10 and the
        // full-rebind bit 0x80. A new fragment brings new LiveData objects, so it must re-read
        // both of them.
        if ((dirtyFlags & 0x93L) != 0) {



                // With a null fragment both LiveData references stay null, so the registrations
                // below drop any earlier observers.
                if (fragment != null) {
                    // read fragment.sortDescending
                    fragmentSortDescending = fragment.isSortDescending();
                    // read fragment.currentSortColumn
                    fragmentCurrentSortColumn = fragment.getCurrentSortColumn();
                }
                // Re-registering on every pass moves the observer to the fragment's current
                // LiveData objects, so later value changes reach onFieldChange with slot 0 or 1.
                updateLiveDataRegistration(0, fragmentSortDescending);
                updateLiveDataRegistration(1, fragmentCurrentSortColumn);


                // If either LiveData or its value is null, safeUnbox yields false and every
                // literal equals check yields false. No header then shows a sort mark. For
                // example, a column value of "bpm" with sortDescending true marks only the BPM
                // header, as descending.
                if (fragmentSortDescending != null) {
                    // read fragment.sortDescending.getValue()
                    fragmentSortDescendingJavaLangObjectNull = fragmentSortDescending.getValue();
                }
                if (fragmentCurrentSortColumn != null) {
                    // read fragment.currentSortColumn.getValue()
                    fragmentCurrentSortColumnJavaLangObjectNullGetValue = fragmentCurrentSortColumn.getValue();
                }


                // read safeUnbox(fragment.sortDescending.getValue())
                fragmentSortDescendingJavaLangObjectNullSafeUnboxFragmentSortDescendingGetValue = androidx.databinding.ViewDataBinding.safeUnbox(fragmentSortDescendingJavaLangObjectNull);
                // read "isFavorite".equals(fragment.currentSortColumn.getValue())
                fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsIsFavorite = "isFavorite".equals(fragmentCurrentSortColumnJavaLangObjectNullGetValue);
                // read "isUser".equals(fragment.currentSortColumn.getValue())
                fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsIsUser = "isUser".equals(fragmentCurrentSortColumnJavaLangObjectNullGetValue);
                // read "dateAdded".equals(fragment.currentSortColumn.getValue())
                fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsDateAdded = "dateAdded".equals(fragmentCurrentSortColumnJavaLangObjectNullGetValue);
                // read "keyId".equals(fragment.currentSortColumn.getValue())
                fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsKeyId = "keyId".equals(fragmentCurrentSortColumnJavaLangObjectNullGetValue);
                // read "instrumentId".equals(fragment.currentSortColumn.getValue())
                fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsInstrumentId = "instrumentId".equals(fragmentCurrentSortColumnJavaLangObjectNullGetValue);
                // read "bpm".equals(fragment.currentSortColumn.getValue())
                fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsBpm = "bpm".equals(fragmentCurrentSortColumnJavaLangObjectNullGetValue);
                // read "typeId".equals(fragment.currentSortColumn.getValue())
                fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsTypeId = "typeId".equals(fragmentCurrentSortColumnJavaLangObjectNullGetValue);
                // read "name".equals(fragment.currentSortColumn.getValue())
                fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsName = "name".equals(fragmentCurrentSortColumnJavaLangObjectNullGetValue);
            // Runs only for the fragment and full-rebind bits, because importMode is read directly
            // and is not observed.
            if((dirtyFlags & 0x90L) != 0) {

                    // The value is negated so that true means not in import mode. With a null
                    // fragment the read is skipped, and the negated false leaves the date and
                    // location columns visible.
                    if (fragment != null) {
                        // read fragment.importMode
                        fragmentImportMode = fragment.getImportMode();
                    }


                    // read !fragment.importMode
                    fragmentImportMode = !fragmentImportMode;
            }
        }
        // The BPM header and separator 8 depend only on whether mediaType equals the ordinal of
        // the Audio media type.
        if ((dirtyFlags & 0xc0L) != 0) {
                    // read mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Audio.ordinal()
                    mediaTypeMediaTypeAudioOrdinal = (mediaType) == (RemixLiveDatabaseHelper.Samples.MediaType.Audio.ordinal());
        }
        // Any count of zero or below hides the action bar group. For example, 3 selected samples
        // shows it and 0 hides it.
        if ((dirtyFlags & 0x88L) != 0) {

                    // read numSamplesSelected > 0
                    numSamplesSelectedGt0 = (numSamplesSelected) > (0);
        }

        if ((dirtyFlags & 0x88L) != 0) {

            com.evlevan.remixlive.utils.BindingUtilsKt.displayVisibleGone(this.actionBarGroup, numSamplesSelectedGt0);
        }
        // Listeners and header widths depend only on resources, so they are set only on a full
        // rebind. Each width is the header's dimension divided by the standard width; for example,
        // 200 over 100 gives 2.0.
        if ((dirtyFlags & 0x80L) != 0) {

            this.headerFavorite.setOnClickListener(mCallback14);
            // If edit_sample_header_standard_width resolves to zero, this float division gives
            // infinity or NaN, and that value is passed straight to setWidthPercent.
            com.evlevan.remixlive.utils.BindingUtilsKt.setWidthPercent(this.headerFavorite, this.headerFavorite.getResources().getDimension(R.dimen.edit_sample_header_favorite_width)/this.headerFavorite.getResources().getDimension(R.dimen.edit_sample_header_standard_width));
            com.evlevan.remixlive.utils.BindingUtilsKt.setWidthPercent(this.headerNameLabel, this.headerNameLabel.getResources().getDimension(R.dimen.edit_sample_header_name_width)/this.headerNameLabel.getResources().getDimension(R.dimen.edit_sample_header_standard_width));
            this.headerNameLabel.setOnClickListener(mCallback13);
            com.evlevan.remixlive.utils.BindingUtilsKt.setWidthPercent(this.headerSampleBpm, this.headerSampleBpm.getResources().getDimension(R.dimen.edit_sample_header_sample_bpm_width)/this.headerSampleBpm.getResources().getDimension(R.dimen.edit_sample_header_standard_width));
            this.headerSampleBpm.setOnClickListener(mCallback18);
            com.evlevan.remixlive.utils.BindingUtilsKt.setWidthPercent(this.headerSampleDate, this.headerSampleDate.getResources().getDimension(R.dimen.edit_sample_header_sample_date_width)/this.headerSampleDate.getResources().getDimension(R.dimen.edit_sample_header_standard_width));
            this.headerSampleDate.setOnClickListener(mCallback20);
            this.headerSampleInstrument.setOnClickListener(mCallback16);
            com.evlevan.remixlive.utils.BindingUtilsKt.setWidthPercent(this.headerSampleInstrument, this.headerSampleInstrument.getResources().getDimension(R.dimen.edit_sample_header_sample_instrument_width)/this.headerSampleInstrument.getResources().getDimension(R.dimen.edit_sample_header_standard_width));
            this.headerSampleKey.setOnClickListener(mCallback17);
            com.evlevan.remixlive.utils.BindingUtilsKt.setWidthPercent(this.headerSampleKey, this.headerSampleKey.getResources().getDimension(R.dimen.edit_sample_header_sample_key_width)/this.headerSampleKey.getResources().getDimension(R.dimen.edit_sample_header_standard_width));
            this.headerSampleLocationType.setOnClickListener(mCallback19);
            com.evlevan.remixlive.utils.BindingUtilsKt.setWidthPercent(this.headerSampleLocationType, this.headerSampleLocationType.getResources().getDimension(R.dimen.edit_sample_header_location_type_width)/this.headerSampleLocationType.getResources().getDimension(R.dimen.edit_sample_header_standard_width));
            this.headerSampleType.setOnClickListener(mCallback15);
            com.evlevan.remixlive.utils.BindingUtilsKt.setWidthPercent(this.headerSampleType, this.headerSampleType.getResources().getDimension(R.dimen.edit_sample_header_sample_type_width)/this.headerSampleType.getResources().getDimension(R.dimen.edit_sample_header_standard_width));
            com.evlevan.remixlive.utils.BindingUtilsKt.setWidthPercent(this.headerUserCollection, this.headerUserCollection.getResources().getDimension(R.dimen.edit_sample_header_collection_width)/this.headerUserCollection.getResources().getDimension(R.dimen.edit_sample_header_standard_width));
        }
        // Every header receives the same descending flag. Only the header whose column string
        // matches gets true as its second argument. Location type is matched by "isUser", the same
        // column its click handler sorts by.
        if ((dirtyFlags & 0x93L) != 0) {

            com.evlevan.remixlive.utils.BindingUtilsKt.setSort(this.headerFavorite, fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsIsFavorite, fragmentSortDescendingJavaLangObjectNullSafeUnboxFragmentSortDescendingGetValue);
            com.evlevan.remixlive.utils.BindingUtilsKt.setSort(this.headerNameLabel, fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsName, fragmentSortDescendingJavaLangObjectNullSafeUnboxFragmentSortDescendingGetValue);
            com.evlevan.remixlive.utils.BindingUtilsKt.setSort(this.headerSampleBpm, fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsBpm, fragmentSortDescendingJavaLangObjectNullSafeUnboxFragmentSortDescendingGetValue);
            com.evlevan.remixlive.utils.BindingUtilsKt.setSort(this.headerSampleDate, fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsDateAdded, fragmentSortDescendingJavaLangObjectNullSafeUnboxFragmentSortDescendingGetValue);
            com.evlevan.remixlive.utils.BindingUtilsKt.setSort(this.headerSampleInstrument, fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsInstrumentId, fragmentSortDescendingJavaLangObjectNullSafeUnboxFragmentSortDescendingGetValue);
            com.evlevan.remixlive.utils.BindingUtilsKt.setSort(this.headerSampleKey, fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsKeyId, fragmentSortDescendingJavaLangObjectNullSafeUnboxFragmentSortDescendingGetValue);
            com.evlevan.remixlive.utils.BindingUtilsKt.setSort(this.headerSampleLocationType, fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsIsUser, fragmentSortDescendingJavaLangObjectNullSafeUnboxFragmentSortDescendingGetValue);
            com.evlevan.remixlive.utils.BindingUtilsKt.setSort(this.headerSampleType, fragmentCurrentSortColumnJavaLangObjectNullGetValueEqualsTypeId, fragmentSortDescendingJavaLangObjectNullSafeUnboxFragmentSortDescendingGetValue);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            com.evlevan.remixlive.utils.BindingUtilsKt.displayVisibleGone(this.headerSampleBpm, mediaTypeMediaTypeAudioOrdinal);
            com.evlevan.remixlive.utils.BindingUtilsKt.displayVisible(this.headerSeparator8, mediaTypeMediaTypeAudioOrdinal);
        }
        // Date, location type and separator 9 use the negated importMode, so these three views are
        // gone in import mode.
        if ((dirtyFlags & 0x90L) != 0) {

            com.evlevan.remixlive.utils.BindingUtilsKt.displayVisibleGone(this.headerSampleDate, fragmentImportMode);
            com.evlevan.remixlive.utils.BindingUtilsKt.displayVisibleGone(this.headerSampleLocationType, fragmentImportMode);
            com.evlevan.remixlive.utils.BindingUtilsKt.displayVisibleGone(this.headerSeparator9, fragmentImportMode);
        }
        // The scroll offset is applied to the header scroll container through setNotes whenever
        // scrollX changes or on a full rebind.
        if ((dirtyFlags & 0xa0L) != 0) {

            com.evlevan.remixlive.utils.BindingUtilsKt.setNotes(this.headerScrollContainer, scrollX);
        }
        // The select-all label's selected state follows allSelected, using bit 0x4 or a full
        // rebind.
        if ((dirtyFlags & 0x84L) != 0) {

            com.evlevan.remixlive.utils.BindingUtilsKt.setSelected(this.headerSelectAllLabel, allSelected);
        }
    }

    /**
     * The fragment is read into a local once, so a concurrent setFragment cannot null it between
     * the null check and the call. A click with no fragment set does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // fragment
        com.evlevan.remixlive.fragments.EditSamplesFragment fragment = mFragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;



        // Source ids map to sort columns as follows: 1 name, 2 isFavorite, 3 typeId, 4
        // instrumentId, 5 keyId, 6 bpm, 7 isUser, 8 dateAdded. An unknown id matches no case and
        // does nothing. These strings must stay equal to the ones compared in executeBindings, or
        // a header's sort mark will not match the column it sorts.
        switch(sourceId) {
            case 3: {
                // fragment.onSortClick("typeId")
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.onSortClick("typeId");
                }
                break;
            }
            case 4: {
                // fragment.onSortClick("instrumentId")
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.onSortClick("instrumentId");
                }
                break;
            }
            case 1: {
                // fragment.onSortClick("name")
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.onSortClick("name");
                }
                break;
            }
            case 2: {
                // fragment.onSortClick("isFavorite")
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.onSortClick("isFavorite");
                }
                break;
            }
            case 7: {
                // fragment.onSortClick("isUser")
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.onSortClick("isUser");
                }
                break;
            }
            case 5: {
                // fragment.onSortClick("keyId")
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.onSortClick("keyId");
                }
                break;
            }
            case 8: {
                // fragment.onSortClick("dateAdded")
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.onSortClick("dateAdded");
                }
                break;
            }
            case 6: {
                // fragment.onSortClick("bpm")
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.onSortClick("bpm");
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
