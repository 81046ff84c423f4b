/*
 * Concrete data binding for the sample-detail layout that applies state synchronously. Every typed
 * setter stores its value and immediately calls executeBindings, which rewrites the following from
 * the current values: the name, details, pack, preview icon and progress, lock icon, rename
 * button, waveform or sequence summary, and drag view. The constructor collects the 42 id-bearing
 * views through mapBindings and binds once, so the views show default values before any setter
 * runs. Nothing is deferred, so hasPendingBindings reports false and the generic setVariable path
 * takes no variable.
 */
package com.evlevan.remixlive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.button.MaterialButton;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples.MediaType;
import com.evlevan.common.widgets.BlinkingImageButton;
import com.evlevan.common.widgets.CursorView;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.SampleWaveformView;
import com.evlevan.remixlive.widget.SequenceSummaryView;

/**
 * Binds fragment_sample_detail: each variable is shown as soon as it is set (name, details, pack,
 * preview state and progress, lock, user-sample actions, waveform or sequence summary, drag views).
 */
public class FragmentSampleDetailBindingImpl extends FragmentSampleDetailBinding {

    /**
     * Maps each view id in the layout to its slot in the array that mapBindings fills. The slots
     * run from 1 to 42 and must match the cast order in the private constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.cursor_waveform, 1);
        sViewsWithIds.put(R.id.do_action_btn, 2);
        sViewsWithIds.put(R.id.drag_sample_info, 3);
        sViewsWithIds.put(R.id.drag_title, 4);
        sViewsWithIds.put(R.id.drag_view, 5);
        sViewsWithIds.put(R.id.duration_info, 6);
        sViewsWithIds.put(R.id.edit_beats_btn, 7);
        sViewsWithIds.put(R.id.edit_beats_label, 8);
        sViewsWithIds.put(R.id.edit_bpm_btn, 9);
        sViewsWithIds.put(R.id.edit_bpm_label, 10);
        sViewsWithIds.put(R.id.edit_instrument_btn, 11);
        sViewsWithIds.put(R.id.edit_instrument_label, 12);
        sViewsWithIds.put(R.id.edit_key_btn, 13);
        sViewsWithIds.put(R.id.edit_key_label, 14);
        sViewsWithIds.put(R.id.edit_name_label, 15);
        sViewsWithIds.put(R.id.edit_sample_type_btn, 16);
        sViewsWithIds.put(R.id.edit_sample_type_label, 17);
        sViewsWithIds.put(R.id.end_guideline, 18);
        sViewsWithIds.put(R.id.flow_duration_size, 19);
        sViewsWithIds.put(R.id.location_label, 20);
        sViewsWithIds.put(R.id.rename_btn, 21);
        sViewsWithIds.put(R.id.sample_details_flow, 22);
        sViewsWithIds.put(R.id.sample_details_tv, 23);
        sViewsWithIds.put(R.id.sample_location_tv, 24);
        sViewsWithIds.put(R.id.sample_locked, 25);
        sViewsWithIds.put(R.id.sample_name_tv, 26);
        sViewsWithIds.put(R.id.sample_preview_btn, 27);
        sViewsWithIds.put(R.id.sample_preview_progress, 28);
        sViewsWithIds.put(R.id.separator_1, 29);
        sViewsWithIds.put(R.id.separator_2, 30);
        sViewsWithIds.put(R.id.separator_3, 31);
        sViewsWithIds.put(R.id.separator_4, 32);
        sViewsWithIds.put(R.id.separator_5, 33);
        sViewsWithIds.put(R.id.separator_6, 34);
        sViewsWithIds.put(R.id.separator_7, 35);
        sViewsWithIds.put(R.id.separator_8, 36);
        sViewsWithIds.put(R.id.sequence_summary_view, 37);
        sViewsWithIds.put(R.id.size_info, 38);
        sViewsWithIds.put(R.id.start_guideline, 39);
        sViewsWithIds.put(R.id.user_collection_edit_btn, 40);
        sViewsWithIds.put(R.id.user_collection_label, 41);
        sViewsWithIds.put(R.id.waveform, 42);
    }

    public FragmentSampleDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 43 is the array size, one more than the highest slot; null means there are no included
        // layouts to bind.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 43, null, sViewsWithIds));
    }

    private FragmentSampleDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are registered, which is why onFieldChange below has nothing to
        // handle. Each slot is cast to the view type the base constructor expects, so a layout
        // view of another type throws a ClassCastException here.
        super(bindingComponent, root, 0
                , (CursorView) bindings[1]
                , (Button) bindings[2]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
                , (ConstraintLayout) bindings[5]
                , (TextView) bindings[6]
                , (MaterialButton) bindings[7]
                , (TextView) bindings[8]
                , (MaterialButton) bindings[9]
                , (TextView) bindings[10]
                , (MaterialButton) bindings[11]
                , (TextView) bindings[12]
                , (MaterialButton) bindings[13]
                , (TextView) bindings[14]
                , (TextView) bindings[15]
                , (MaterialButton) bindings[16]
                , (TextView) bindings[17]
                , (Guideline) bindings[18]
                , (Flow) bindings[19]
                , (TextView) bindings[20]
                , (MaterialButton) bindings[21]
                , (Flow) bindings[22]
                , (TextView) bindings[23]
                , (TextView) bindings[24]
                , (ImageView) bindings[25]
                , (TextView) bindings[26]
                , (BlinkingImageButton) bindings[27]
                , (ProgressBar) bindings[28]
                , (View) bindings[29]
                , (View) bindings[30]
                , (View) bindings[31]
                , (View) bindings[32]
                , (View) bindings[33]
                , (View) bindings[34]
                , (View) bindings[35]
                , (View) bindings[36]
                , (SequenceSummaryView) bindings[37]
                , (TextView) bindings[38]
                , (Guideline) bindings[39]
                , (Button) bindings[40]
                , (TextView) bindings[41]
                , (SampleWaveformView) bindings[42]
                );
        // Clears the tag that mapBindings read from the layout root. setRootTag then attaches this
        // binding to the root, so DataBindingUtil.getBinding can find it from the view.
        root.setTag(null);
        setRootTag(root);
        // Binds once at construction with the default values; null strings and null Booleans here
        // hide the lock icon and the drag view and leave the texts empty.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Rebinds at once on the caller's thread instead of scheduling, so this method and every
        // setter must run on the main thread, like any view update.
        executeBindings();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, because no setter leaves work for a later executePendingBindings.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Generic variable ids are not handled; state enters only through the typed setters.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Every view is rewritten on each call, whichever value changed. The name feeds both the
        // name label and the drag title, and the details feed both the details label and the drag
        // info.
        sampleNameTv.setText(mSampleName);
        dragTitle.setText(mSampleName);
        sampleDetailsTv.setText(mSampleDetails);
        dragSampleInfo.setText(mSampleDetails);
        sampleLocationTv.setText(mPackName);
        // ProgressBar clamps the value into its own min and max.
        samplePreviewProgress.setProgress(mPreviewProgress);
        samplePreviewBtn.setImageResource(mPreviewPlaying ? R.drawable.vector_sample_preview_stop : R.drawable.vector_sample_loop);
        // Boolean.TRUE.equals treats null like false, so an unset lock state hides the icon
        // instead of throwing on unboxing. The drag view at the end follows the same rule.
        sampleLocked.setVisibility(Boolean.TRUE.equals(mIsLocked) ? View.VISIBLE : View.GONE);
        renameBtn.setVisibility(mIsUserSample ? View.VISIBLE : View.GONE);
        // Only the Audio ordinal counts as audio. When mMediaType equals
        // MediaType.Audio.ordinal(), the waveform shows and the sequence summary is gone; any
        // other value, including one outside the enum, gives the reverse.
        boolean audio = mMediaType == MediaType.Audio.ordinal();
        waveform.setVisibility(audio ? View.VISIBLE : View.GONE);
        sequenceSummaryView.setVisibility(audio ? View.GONE : View.VISIBLE);
        dragView.setVisibility(Boolean.TRUE.equals(mIsOnSongSequencePoolContext) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setInstrumentId(int instrumentId) {
        mInstrumentId = instrumentId;
        executeBindings();
    }

    @Override
    public void setKeyId(int keyId) {
        mKeyId = keyId;
        executeBindings();
    }

    @Override
    public void setIsLocked(Boolean isLocked) {
        mIsLocked = isLocked;
        executeBindings();
    }

    @Override
    public void setPreviewProgress(int previewProgress) {
        mPreviewProgress = previewProgress;
        executeBindings();
    }

    @Override
    public void setHasTags(boolean hasTags) {
        mHasTags = hasTags;
        executeBindings();
    }

    @Override
    public void setIsUserSample(boolean isUserSample) {
        mIsUserSample = isUserSample;
        executeBindings();
    }

    @Override
    public void setSampleName(String sampleName) {
        mSampleName = sampleName;
        executeBindings();
    }

    @Override
    public void setPreviewPlaying(boolean previewPlaying) {
        mPreviewPlaying = previewPlaying;
        executeBindings();
    }

    @Override
    public void setIsOnSongSequencePoolContext(Boolean isOnSongSequencePoolContext) {
        mIsOnSongSequencePoolContext = isOnSongSequencePoolContext;
        executeBindings();
    }

    @Override
    public void setIsTablet(boolean isTablet) {
        mIsTablet = isTablet;
        executeBindings();
    }

    @Override
    public void setSampleDetails(String sampleDetails) {
        mSampleDetails = sampleDetails;
        executeBindings();
    }

    @Override
    public void setPackName(String packName) {
        mPackName = packName;
        executeBindings();
    }

    @Override
    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
        executeBindings();
    }
}
