/*
 * Data binding for the song toolbar layout: it keeps the toolbar's buttons and layout Flow
 * helpers, plus the bound variables playOn, stopOn and viewModel. Concrete subclasses implement
 * the three setters; callers obtain one through inflate, which lets DataBindingUtil return the
 * right subclass, then set the variables.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.viewmodels.SongSequenceViewModel;

/**
 * Binding of the song screen's toolbar (layout content_song_sequence_tool_bar): transport, loop,
 * undo/redo, edit and share buttons.
 */
public abstract class ContentSongSequenceToolBarBinding extends ViewDataBinding {
    /**
     * ConstraintLayout's virtual Flow helper, not a coroutine flow: it arranges the views it
     * references and draws nothing itself.
     */
    @NonNull public final Flow editFlow;
    @NonNull public final ImageButton loopBtn;
    @NonNull public final ImageButton songSequenceCopy;
    @NonNull public final ImageButton songSequenceCut;
    @NonNull public final ImageButton songSequencePaste;
    @NonNull public final ImageButton songSequencePlayBtn;
    @NonNull public final ImageButton songSequenceRedo;
    @NonNull public final ImageButton songSequenceRemove;
    @NonNull public final ImageButton songSequenceSeekBackBtn;
    /**
     * The only text Button; every other control here is an ImageButton.
     */
    @NonNull public final Button songSequenceShare;
    @NonNull public final ImageButton songSequenceStopBtn;
    @NonNull public final ImageButton songSequenceUndo;
    @NonNull public final Flow transportFlow;
    @NonNull public final Flow undoRedoFlow;

    /**
     * Boxed and nullable, so each bound variable is null until its setter runs.
     */
    @Nullable protected Boolean mPlayOn;
    @Nullable protected Boolean mStopOn;
    @Nullable protected SongSequenceViewModel mViewModel;

    /**
     * The views arrive already found; localFieldCount is the number of observable values the base
     * class tracks for this binding.
     */
    protected ContentSongSequenceToolBarBinding(Object bindingComponent, View root, int localFieldCount,
            Flow editFlow, ImageButton loopBtn, ImageButton songSequenceCopy, ImageButton songSequenceCut,
            ImageButton songSequencePaste, ImageButton songSequencePlayBtn, ImageButton songSequenceRedo,
            ImageButton songSequenceRemove, ImageButton songSequenceSeekBackBtn, Button songSequenceShare,
            ImageButton songSequenceStopBtn, ImageButton songSequenceUndo, Flow transportFlow, Flow undoRedoFlow) {
        super(bindingComponent, root, localFieldCount);
        this.editFlow = editFlow;
        this.loopBtn = loopBtn;
        this.songSequenceCopy = songSequenceCopy;
        this.songSequenceCut = songSequenceCut;
        this.songSequencePaste = songSequencePaste;
        this.songSequencePlayBtn = songSequencePlayBtn;
        this.songSequenceRedo = songSequenceRedo;
        this.songSequenceRemove = songSequenceRemove;
        this.songSequenceSeekBackBtn = songSequenceSeekBackBtn;
        this.songSequenceShare = songSequenceShare;
        this.songSequenceStopBtn = songSequenceStopBtn;
        this.songSequenceUndo = songSequenceUndo;
        this.transportFlow = transportFlow;
        this.undoRedoFlow = undoRedoFlow;
    }

    /**
     * Abstract: each concrete subclass stores the value and applies it to the views.
     */
    public abstract void setPlayOn(@Nullable Boolean playOn);

    public abstract void setStopOn(@Nullable Boolean stopOn);

    public abstract void setViewModel(@Nullable SongSequenceViewModel viewModel);

    /**
     * Null until setViewModel has been called.
     */
    @Nullable
    public SongSequenceViewModel getViewModel() {
        return mViewModel;
    }

    /** Inflates the toolbar's merge layout into parent. */
    @NonNull
    public static ContentSongSequenceToolBarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Attaches to parent at once; a merge layout cannot be inflated detached, hence the
        // required parent.
        return DataBindingUtil.inflate(inflater, R.layout.content_song_sequence_tool_bar, parent, true);
    }
}
