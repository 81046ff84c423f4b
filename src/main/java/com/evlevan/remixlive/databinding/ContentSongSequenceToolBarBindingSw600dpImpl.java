/*
 * Binds the wide-screen song sequence toolbar to a SongSequenceViewModel and two nullable Boolean
 * flags, updating only the views whose inputs changed. Setters and observable callbacks OR bits
 * into mDirtyFlags and request a rebind. executeBindings then takes a snapshot of the mask, clears
 * it, reads the view model's observables while re-registering them, and enables or selects
 * buttons. Edit and transport buttons are enabled only while recording is not in progress. Ten
 * click listeners carry source ids 1 to 10, which _internalCallbackOnClick maps to view model
 * actions; a click does nothing while no view model is set.
 */
package com.evlevan.remixlive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.evlevan.common.objects.NoteItem;
import com.evlevan.remixlive.generated.callback.OnClickListener;
import com.evlevan.remixlive.utils.BindingUtilsKt;
import com.evlevan.remixlive.viewmodels.SongSequenceViewModel;

/**
 * Acts as the target of every OnClickListener built in the constructor, so all ten button clicks
 * funnel into _internalCallbackOnClick.
 */
public class ContentSongSequenceToolBarBindingSw600dpImpl extends ContentSongSequenceToolBarBinding implements com.evlevan.remixlive.generated.callback.OnClickListener.Listener {

    @Nullable private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Bits 0x1 to 0x20 mark the six observed view model fields (local ids 0 to 5), 0x40 playOn,
     * 0x80 stopOn, 0x100 viewModel and 0x200 a full rebind. Starting at -1 (all bits set) means
     * the first pass treats everything as changed.
     */
    private long mDirtyFlags = -1L;
    /**
     * Each listener is created once with a fixed source id and attached only on a full rebind, so
     * the id, not the field, decides the action.
     */
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback9;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback8;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback7;
    private final View.OnClickListener mCallback3;

    public ContentSongSequenceToolBarBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Expects 14 bound views, indexed 0 to 13 in the order the private constructor casts them.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 14, sIncludes, sViewsWithIds));
    }
    private ContentSongSequenceToolBarBindingSw600dpImpl(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // The 6 is the number of observable slots, matching localFieldId 0 to 5 in onFieldChange
        // and the updateRegistration calls in executeBindings.
        super(bindingComponent, root[0], 6
            , (Flow) bindings[5]
            , (ImageButton) bindings[3]
            , (ImageButton) bindings[10]
            , (ImageButton) bindings[9]
            , (ImageButton) bindings[11]
            , (ImageButton) bindings[1]
            , (ImageButton) bindings[8]
            , (ImageButton) bindings[12]
            , (ImageButton) bindings[0]
            , (Button) bindings[13]
            , (ImageButton) bindings[2]
            , (ImageButton) bindings[7]
            , (Flow) bindings[4]
            , (Flow) bindings[6]
            );
        // Clears the tags on the bound views now that mapBindings has located them by those tags.
        this.editFlow.setTag(null);
        this.loopBtn.setTag(null);
        this.songSequenceCopy.setTag(null);
        this.songSequenceCut.setTag(null);
        this.songSequencePaste.setTag(null);
        this.songSequencePlayBtn.setTag(null);
        this.songSequenceRedo.setTag(null);
        this.songSequenceRemove.setTag(null);
        this.songSequenceSeekBackBtn.setTag(null);
        this.songSequenceShare.setTag(null);
        this.songSequenceStopBtn.setTag(null);
        this.songSequenceUndo.setTag(null);
        this.transportFlow.setTag(null);
        this.undoRedoFlow.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new OnClickListener(this, 6);
        // The source id passed here is the case number handled in _internalCallbackOnClick, for
        // example 2 calls playSong.
        mCallback2 = new OnClickListener(this, 2);
        mCallback9 = new OnClickListener(this, 9);
        mCallback5 = new OnClickListener(this, 5);
        mCallback1 = new OnClickListener(this, 1);
        mCallback8 = new OnClickListener(this, 8);
        mCallback4 = new OnClickListener(this, 4);
        mCallback10 = new OnClickListener(this, 10);
        mCallback7 = new OnClickListener(this, 7);
        mCallback3 = new OnClickListener(this, 3);
        // Forces the first executeBindings to set click listeners and read every input.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, which is sufficient because every mask tested in
            // executeBindings includes 0x200.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from a setter, an observed field or invalidateAll, counts as a
            // pending binding until executeBindings clears the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Recognises only variable ids 48, 61 and 64 and returns false for anything else. A value
        // of the wrong type for a known id fails the cast and throws.
        boolean variableSet = true;
        if (48 == variableId) {
            setPlayOn((java.lang.Boolean) variable);
        }
        else if (61 == variableId) {
            setStopOn((java.lang.Boolean) variable);
        }
        else if (64 == variableId) {
            setViewModel((com.evlevan.remixlive.viewmodels.SongSequenceViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPlayOn(@Nullable java.lang.Boolean PlayOn) {
        // Storing the field before raising the bit ensures the next executeBindings reads the new
        // value. Bit 0x40 only reaches the play button's selected state.
        this.mPlayOn = PlayOn;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setStopOn(@Nullable java.lang.Boolean StopOn) {
        this.mStopOn = StopOn;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.evlevan.remixlive.viewmodels.SongSequenceViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x100 is part of every view model mask (0x3xx), so a new view model re-reads and
            // re-registers all six observables and recomputes every enabled state.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(64);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot used in updateRegistration, so slot 0 is the clipboard list, 2
        // the recording LiveData, and so on. Unknown slots return false, and no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNoteItemsClipBoard((androidx.databinding.ObservableArrayList<com.evlevan.common.objects.NoteItem>) object, fieldId);
            case 1 :
                return onChangeViewModelSongSequenceLoopEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelIsInRecordingState((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelSongSequenceUndoEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewModelNoteItemIdsSelected((androidx.databinding.ObservableArrayList<java.lang.Long>) object, fieldId);
            case 5 :
                return onChangeViewModelSongSequenceRedoEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelNoteItemsClipBoard(androidx.databinding.ObservableArrayList<com.evlevan.common.objects.NoteItem> ViewModelNoteItemsClipBoard, int fieldId) {
        // Only fieldId 0, the whole-object change, marks the field dirty; any other property id
        // returns false and leaves the views untouched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSongSequenceLoopEnabled(androidx.databinding.ObservableBoolean ViewModelSongSequenceLoopEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsInRecordingState(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsInRecordingState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSongSequenceUndoEnabled(androidx.databinding.ObservableBoolean ViewModelSongSequenceUndoEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNoteItemIdsSelected(androidx.databinding.ObservableArrayList<java.lang.Long> ViewModelNoteItemIdsSelected, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSongSequenceRedoEnabled(androidx.databinding.ObservableBoolean ViewModelSongSequenceRedoEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and zeroed under the lock, so a change arriving during this pass sets
        // a fresh bit and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are copied to locals so that one pass uses a consistent set of values even if a
        // setter runs concurrently.
        java.lang.Boolean playOn = mPlayOn;
        java.lang.Boolean stopOn = mStopOn;
        SongSequenceViewModel viewModel = mViewModel;
        boolean playOnUnbox = false;
        boolean stopOnUnbox = false;
        ObservableArrayList<NoteItem> viewModelNoteItemsClipBoard = null;
        boolean viewModelNoteItemsClipBoardNotEmpty = false;
        ObservableBoolean viewModelSongSequenceLoopEnabled1 = null;
        boolean viewModelSongSequenceLoopEnabled = false;
        MutableLiveData<Boolean> viewModelIsInRecordingState = null;
        java.lang.Boolean viewModelIsInRecordingStateGetValue = null;
        boolean viewModelNotRecording = false;
        boolean viewModelNotRecordingUnbox = false;
        ObservableBoolean viewModelSongSequenceUndoEnabled1 = null;
        boolean viewModelSongSequenceUndoEnabled = false;
        ObservableArrayList<Long> viewModelNoteItemIdsSelected = null;
        boolean viewModelNoteItemIdsSelectedNotEmpty = false;
        ObservableBoolean viewModelSongSequenceRedoEnabled1 = null;
        boolean viewModelSongSequenceRedoEnabled = false;

        // safeUnbox turns a null Boolean into false, so a playOn of null leaves the play button
        // unselected.
        if ((dirtyFlags & 0x240L) != 0) {
            playOnUnbox = ViewDataBinding.safeUnbox(playOn);
        }
        if ((dirtyFlags & 0x280L) != 0) {
            stopOnUnbox = ViewDataBinding.safeUnbox(stopOn);
        }
        // 0x33f covers the full rebind, the view model and all six observable bits; the inner
        // tests narrow this to the blocks whose inputs changed.
        if ((dirtyFlags & 0x33fL) != 0) {

            // The clipboard is read when the list itself (0x1) or the recording state (0x4)
            // changed, because the paste button depends on both.
            if ((dirtyFlags & 0x305L) != 0) {
                    // read viewModel.noteItemsClipBoard
                    if (viewModel != null) {
                        viewModelNoteItemsClipBoard = viewModel.getNoteItemsClipBoard();
                    }
                    // Re-registering slot 0 moves observation to the current list, or drops it
                    // when the view model or list is null.
                    updateRegistration(0, viewModelNoteItemsClipBoard);

                    // read viewModel.noteItemsClipBoard.size() > 0
                    viewModelNoteItemsClipBoardNotEmpty = ((viewModelNoteItemsClipBoard) != (null) ? (viewModelNoteItemsClipBoard.size()) : (0)) > 0;
                // The extra bits 0x20000 and 0x10000 are set only in the local copy. They record
                // whether the clipboard has items, and 0x20000 later triggers the recording
                // re-read.
                if((dirtyFlags & 0x305L) != 0) {
                    if(viewModelNoteItemsClipBoardNotEmpty) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
            }
            if ((dirtyFlags & 0x302L) != 0) {
                    // read viewModel.songSequenceLoopEnabled
                    if (viewModel != null) {
                        viewModelSongSequenceLoopEnabled1 = viewModel.getSongSequenceLoopEnabled();
                    }
                    updateRegistration(1, viewModelSongSequenceLoopEnabled1);

                    // read viewModel.songSequenceLoopEnabled.get()
                    if (viewModelSongSequenceLoopEnabled1 != null) {
                        viewModelSongSequenceLoopEnabled = viewModelSongSequenceLoopEnabled1.get();
                    }
            }
            if ((dirtyFlags & 0x304L) != 0) {
                    // read viewModel.isInRecordingState
                    if (viewModel != null) {
                        viewModelIsInRecordingState = viewModel.isInRecordingState();
                    }
                    // LiveData uses its own registration call. Slot 2 must stay the recording
                    // state, because onFieldChange casts slot 2 to MutableLiveData.
                    updateLiveDataRegistration(2, viewModelIsInRecordingState);

                    // read viewModel.isInRecordingState.getValue()
                    if (viewModelIsInRecordingState != null) {
                        viewModelIsInRecordingStateGetValue = viewModelIsInRecordingState.getValue();
                    }

                    // A null LiveData value unboxes to false, so an unknown recording state counts
                    // as not recording and leaves play, seek back and share enabled.
                    viewModelNotRecording = !ViewDataBinding.safeUnbox(viewModelIsInRecordingStateGetValue);
                    viewModelNotRecordingUnbox = ViewDataBinding.safeUnbox(Boolean.valueOf(viewModelNotRecording));
            }
            if ((dirtyFlags & 0x30cL) != 0) {
                    // read viewModel.songSequenceUndoEnabled
                    if (viewModel != null) {
                        viewModelSongSequenceUndoEnabled1 = viewModel.getSongSequenceUndoEnabled();
                    }
                    updateRegistration(3, viewModelSongSequenceUndoEnabled1);

                    // read viewModel.songSequenceUndoEnabled.get()
                    if (viewModelSongSequenceUndoEnabled1 != null) {
                        viewModelSongSequenceUndoEnabled = viewModelSongSequenceUndoEnabled1.get();
                    }
                // 0x8000 marks undo as available and 0x4000 as unavailable; only 0x8000 is in the
                // 0x2a800 test below.
                if((dirtyFlags & 0x30cL) != 0) {
                    if(viewModelSongSequenceUndoEnabled) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
            }
            if ((dirtyFlags & 0x314L) != 0) {
                    // read viewModel.noteItemIdsSelected
                    if (viewModel != null) {
                        viewModelNoteItemIdsSelected = viewModel.getNoteItemIdsSelected();
                    }
                    updateRegistration(4, viewModelNoteItemIdsSelected);

                    // read viewModel.noteItemIdsSelected.size() > 0
                    viewModelNoteItemIdsSelectedNotEmpty = ((viewModelNoteItemIdsSelected) != (null) ? (viewModelNoteItemIdsSelected.size()) : (0)) > 0;
                if((dirtyFlags & 0x314L) != 0) {
                    if(viewModelNoteItemIdsSelectedNotEmpty) {
                            // A non-empty selection sets 0x2000. For example, selecting one note
                            // sets 0x10 and then 0x2000, which causes recording to be re-read
                            // before copy, cut and remove are enabled.
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
            }
            if ((dirtyFlags & 0x324L) != 0) {
                    // read viewModel.songSequenceRedoEnabled
                    if (viewModel != null) {
                        viewModelSongSequenceRedoEnabled1 = viewModel.getSongSequenceRedoEnabled();
                    }
                    updateRegistration(5, viewModelSongSequenceRedoEnabled1);

                    // read viewModel.songSequenceRedoEnabled.get()
                    if (viewModelSongSequenceRedoEnabled1 != null) {
                        viewModelSongSequenceRedoEnabled = viewModelSongSequenceRedoEnabled1.get();
                    }
                if((dirtyFlags & 0x324L) != 0) {
                    if(viewModelSongSequenceRedoEnabled) {
                            // Redo availability uses 0x800/0x400, completing the four true-branch
                            // bits 0x800, 0x2000, 0x8000 and 0x20000 that make up 0x2a800.
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
            }
        }

        // the recording state is re-read whenever one of the enable conditions above holds
        if ((dirtyFlags & 0x2a800L) != 0) {
                // Without this re-read, viewModelNotRecording would keep its default false
                // whenever 0x304 did not match. For example, a change to undo alone (0x8) would
                // then disable undo even when not recording.
                if (viewModel != null) {
                    viewModelIsInRecordingState = viewModel.isInRecordingState();
                }
                updateLiveDataRegistration(2, viewModelIsInRecordingState);

                if (viewModelIsInRecordingState != null) {
                    viewModelIsInRecordingStateGetValue = viewModelIsInRecordingState.getValue();
                }

                viewModelNotRecording = !ViewDataBinding.safeUnbox(viewModelIsInRecordingStateGetValue);
        }
        boolean viewModelSongSequenceRedoEnabledNotRecording = false;
        if ((dirtyFlags & 0x324L) != 0) {
            // Redo is enabled only when the view model allows it and recording is off; for
            // example, redo allowed while recording gives false.
            viewModelSongSequenceRedoEnabledNotRecording = ((viewModelSongSequenceRedoEnabled)) ? (viewModelNotRecording) : (false);
        }
        boolean viewModelNoteItemIdsSelectedNotEmptyNotRecording = false;
        if ((dirtyFlags & 0x314L) != 0) {
            viewModelNoteItemIdsSelectedNotEmptyNotRecording = ((viewModelNoteItemIdsSelectedNotEmpty)) ? (viewModelNotRecording) : (false);
        }
        boolean viewModelSongSequenceUndoEnabledNotRecording = false;
        if ((dirtyFlags & 0x30cL) != 0) {
            viewModelSongSequenceUndoEnabledNotRecording = ((viewModelSongSequenceUndoEnabled)) ? (viewModelNotRecording) : (false);
        }
        boolean viewModelNoteItemsClipBoardNotEmptyNotRecording = false;
        if ((dirtyFlags & 0x305L) != 0) {
            viewModelNoteItemsClipBoardNotEmptyNotRecording = ((viewModelNoteItemsClipBoardNotEmpty)) ? (viewModelNotRecording) : (false);
        }
        // Click listeners are attached only on a full rebind (0x200), since the listener objects
        // never change.
        if ((dirtyFlags & 0x200L) != 0) {
            this.loopBtn.setOnClickListener(mCallback4);
            this.songSequenceCopy.setOnClickListener(mCallback8);
            this.songSequenceCut.setOnClickListener(mCallback7);
            this.songSequencePaste.setOnClickListener(mCallback9);
            this.songSequencePlayBtn.setOnClickListener(mCallback2);
            this.songSequenceRedo.setOnClickListener(mCallback6);
            this.songSequenceRemove.setOnClickListener(mCallback10);
            this.songSequenceSeekBackBtn.setOnClickListener(mCallback1);
            this.songSequenceStopBtn.setOnClickListener(mCallback3);
            this.songSequenceUndo.setOnClickListener(mCallback5);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            // Loop reflects state through the selected flag, not enablement, so it stays clickable
            // during recording.
            com.evlevan.remixlive.utils.BindingUtilsKt.setSelected(this.loopBtn, viewModelSongSequenceLoopEnabled);
        }
        if ((dirtyFlags & 0x314L) != 0) {
            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.songSequenceCopy, viewModelNoteItemIdsSelectedNotEmptyNotRecording);
            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.songSequenceCut, viewModelNoteItemIdsSelectedNotEmptyNotRecording);
            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.songSequenceRemove, viewModelNoteItemIdsSelectedNotEmptyNotRecording);
        }
        if ((dirtyFlags & 0x305L) != 0) {
            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.songSequencePaste, viewModelNoteItemsClipBoardNotEmptyNotRecording);
        }
        // Play, seek back and share depend only on the recording state, so a change to the view
        // model or recording state (0x304) is enough to refresh them.
        if ((dirtyFlags & 0x304L) != 0) {
            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.songSequencePlayBtn, viewModelNotRecordingUnbox);
            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.songSequenceSeekBackBtn, viewModelNotRecordingUnbox);
            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.songSequenceShare, viewModelNotRecordingUnbox);
        }
        // The play and stop buttons show their on state through selection, driven by the playOn
        // and stopOn variables rather than the view model.
        if ((dirtyFlags & 0x240L) != 0) {
            com.evlevan.remixlive.utils.BindingUtilsKt.setSelected(this.songSequencePlayBtn, playOnUnbox);
        }
        if ((dirtyFlags & 0x324L) != 0) {
            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.songSequenceRedo, viewModelSongSequenceRedoEnabledNotRecording);
        }
        if ((dirtyFlags & 0x280L) != 0) {
            com.evlevan.remixlive.utils.BindingUtilsKt.setSelected(this.songSequenceStopBtn, stopOnUnbox);
        }
        if ((dirtyFlags & 0x30cL) != 0) {
            com.evlevan.remixlive.utils.BindingUtilsKt.setEnabled(this.songSequenceUndo, viewModelSongSequenceUndoEnabledNotRecording);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.evlevan.remixlive.viewmodels.SongSequenceViewModel viewModel = mViewModel;
        // The view model is read once into a local so that the null check and the call use the
        // same instance.
        boolean viewModelNotNull = (viewModel) != (null);

        // Ids match the constructor's listeners: 1 seek back, 2 play, 3 stop, 4 loop, 5 undo, 6
        // redo, 7 cut, 8 copy, 9 paste, 10 delete.
        switch(sourceId) {
            case 1:
                if (viewModelNotNull) {
                    viewModel.seekBackSong();
                }
                break;
            case 2:
                if (viewModelNotNull) {
                    viewModel.playSong();
                }
                break;
            case 3:
                if (viewModelNotNull) {
                    viewModel.stopSong();
                }
                break;
            case 4:
                if (viewModelNotNull) {
                    viewModel.toggleLoop();
                }
                break;
            case 5:
                if (viewModelNotNull) {
                    viewModel.undoEdit();
                }
                break;
            case 6:
                if (viewModelNotNull) {
                    viewModel.redoEdit();
                }
                break;
            case 7:
                if (viewModelNotNull) {
                    viewModel.cutSelectedNotes();
                }
                break;
            case 8:
                if (viewModelNotNull) {
                    viewModel.copySelectedNotes();
                }
                break;
            case 9:
                if (viewModelNotNull) {
                    viewModel.pasteCopiedNotes();
                }
                break;
            case 10:
                if (viewModelNotNull) {
                    viewModel.deleteSelectedNotes();
                }
                break;
        }
    }
}
