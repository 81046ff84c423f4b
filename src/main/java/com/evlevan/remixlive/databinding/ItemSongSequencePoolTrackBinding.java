/*
 * A hand-written data binding for one pool track row: it shows a pad's name, marks the preview
 * button selected while playing and sets the preview's progress. Each setter stores its value,
 * marks the binding dirty and calls requestRebind. Several changes before the next frame therefore
 * lead to a single executeBindings pass driven by the ViewDataBinding base. hasPendingBindings
 * exposes the dirty flag that gates that pass.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.widgets.BlinkingImageButton;
import com.evlevan.remixlive.R;

/**
 * Binding of a pool track row (layout item_song_sequence_pool_track): the pad's name, its preview
 * button (selected while playing) and the preview's progress.
 */
public class ItemSongSequencePoolTrackBinding extends ViewDataBinding {
    @NonNull public final BlinkingImageButton samplePreviewBtn;
    @NonNull public final TextView sampleNameTv;
    @NonNull public final ProgressBar samplePreviewProgress;

    @Nullable private PadWrapperInfo mPadInfo;
    private boolean mIsPlaying;
    private int mProgress;
    /**
     * Starts true, so the first pending-bindings pass runs even if no setter was called, showing
     * no name, an unselected button and zero progress.
     */
    private boolean mDirty = true;

    private ItemSongSequencePoolTrackBinding(View root) {
        // Passes no binding component and no observable fields. setRootTag below lets
        // DataBindingUtil.getBinding find this binding from the row view.
        super(null, root, 0);
        samplePreviewBtn = root.findViewById(R.id.sample_preview_btn);
        sampleNameTv = root.findViewById(R.id.sample_name_tv);
        samplePreviewProgress = root.findViewById(R.id.sample_preview_progress);
        setRootTag(root);
    }

    @NonNull
    public static ItemSongSequencePoolTrackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // Inflated without attaching: the parent only supplies layout params, and attaching is
        // left to the caller.
        return new ItemSongSequencePoolTrackBinding(inflater.inflate(R.layout.item_song_sequence_pool_track, parent, false));
    }

    @Nullable
    public PadWrapperInfo getPadInfo() {
        return mPadInfo;
    }

    public void setPadInfo(@Nullable PadWrapperInfo padInfo) {
        mPadInfo = padInfo;
        mDirty = true;
        requestRebind();
    }

    public boolean getIsPlaying() {
        return mIsPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
        mDirty = true;
        requestRebind();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        mDirty = true;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Clears the flag before touching the views, so a setter called during this pass marks the
        // binding dirty again instead of being lost.
        mDirty = false;
        // A null pad info gives null text, which TextView shows as empty.
        sampleNameTv.setText(mPadInfo != null ? mPadInfo.name : null);
        samplePreviewBtn.setSelected(mIsPlaying);
        samplePreviewProgress.setProgress(mProgress);
    }

    @Override
    public void invalidateAll() {
        mDirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return mDirty;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
