/*
 * Binds the song-sequence screen's views to eight variables set from outside and to eleven
 * observable members read from a SongSequenceViewModel. Every setter and every field-change
 * callback ORs one bit into mDirtyFlags and asks for a rebind. executeBindings then takes and
 * clears those bits under the lock, reads only the values whose bits are set, and pushes them to
 * the views through BindingUtilsKt helpers or direct view setters. It finishes by running the
 * included toolbar binding. Five click listeners send their ids to _internalCallbackOnClick, which
 * calls the matching view model action. Copy, cut and delete are enabled only when notes are
 * selected and recording is off, and paste only when the clipboard holds notes and recording is
 * off.
 */
package com.evlevan.remixlive.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

/**
 * Implementing the Listener interface lets each OnClickListener built with this and an integer id
 * report clicks back here, where the id arrives as the sourceId switched on in
 * _internalCallbackOnClick.
 */
public class FragmentSongSequenceBindingImpl extends FragmentSongSequenceBinding implements com.evlevan.remixlive.generated.callback.OnClickListener.Listener {

    /**
     * Describes layouts included inside this one; the array has 25 slots, one for every view or
     * child binding that mapBindings collects.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root ConstraintLayout, which includes the content_song_sequence_tool_bar
        // layout, and that child binding is stored in slot 19; the constructor reads it back as
        // ContentSongSequenceToolBarBinding.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(25);
        sIncludes.setIncludes(0, 
            new String[] {"content_song_sequence_tool_bar"},
            new int[] {19},
            new int[] {com.evlevan.remixlive.R.layout.content_song_sequence_tool_bar});
        // Views found by id rather than by binding tag get fixed slots 20 to 24, so mapBindings
        // can place them in the bindings array even though no expression is bound to them.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.evlevan.remixlive.R.id.song_sequence_transport_bar, 20);
        sViewsWithIds.put(com.evlevan.remixlive.R.id.cursor_view, 21);
        sViewsWithIds.put(com.evlevan.remixlive.R.id.cue_indicator, 22);
        sViewsWithIds.put(com.evlevan.remixlive.R.id.song_sequence_play_follow_btn, 23);
        sViewsWithIds.put(com.evlevan.remixlive.R.id.sequence_options_layout, 24);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The FrameLayout in slot 5 has no field in the parent binding, so it is kept here;
     * executeBindings feeds it globalScrollX through setNotes.
     */
    private final android.widget.FrameLayout mboundView5;
    // listeners
    private final android.view.View.OnClickListener mCallback23;
    private final android.view.View.OnClickListener mCallback24;
    private final android.view.View.OnClickListener mCallback25;
    /**
     * Each listener is built once in the constructor with ids 1 to 5 and attached to the buttons
     * only on a full rebind, so nothing here is recreated when data changes.
     */
    private final android.view.View.OnClickListener mCallback21;
    private final android.view.View.OnClickListener mCallback22;

    /**
     * mapBindings walks the inflated root and fills a 25-element array, indexed by the slot
     * numbers in sIncludes and sViewsWithIds, which the private constructor then unpacks.
     */
    public FragmentSongSequenceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private FragmentSongSequenceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 11 is the number of local observable slots, 0 to 10, that onFieldChange and the
        // updateRegistration calls use. The casts must follow the parent constructor's parameter
        // order, so moving a view to another slot means changing both the index and its position
        // here.
        super(bindingComponent, root, 11
            , (androidx.constraintlayout.widget.Group) bindings[3]
            , (android.view.View) bindings[22]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[6]
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[16]
            , (com.evlevan.common.widgets.ContextualOptionsArrowView) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
            , (android.widget.Button) bindings[15]
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.LinearLayout) bindings[9]
            , (com.evlevan.remixlive.widget.SongSequenceMainContainer) bindings[4]
            , (android.widget.Button) bindings[13]
            , (com.evlevan.remixlive.widget.SongSequencedDashedView) bindings[8]
            , (android.widget.Button) bindings[17]
            , (com.evlevan.remixlive.widget.SongSequenceLoopView) bindings[7]
            , (com.airbnb.lottie.LottieAnimationView) bindings[23]
            , (com.evlevan.remixlive.widget.SongSequencePreview) bindings[11]
            , (com.evlevan.remixlive.widget.SongSequenceSummary) bindings[10]
            , (com.evlevan.remixlive.widgets.SongSequenceRuleView) bindings[2]
            , (android.view.View) bindings[20]
            , (com.evlevan.remixlive.databinding.ContentSongSequenceToolBarBinding) bindings[19]
            );
        // Clearing the tags that mapBindings used to find these views leaves them free for other
        // use once binding is set up.
        this.browsingGroup.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (android.widget.FrameLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.seekIndicator.setTag(null);
        this.sequenceCopyBtn.setTag(null);
        this.sequenceCutBtn.setTag(null);
        this.sequenceDeleteBtn.setTag(null);
        this.sequenceOptionsArrow.setTag(null);
        this.sequencePasteBtn.setTag(null);
        this.songSequenceBrowse.setTag(null);
        this.songSequenceColumnRuleLayout.setTag(null);
        this.songSequenceContainer.setTag(null);
        this.songSequenceCopyAllBtn.setTag(null);
        this.songSequenceDashedView.setTag(null);
        this.songSequenceDeleteAllBtn.setTag(null);
        this.songSequenceLoopView.setTag(null);
        this.songSequencePreview.setTag(null);
        this.songSequenceSummary.setTag(null);
        this.songSequenceTimelineRule.setTag(null);
        // Registers the toolbar as a child binding of this one, so it shares this binding's
        // lifecycle handling.
        setContainedBinding(this.toolbar);
        // Ties this binding to the root view so it can later be looked up from that view.
        setRootTag(root);
        // listeners
        mCallback23 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 3);
        mCallback24 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 4);
        mCallback25 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 5);
        mCallback21 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 1);
        mCallback22 = new com.evlevan.remixlive.generated.callback.OnClickListener(this, 2);
        // Forces the first executeBindings to push every value and attach the listeners, replacing
        // the all-ones starting value of mDirtyFlags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are assigned, not ORed, because 0x80000 (flag 19) is part of every
                // mask in executeBindings except 0xa00000. A full rebind therefore runs every
                // branch, and the derived bits 20 to 23 trigger the last one.
                mDirtyFlags = 0x80000L;
        }
        // The included toolbar keeps its own dirty flags, so it must be invalidated separately or
        // it would keep stale values.
        toolbar.invalidateAll();
        // Schedules executeBindings instead of running it now, so several invalidations in a row
        // lead to one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports work pending when this binding has any bit set or when the toolbar binding
            // still has pending work of its own.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes a variable id to its typed setter and returns false for any id this layout does
        // not declare. A value of the wrong type fails the cast with ClassCastException.
        boolean variableSet = true;
        if (65 == variableId) {
            setVisibleWindowRatio((java.lang.Float) variable);
        }
        else if (4 == variableId) {
            setBeatSize((java.lang.Float) variable);
        }
        else if (48 == variableId) {
            setPlayOn((java.lang.Boolean) variable);
        }
        else if (10 == variableId) {
            setGlobalScrollX((java.lang.Integer) variable);
        }
        else if (6 == variableId) {
            setContextualOptionsPosition((java.lang.Float) variable);
        }
        else if (61 == variableId) {
            setStopOn((java.lang.Boolean) variable);
        }
        else if (64 == variableId) {
            setViewModel((com.evlevan.remixlive.viewmodels.SongSequenceViewModel) variable);
        }
        else if (11 == variableId) {
            setGlobalScrollY((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Every setter follows the same order: store the value, OR in its own bit (here 0x800, flag
     * 11), notify listeners of that property id, then request a rebind. Only the views whose masks
     * contain that bit are touched on the next pass.
     */
    public void setVisibleWindowRatio(@Nullable java.lang.Float VisibleWindowRatio) {
        this.mVisibleWindowRatio = VisibleWindowRatio;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }
    public void setBeatSize(@Nullable java.lang.Float BeatSize) {
        this.mBeatSize = BeatSize;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public void setPlayOn(@Nullable java.lang.Boolean PlayOn) {
        this.mPlayOn = PlayOn;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    public void setGlobalScrollX(@Nullable java.lang.Integer GlobalScrollX) {
        this.mGlobalScrollX = GlobalScrollX;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    public void setContextualOptionsPosition(@Nullable java.lang.Float ContextualOptionsPosition) {
        this.mContextualOptionsPosition = ContextualOptionsPosition;
        synchronized(this) {
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    public void setStopOn(@Nullable java.lang.Boolean StopOn) {
        this.mStopOn = StopOn;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }
    /**
     * Bit 0x20000 is part of every mask that reads a view model member, so swapping the view model
     * re-reads all eleven members and moves the observers from the old objects to the new ones.
     */
    public void setViewModel(@Nullable com.evlevan.remixlive.viewmodels.SongSequenceViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20000L;
        }
        notifyPropertyChanged(64);
        super.requestRebind();
    }
    /**
     * globalScrollY has its own bit, 0x40000, and only the setScrollY block under mask 0xc0000
     * uses it.
     */
    public void setGlobalScrollY(@Nullable java.lang.Integer GlobalScrollY) {
        this.mGlobalScrollY = GlobalScrollY;
        synchronized(this) {
            mDirtyFlags |= 0x40000L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // The toolbar also needs the owner, because LiveData-backed values in either binding can
        // only be observed once a lifecycle owner is set.
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration or updateLiveDataRegistration in
        // executeBindings, and slot n maps to dirty bit 1 << n. Returning true marks the change as
        // relevant, while unknown slots return false and cause no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSongSequenceBpm((androidx.databinding.ObservableFloat) object, fieldId);
            case 1 :
                return onChangeViewModelNoteItemsClipBoard((androidx.databinding.ObservableArrayList<com.evlevan.common.objects.NoteItem>) object, fieldId);
            case 2 :
                return onChangeViewModelSongSequenceLoopEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelTracksControlledByTimelineArray((androidx.lifecycle.MutableLiveData<java.lang.Boolean[]>) object, fieldId);
            case 4 :
                return onChangeToolbar((com.evlevan.remixlive.databinding.ContentSongSequenceToolBarBinding) object, fieldId);
            case 5 :
                return onChangeViewModelSongSequenceBrowsed((androidx.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeViewModelIsInRecordingState((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeViewModelNoteItemIdsSelected((androidx.databinding.ObservableArrayList<java.lang.Long>) object, fieldId);
            case 8 :
                return onChangeViewModelSongSequenceLengthInBeats((androidx.databinding.ObservableInt) object, fieldId);
            case 9 :
                return onChangeViewModelSongLoopInInTicks((androidx.lifecycle.MutableLiveData<java.lang.Float>) object, fieldId);
            case 10 :
                return onChangeViewModelSongSequenceSeek((androidx.lifecycle.MutableLiveData<java.lang.Float>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSongSequenceBpm(androidx.databinding.ObservableFloat ViewModelSongSequenceBpm, int fieldId) {
        // Only fieldId 0 counts, which stands for a change of the observable as a whole; any other
        // field id is ignored and leaves the flags unchanged.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNoteItemsClipBoard(androidx.databinding.ObservableArrayList<com.evlevan.common.objects.NoteItem> ViewModelNoteItemsClipBoard, int fieldId) {
        // For the clipboard list, bit 0x2 lies inside mask 0xa0042, so adding or removing
        // clipboard notes recomputes pasteEnabled.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSongSequenceLoopEnabled(androidx.databinding.ObservableBoolean ViewModelSongSequenceLoopEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTracksControlledByTimelineArray(androidx.lifecycle.MutableLiveData<java.lang.Boolean[]> ViewModelTracksControlledByTimelineArray, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeToolbar(com.evlevan.remixlive.databinding.ContentSongSequenceToolBarBinding Toolbar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSongSequenceBrowsed(androidx.databinding.ObservableBoolean ViewModelSongSequenceBrowsed, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsInRecordingState(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsInRecordingState, int fieldId) {
        // Bit 0x40 belongs to masks 0xa0040, 0xa0042 and 0xa00c0. A change of recording state
        // therefore re-enables or disables the copy-all, delete-all, paste, copy, cut and delete
        // buttons together.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNoteItemIdsSelected(androidx.databinding.ObservableArrayList<java.lang.Long> ViewModelNoteItemIdsSelected, int fieldId) {
        // Bit 0x80 lies inside mask 0xa00c0, so any change to the selected note ids recomputes
        // selectionEditEnabled.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSongSequenceLengthInBeats(androidx.databinding.ObservableInt ViewModelSongSequenceLengthInBeats, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSongLoopInInTicks(androidx.lifecycle.MutableLiveData<java.lang.Float> ViewModelSongLoopInInTicks, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSongSequenceSeek(androidx.lifecycle.MutableLiveData<java.lang.Float> ViewModelSongSequenceSeek, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed inside the lock, so a change that arrives while this
        // pass runs sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each variable is read once into a local, so a setter called during this pass cannot mix
        // old and new values within one pass.
        java.lang.Float visibleWindowRatio = mVisibleWindowRatio;
        java.lang.Float beatSize = mBeatSize;
        java.lang.Boolean playOn = mPlayOn;
        java.lang.Integer globalScrollX = mGlobalScrollX;
        java.lang.Float contextualOptionsPosition = mContextualOptionsPosition;
        java.lang.Boolean stopOn = mStopOn;
        com.evlevan.remixlive.viewmodels.SongSequenceViewModel viewModel = mViewModel;
        java.lang.Integer globalScrollY = mGlobalScrollY;
        // These defaults are used only when a value's bit is clean, and in that case the matching
        // apply block further down is skipped, so the defaults never reach a view.
        float visibleWindowRatioUnboxed = 0.0f;
        float beatSizeUnboxed = 0.0f;
        boolean playOnUnboxed = false;
        int globalScrollXUnboxed = 0;
        float contextualOptionsPositionUnboxed = 0.0f;
        int globalScrollYUnboxed = 0;
        float viewModelSongSequenceBpmGet = 0.0f;
        boolean viewModelNoteItemsClipBoardNotEmpty = false;
        boolean viewModelSongSequenceLoopEnabledGet = false;
        java.lang.Boolean[] viewModelTracksControlledByTimelineArrayGetValue = null;
        boolean viewModelSongSequenceBrowsedGet = false;
        boolean notViewModelSongSequenceBrowsed = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsInRecordingState = null;
        java.lang.Boolean viewModelIsInRecordingStateGetValue = null;
        boolean notInRecordingState = false;
        boolean viewModelNoteItemIdsSelectedNotEmpty = false;
        int viewModelSongSequenceLengthInBeatsGet = 0;
        boolean viewModelSongLoopInInTicksSet = false;
        float viewModelSongSequenceSeekGetValue = 0.0f;
        boolean selectionEditEnabled = false;
        boolean pasteEnabled = false;

        // safeUnbox turns a null Float into 0.0f; a null Integer becomes 0 and a null Boolean
        // becomes false.
        if ((dirtyFlags & 0x80800L) != 0) {
            // read visibleWindowRatio
            visibleWindowRatioUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(visibleWindowRatio);
        }
        if ((dirtyFlags & 0x81000L) != 0) {
            // read beatSize
            beatSizeUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(beatSize);
        }
        if ((dirtyFlags & 0x82000L) != 0) {
            // read playOn
            playOnUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(playOn);
        }
        if ((dirtyFlags & 0x84000L) != 0) {
            // read globalScrollX
            globalScrollXUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(globalScrollX);
        }
        if ((dirtyFlags & 0x88000L) != 0) {
            // read contextualOptionsPosition
            contextualOptionsPositionUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(contextualOptionsPosition);
        }

        // 0xa07ef combines the view model bit, the full-rebind bit and every view model member bit
        // except the toolbar bit 0x10, so this whole section is skipped when only plain variables
        // changed.
        if ((dirtyFlags & 0xa07efL) != 0) {


            if ((dirtyFlags & 0xa0001L) != 0) {
                    // Each member block below reads its member only when its own bit, the view
                    // model bit or the full-rebind bit is set; here that is 0x1, 0x20000 or
                    // 0x80000.
                    androidx.databinding.ObservableFloat viewModelSongSequenceBpm = null;
                    if (viewModel != null) {
                        // read viewModel.songSequenceBpm
                        viewModelSongSequenceBpm = viewModel.getSongSequenceBpm();
                    }
                    // Registering a null observable drops the old observation in slot 0. When the
                    // view model is null or is replaced, observation therefore follows the current
                    // object, and a null member leaves bpm at 0.0f.
                    updateRegistration(0, viewModelSongSequenceBpm);
                    if (viewModelSongSequenceBpm != null) {
                        // read viewModel.songSequenceBpm.get()
                        viewModelSongSequenceBpmGet = viewModelSongSequenceBpm.get();
                    }
            }
            if ((dirtyFlags & 0xa0042L) != 0) {
                    androidx.databinding.ObservableArrayList<com.evlevan.common.objects.NoteItem> viewModelNoteItemsClipBoard = null;
                    int viewModelNoteItemsClipBoardSize = 0;
                    if (viewModel != null) {
                        // read viewModel.noteItemsClipBoard
                        viewModelNoteItemsClipBoard = viewModel.getNoteItemsClipBoard();
                    }
                    updateRegistration(1, viewModelNoteItemsClipBoard);


                    if (viewModelNoteItemsClipBoard != null) {
                        // read viewModel.noteItemsClipBoard.size()
                        viewModelNoteItemsClipBoardSize = viewModelNoteItemsClipBoard.size();
                    }


                    // read (viewModel.noteItemsClipBoard.size() > 0)
                    viewModelNoteItemsClipBoardNotEmpty = (viewModelNoteItemsClipBoardSize) > (0);
                if((dirtyFlags & 0xa0042L) != 0) {
                    if(viewModelNoteItemsClipBoardNotEmpty) {
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                    }
                }
            }
            // The loop-enabled flag read here later drives both the loop view's selected state and
            // the summary's onLoopActivated call.
            if ((dirtyFlags & 0xa0004L) != 0) {
                    androidx.databinding.ObservableBoolean viewModelSongSequenceLoopEnabled = null;
                    if (viewModel != null) {
                        // read viewModel.songSequenceLoopEnabled
                        viewModelSongSequenceLoopEnabled = viewModel.getSongSequenceLoopEnabled();
                    }
                    updateRegistration(2, viewModelSongSequenceLoopEnabled);
                    if (viewModelSongSequenceLoopEnabled != null) {
                        // read viewModel.songSequenceLoopEnabled.get()
                        viewModelSongSequenceLoopEnabledGet = viewModelSongSequenceLoopEnabled.get();
                    }
            }
            if ((dirtyFlags & 0xa0008L) != 0) {
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean[]> viewModelTracksControlledByTimelineArray = null;
                    if (viewModel != null) {
                        // read viewModel.tracksControlledByTimelineArray
                        viewModelTracksControlledByTimelineArray = viewModel.getTracksControlledByTimelineArray();
                    }
                    // LiveData members use updateLiveDataRegistration, which observes them through
                    // the lifecycle owner set on this binding rather than through a property
                    // callback.
                    updateLiveDataRegistration(3, viewModelTracksControlledByTimelineArray);
                    if (viewModelTracksControlledByTimelineArray != null) {
                        // read viewModel.tracksControlledByTimelineArray.getValue()
                        viewModelTracksControlledByTimelineArrayGetValue = viewModelTracksControlledByTimelineArray.getValue();
                    }
            }
            // The same browsed flag is used twice: once as read, for the browsing group and the
            // browse button, and once negated, for the timeline rule.
            if ((dirtyFlags & 0xa0020L) != 0) {
                    androidx.databinding.ObservableBoolean viewModelSongSequenceBrowsed = null;
                    if (viewModel != null) {
                        // read viewModel.songSequenceBrowsed
                        viewModelSongSequenceBrowsed = viewModel.getSongSequenceBrowsed();
                    }
                    updateRegistration(5, viewModelSongSequenceBrowsed);
                    if (viewModelSongSequenceBrowsed != null) {
                        // read viewModel.songSequenceBrowsed.get()
                        viewModelSongSequenceBrowsedGet = viewModelSongSequenceBrowsed.get();
                    }


                    // read !viewModel.songSequenceBrowsed.get()
                    notViewModelSongSequenceBrowsed = !viewModelSongSequenceBrowsedGet;
            }
            // This block fills notInRecordingState whenever the recording member itself or the
            // view model changed, independent of the selection and clipboard.
            if ((dirtyFlags & 0xa0040L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isInRecordingState
                        viewModelIsInRecordingState = viewModel.isInRecordingState();
                    }
                    updateLiveDataRegistration(6, viewModelIsInRecordingState);
                    if (viewModelIsInRecordingState != null) {
                        // read viewModel.isInRecordingState.getValue()
                        viewModelIsInRecordingStateGetValue = viewModelIsInRecordingState.getValue();
                    }


                    // read !viewModel.isInRecordingState.getValue()
                    notInRecordingState = !androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsInRecordingStateGetValue);
            }
            if ((dirtyFlags & 0xa00c0L) != 0) {
                    androidx.databinding.ObservableArrayList<java.lang.Long> viewModelNoteItemIdsSelected = null;
                    int viewModelNoteItemIdsSelectedSize = 0;
                    if (viewModel != null) {
                        // read viewModel.noteItemIdsSelected
                        viewModelNoteItemIdsSelected = viewModel.getNoteItemIdsSelected();
                    }
                    updateRegistration(7, viewModelNoteItemIdsSelected);


                    // A null list leaves the size at 0, so the selection counts as empty and the
                    // selection buttons get disabled.
                    if (viewModelNoteItemIdsSelected != null) {
                        // read viewModel.noteItemIdsSelected.size()
                        viewModelNoteItemIdsSelectedSize = viewModelNoteItemIdsSelected.size();
                    }


                    // read (viewModel.noteItemIdsSelected.size() > 0)
                    viewModelNoteItemIdsSelectedNotEmpty = (viewModelNoteItemIdsSelectedSize) > (0);
                if((dirtyFlags & 0xa00c0L) != 0) {
                    if(viewModelNoteItemIdsSelectedNotEmpty) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
            }
            if ((dirtyFlags & 0xa0100L) != 0) {
                    androidx.databinding.ObservableInt viewModelSongSequenceLengthInBeats = null;
                    if (viewModel != null) {
                        // read viewModel.songSequenceLengthInBeats
                        viewModelSongSequenceLengthInBeats = viewModel.getSongSequenceLengthInBeats();
                    }
                    updateRegistration(8, viewModelSongSequenceLengthInBeats);
                    if (viewModelSongSequenceLengthInBeats != null) {
                        // read viewModel.songSequenceLengthInBeats.get()
                        viewModelSongSequenceLengthInBeatsGet = viewModelSongSequenceLengthInBeats.get();
                    }
            }
            // The loop-in member is used only as a test of whether its value is set, not as a
            // position.
            if ((dirtyFlags & 0xa0200L) != 0) {
                    androidx.lifecycle.MutableLiveData<java.lang.Float> viewModelSongLoopInInTicks = null;
                    if (viewModel != null) {
                        // read viewModel.songLoopInInTicks
                        viewModelSongLoopInInTicks = viewModel.getSongLoopInInTicks();
                    }
                    updateLiveDataRegistration(9, viewModelSongLoopInInTicks);


                    // read (viewModel.songLoopInInTicks.getValue() >= 0.0f)
                    viewModelSongLoopInInTicksSet = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSongLoopInInTicks != null ? viewModelSongLoopInInTicks.getValue() : null) >= (0.0f);
            }
            // A missing seek LiveData or value unboxes to 0.0f, so the seek indicator is still
            // updated, with a value of zero.
            if ((dirtyFlags & 0xa0400L) != 0) {
                    androidx.lifecycle.MutableLiveData<java.lang.Float> viewModelSongSequenceSeek = null;
                    if (viewModel != null) {
                        // read viewModel.songSequenceSeek
                        viewModelSongSequenceSeek = viewModel.getSongSequenceSeek();
                    }
                    updateLiveDataRegistration(10, viewModelSongSequenceSeek);
                    // read viewModel.songSequenceSeek.getValue()
                    viewModelSongSequenceSeekGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSongSequenceSeek != null ? viewModelSongSequenceSeek.getValue() : null);
            }
        }
        // globalScrollY is not a view model member, so it is unboxed outside the view model
        // section whenever bit 0x40000 or the full-rebind bit is set.
        if ((dirtyFlags & 0xc0000L) != 0) {

                // read globalScrollY
                globalScrollYUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(globalScrollY);
        }
        // a non-empty selection or clipboard needs the recording state as well
        if ((dirtyFlags & 0xa00000L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isInRecordingState
                    viewModelIsInRecordingState = viewModel.isInRecordingState();
                }
                updateLiveDataRegistration(6, viewModelIsInRecordingState);
                if (viewModelIsInRecordingState != null) {
                    // read viewModel.isInRecordingState.getValue()
                    viewModelIsInRecordingStateGetValue = viewModelIsInRecordingState.getValue();
                }
                // read !viewModel.isInRecordingState.getValue()
                notInRecordingState = !androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsInRecordingStateGetValue);
        }


        // For example, 2 selected ids with recording off give true, while 2 selected ids with
        // recording on give false, and an empty selection gives false without consulting the
        // recording state.
        if ((dirtyFlags & 0xa00c0L) != 0) {

                // read (viewModel.noteItemIdsSelected.size() > 0) ? !viewModel.isInRecordingState.getValue() : false
                selectionEditEnabled = ((viewModelNoteItemIdsSelectedNotEmpty) ? (notInRecordingState) : (false));
        }
        // Paste follows the same rule using the clipboard size, so an empty clipboard always
        // disables paste.
        if ((dirtyFlags & 0xa0042L) != 0) {

                // read (viewModel.noteItemsClipBoard.size() > 0) ? !viewModel.isInRecordingState.getValue() : false
                pasteEnabled = ((viewModelNoteItemsClipBoardNotEmpty) ? (notInRecordingState) : (false));
        }
        // batch finished
        if ((dirtyFlags & 0xa0020L) != 0) {

            // When browsing is on, the browsing group is shown and the browse button is marked
            // selected; otherwise the timeline rule is shown instead.
            com.evlevan.remixlive.utils.BindingUtilsKt.displayVisible(this.browsingGroup, viewModelSongSequenceBrowsedGet);
            com.evlevan.remixlive.utils.BindingUtilsKt.setSelected(this.songSequenceBrowse, viewModelSongSequenceBrowsedGet);
            com.evlevan.remixlive.utils.BindingUtilsKt.displayVisible(this.songSequenceTimelineRule, notViewModelSongSequenceBrowsed);
        }
        if ((dirtyFlags & 0x84000L) != 0) {

                // The same horizontal scroll value is pushed to three views so they stay aligned
                // while scrolling.
                com.evlevan.remixlive.utils.BindingUtilsKt.setNotes(this.mboundView5, globalScrollXUnboxed);
                com.evlevan.remixlive.utils.BindingUtilsKt.setNotes(this.songSequenceContainer, globalScrollXUnboxed);
                com.evlevan.remixlive.utils.BindingUtilsKt.setNotes(this.songSequenceTimelineRule, globalScrollXUnboxed);
        }
        if ((dirtyFlags & 0xa0400L) != 0) {

            // The seek value is applied only when the seek LiveData, the view model or a full
            // rebind is dirty.
            com.evlevan.remixlive.utils.BindingUtilsKt.setSongSequenceNormalSeek(this.seekIndicator, viewModelSongSequenceSeekGetValue);
        }
        // The listeners never change, so they are attached only on a full rebind, marked by bit
        // 19.
        if ((dirtyFlags & 0x80000L) != 0) {

            this.sequenceCopyBtn.setOnClickListener(mCallback22);
            this.sequenceCutBtn.setOnClickListener(mCallback23);
            this.sequenceDeleteBtn.setOnClickListener(mCallback25);
            this.sequencePasteBtn.setOnClickListener(mCallback24);
            this.songSequenceBrowse.setOnClickListener(mCallback21);
        }
        // Copy, cut and delete share one enabled value, so all three always switch together.
        if ((dirtyFlags & 0xa00c0L) != 0) {

            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.sequenceCopyBtn, selectionEditEnabled);
            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.sequenceCutBtn, selectionEditEnabled);
            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.sequenceDeleteBtn, selectionEditEnabled);
        }
        if ((dirtyFlags & 0x88000L) != 0) {

            // The arrow position comes straight from the contextualOptionsPosition variable, with
            // null turned into 0.0f.
            com.evlevan.remixlive.utils.BindingUtilsKt.setMiddleArrowPosition(this.sequenceOptionsArrow, contextualOptionsPositionUnboxed);
        }
        if ((dirtyFlags & 0xa0042L) != 0) {

            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.sequencePasteBtn, pasteEnabled);
        }
        // setScrollY is applied only when the build SDK level is at least 14; on lower levels the
        // three views keep their scroll position.
        if ((dirtyFlags & 0xc0000L) != 0 && getBuildSdkInt() >= 14) {

            this.songSequenceColumnRuleLayout.setScrollY(globalScrollYUnboxed);
            this.songSequenceContainer.setScrollY(globalScrollYUnboxed);
            this.songSequenceDashedView.setScrollY(globalScrollYUnboxed);
        }
        // The sequence length goes to three views at once so the container, the summary and the
        // rule agree on the number of beats.
        if ((dirtyFlags & 0xa0100L) != 0) {

            this.songSequenceContainer.setNumBeats(viewModelSongSequenceLengthInBeatsGet);
            this.songSequenceSummary.setLengthInBeats(viewModelSongSequenceLengthInBeatsGet);
            this.songSequenceTimelineRule.setNumBeats(viewModelSongSequenceLengthInBeatsGet);
        }
        if ((dirtyFlags & 0xa0001L) != 0) {

            // The container receives bpm only when bpm, the view model or a full rebind is dirty.
            this.songSequenceContainer.setBpm(viewModelSongSequenceBpmGet);
        }
        if ((dirtyFlags & 0x81000L) != 0) {

            // Beat size is applied to the container and the rule together, so the grid and the
            // ruler keep the same scale.
            this.songSequenceContainer.setBeatSize(beatSizeUnboxed);
            this.songSequenceTimelineRule.setBeatSize(beatSizeUnboxed);
        }
        // Copy-all and delete-all depend only on the recording state, not on the selection or the
        // clipboard.
        if ((dirtyFlags & 0xa0040L) != 0) {

            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.songSequenceCopyAllBtn, notInRecordingState);
            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.songSequenceDeleteAllBtn, notInRecordingState);
        }
        if ((dirtyFlags & 0x82000L) != 0) {

            // The dashed view uses the unboxed flag, where null counts as false, while the toolbar
            // receives the boxed value, including null.
            com.evlevan.remixlive.utils.BindingUtilsKt.displayVisible(this.songSequenceDashedView, playOnUnboxed);
            this.toolbar.setPlayOn(playOn);
        }
        if ((dirtyFlags & 0xa0008L) != 0) {

            // The array may be null when the LiveData or its value is missing, and it is passed to
            // the helper as is.
            com.evlevan.remixlive.utils.BindingUtilsKt.setTracksControlledByTimeline(this.songSequenceDashedView, viewModelTracksControlledByTimelineArrayGetValue);
        }
        if ((dirtyFlags & 0xa0200L) != 0) {

            com.evlevan.remixlive.utils.BindingUtilsKt.displayVisibleGone(this.songSequenceLoopView, viewModelSongLoopInInTicksSet);
        }
        if ((dirtyFlags & 0xa0004L) != 0) {

            // One flag drives both the loop view's selected state and the summary's
            // onLoopActivated call.
            com.evlevan.remixlive.utils.BindingUtilsKt.setSelected(this.songSequenceLoopView, viewModelSongSequenceLoopEnabledGet);
            com.evlevan.remixlive.utils.BindingUtilsKt.onLoopActivated(this.songSequenceSummary, viewModelSongSequenceLoopEnabledGet);
        }
        if ((dirtyFlags & 0x80800L) != 0) {

            // The preview receives the window ratio only when that variable or a full rebind is
            // dirty, with null turned into 0.0f.
            this.songSequencePreview.setVisibleWindowRatio(visibleWindowRatioUnboxed);
        }
        if ((dirtyFlags & 0xa0000L) != 0) {

            // The toolbar receives the same view model object, and any resulting bindings run in
            // the executeBindingsOn call at the end of this method.
            this.toolbar.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x90000L) != 0) {

            // stopOn is passed through boxed and is not used by any view in this layout.
            this.toolbar.setStopOn(stopOn);
        }
        // Running the toolbar's bindings last means the values set on it earlier in this pass are
        // shown in the same frame.
        executeBindingsOn(toolbar);
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel
        com.evlevan.remixlive.viewmodels.SongSequenceViewModel viewModel = mViewModel;
        // !view.selected
        boolean singeSequenceScoped = false;
        // view.selected
        boolean viewSelected = false;
        // view
        android.view.View view = null;



        // sourceId is the id given to each listener in the constructor. Every case checks for a
        // null view model first, so a click that arrives before setViewModel does nothing.
        switch(sourceId) {
            case 1: {

                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    view = callbackArg_0;
                    if (view != null) {
                        // read view.selected()
                        viewSelected = view.isSelected();
                    
                        singeSequenceScoped = !viewSelected;

                        viewModel.browseSongSequence(singeSequenceScoped);
                    }
                }
                break;
            }
            case 2: {

                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    // Id 2 belongs to sequenceCopyBtn.
                    viewModel.copySelectedNotes();
                }
                break;
            }
            case 3: {

                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    // Id 3 belongs to sequenceCutBtn.
                    viewModel.cutSelectedNotes();
                }
                break;
            }
            case 4: {

                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    // Id 4 belongs to sequencePasteBtn.
                    viewModel.pasteCopiedNotes();
                }
                break;
            }
            case 5: {

                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    // Id 5 belongs to sequenceDeleteBtn.
                    viewModel.deleteSelectedNotes();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.songSequenceBpm
        flag 1 (0x2L): viewModel.noteItemsClipBoard
        flag 2 (0x4L): viewModel.songSequenceLoopEnabled
        flag 3 (0x8L): viewModel.tracksControlledByTimelineArray
        flag 4 (0x10L): toolbar
        flag 5 (0x20L): viewModel.songSequenceBrowsed
        flag 6 (0x40L): viewModel.isInRecordingState
        flag 7 (0x80L): viewModel.noteItemIdsSelected
        flag 8 (0x100L): viewModel.songSequenceLengthInBeats
        flag 9 (0x200L): viewModel.songLoopInInTicks
        flag 10 (0x400L): viewModel.songSequenceSeek
        flag 11 (0x800L): visibleWindowRatio
        flag 12 (0x1000L): beatSize
        flag 13 (0x2000L): playOn
        flag 14 (0x4000L): globalScrollX
        flag 15 (0x8000L): contextualOptionsPosition
        flag 16 (0x10000L): stopOn
        flag 17 (0x20000L): viewModel
        flag 18 (0x40000L): globalScrollY
        flag 19 (0x80000L): invalidateAll
        flag 20 (0x100000L): viewModel.noteItemIdsSelected.size() > 0 is false
        flag 21 (0x200000L): viewModel.noteItemIdsSelected.size() > 0 is true
        flag 22 (0x400000L): viewModel.noteItemsClipBoard.size() > 0 is false
        flag 23 (0x800000L): viewModel.noteItemsClipBoard.size() > 0 is true
    flag mapping end*/
}
