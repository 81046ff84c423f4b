/*
 * Gives typed, final references to the views of the song-sequence screen. These include the
 * timeline container, rule and dashed view, the cue, cursor and seek indicators, the loop view,
 * preview and summary, and the copy, cut, paste and delete buttons with their options layout and
 * arrow. They also include the play-follow animation, the transport bar and the binding of the
 * included toolbar layout. Eight bindable variables (window ratio, beat size, play and stop flags,
 * two scroll offsets, options position and the view model) are boxed nullable fields, so an unset
 * value is null rather than zero or false. An instance comes from inflate, and state goes in
 * through the abstract setters.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.evlevan.common.widgets.ContextualOptionsArrowView;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.viewmodels.SongSequenceViewModel;
import com.evlevan.remixlive.widget.SongSequenceLoopView;
import com.evlevan.remixlive.widget.SongSequenceMainContainer;
import com.evlevan.remixlive.widget.SongSequencePreview;
import com.evlevan.remixlive.widget.SongSequenceSummary;
import com.evlevan.remixlive.widget.SongSequencedDashedView;
import com.evlevan.remixlive.widgets.SongSequenceRuleView;

/**
 * Binding of the song screen (layout fragment_song_sequence): the timeline, its notes, the loop,
 * the selection buttons and the included toolbar.
 */
public abstract class FragmentSongSequenceBinding extends ViewDataBinding {
    /**
     * A ConstraintLayout Group, so visibility set on it applies to every view it references.
     */
    @NonNull public final Group browsingGroup;
    @NonNull public final View cueIndicator;
    @NonNull public final View cursorView;
    @NonNull public final View seekIndicator;
    @NonNull public final Button sequenceCopyBtn;
    @NonNull public final Button sequenceCutBtn;
    @NonNull public final Button sequenceDeleteBtn;
    @NonNull public final ContextualOptionsArrowView sequenceOptionsArrow;
    @NonNull public final ConstraintLayout sequenceOptionsLayout;
    @NonNull public final Button sequencePasteBtn;
    @NonNull public final ImageButton songSequenceBrowse;
    @NonNull public final LinearLayout songSequenceColumnRuleLayout;
    @NonNull public final SongSequenceMainContainer songSequenceContainer;
    @NonNull public final Button songSequenceCopyAllBtn;
    @NonNull public final SongSequencedDashedView songSequenceDashedView;
    @NonNull public final Button songSequenceDeleteAllBtn;
    @NonNull public final SongSequenceLoopView songSequenceLoopView;
    @NonNull public final LottieAnimationView songSequencePlayFollowBtn;
    @NonNull public final SongSequencePreview songSequencePreview;
    @NonNull public final SongSequenceSummary songSequenceSummary;
    @NonNull public final SongSequenceRuleView songSequenceTimelineRule;
    @NonNull public final View songSequenceTransportBar;
    /**
     * A binding object for an included layout rather than a view, so the toolbar's own views are
     * reached through it.
     */
    @NonNull public final ContentSongSequenceToolBarBinding toolbar;

    /**
     * Each of these backing values stays null until its setter runs, so reading one into a
     * primitive without a null check throws a NullPointerException on unboxing.
     */
    @Nullable protected Float mVisibleWindowRatio;
    @Nullable protected Float mBeatSize;
    @Nullable protected Boolean mPlayOn;
    @Nullable protected Integer mGlobalScrollX;
    @Nullable protected Float mContextualOptionsPosition;
    @Nullable protected Boolean mStopOn;
    /**
     * The value getViewModel returns.
     */
    @Nullable protected SongSequenceViewModel mViewModel;
    @Nullable protected Integer mGlobalScrollY;

    /**
     * localFieldCount is the number of observable fields the base class tracks. The view and
     * toolbar arguments are stored once into final fields.
     */
    protected FragmentSongSequenceBinding(Object bindingComponent, View root, int localFieldCount,
            Group browsingGroup, View cueIndicator, View cursorView, View seekIndicator, Button sequenceCopyBtn,
            Button sequenceCutBtn, Button sequenceDeleteBtn, ContextualOptionsArrowView sequenceOptionsArrow,
            ConstraintLayout sequenceOptionsLayout, Button sequencePasteBtn, ImageButton songSequenceBrowse,
            LinearLayout songSequenceColumnRuleLayout, SongSequenceMainContainer songSequenceContainer,
            Button songSequenceCopyAllBtn, SongSequencedDashedView songSequenceDashedView,
            Button songSequenceDeleteAllBtn, SongSequenceLoopView songSequenceLoopView,
            LottieAnimationView songSequencePlayFollowBtn, SongSequencePreview songSequencePreview,
            SongSequenceSummary songSequenceSummary, SongSequenceRuleView songSequenceTimelineRule,
            View songSequenceTransportBar, ContentSongSequenceToolBarBinding toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.browsingGroup = browsingGroup;
        this.cueIndicator = cueIndicator;
        this.cursorView = cursorView;
        this.seekIndicator = seekIndicator;
        this.sequenceCopyBtn = sequenceCopyBtn;
        this.sequenceCutBtn = sequenceCutBtn;
        this.sequenceDeleteBtn = sequenceDeleteBtn;
        this.sequenceOptionsArrow = sequenceOptionsArrow;
        this.sequenceOptionsLayout = sequenceOptionsLayout;
        this.sequencePasteBtn = sequencePasteBtn;
        this.songSequenceBrowse = songSequenceBrowse;
        this.songSequenceColumnRuleLayout = songSequenceColumnRuleLayout;
        this.songSequenceContainer = songSequenceContainer;
        this.songSequenceCopyAllBtn = songSequenceCopyAllBtn;
        this.songSequenceDashedView = songSequenceDashedView;
        this.songSequenceDeleteAllBtn = songSequenceDeleteAllBtn;
        this.songSequenceLoopView = songSequenceLoopView;
        this.songSequencePlayFollowBtn = songSequencePlayFollowBtn;
        this.songSequencePreview = songSequencePreview;
        this.songSequenceSummary = songSequenceSummary;
        this.songSequenceTimelineRule = songSequenceTimelineRule;
        this.songSequenceTransportBar = songSequenceTransportBar;
        this.toolbar = toolbar;
    }

    public abstract void setVisibleWindowRatio(@Nullable Float visibleWindowRatio);

    public abstract void setBeatSize(@Nullable Float beatSize);

    public abstract void setPlayOn(@Nullable Boolean playOn);

    public abstract void setGlobalScrollX(@Nullable Integer globalScrollX);

    public abstract void setContextualOptionsPosition(@Nullable Float contextualOptionsPosition);

    public abstract void setStopOn(@Nullable Boolean stopOn);

    public abstract void setViewModel(@Nullable SongSequenceViewModel viewModel);

    public abstract void setGlobalScrollY(@Nullable Integer globalScrollY);

    @Nullable
    public SongSequenceViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * DataBindingUtil inflates fragment_song_sequence and attaches it only when attachToRoot is
     * true and root is non-null. It returns the binding created for that layout, cast to this type
     * through the generic return.
     */
    @NonNull
    public static FragmentSongSequenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_song_sequence, root, attachToRoot);
    }
}
