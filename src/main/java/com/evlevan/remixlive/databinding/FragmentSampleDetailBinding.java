/*
 * Binds the fragment_sample_detail layout to typed view references and to the values its layout
 * expressions read, such as sample name, lock state and preview progress. The static inflate
 * methods inflate the layout through ViewDataBinding.inflateInternal, and the bind methods attach
 * to an already inflated view. Either path ends in the constructor, which stores each view it is
 * given. Values go in through the abstract setters, and the getters return the protected fields
 * directly.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.evlevan.common.widgets.BlinkingImageButton;
import com.evlevan.common.widgets.CursorView;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.SampleWaveformView;
import com.evlevan.remixlive.widget.SequenceSummaryView;

/**
 * Abstract, so callers get a subclass instance from inflate or bind and must call the setters to
 * supply the bound values.
 */
public abstract class FragmentSampleDetailBinding extends ViewDataBinding {
  /**
   * Each view field is final and set once in the constructor, so it keeps pointing at the same
   * view for the binding's whole life.
   */
  @NonNull
  public final CursorView cursorWaveform;

  @NonNull
  public final Button doActionBtn;

  @NonNull
  public final TextView dragSampleInfo;

  @NonNull
  public final TextView dragTitle;

  @NonNull
  public final ConstraintLayout dragView;

  @NonNull
  public final TextView durationInfo;

  @NonNull
  public final MaterialButton editBeatsBtn;

  @NonNull
  public final TextView editBeatsLabel;

  @NonNull
  public final MaterialButton editBpmBtn;

  @NonNull
  public final TextView editBpmLabel;

  @NonNull
  public final MaterialButton editInstrumentBtn;

  @NonNull
  public final TextView editInstrumentLabel;

  @NonNull
  public final MaterialButton editKeyBtn;

  @NonNull
  public final TextView editKeyLabel;

  @NonNull
  public final TextView editNameLabel;

  @NonNull
  public final MaterialButton editSampleTypeBtn;

  @NonNull
  public final TextView editSampleTypeLabel;

  /**
   * The two guidelines are ConstraintLayout anchors; they hold no data but are exposed like any
   * other view.
   */
  @NonNull
  public final Guideline endGuideline;

  /**
   * Flow helpers arrange their referenced views in a chain, so these two group the duration/size
   * and details text views.
   */
  @NonNull
  public final Flow flowDurationSize;

  @NonNull
  public final TextView locationLabel;

  @NonNull
  public final MaterialButton renameBtn;

  @NonNull
  public final Flow sampleDetailsFlow;

  @NonNull
  public final TextView sampleDetailsTv;

  @NonNull
  public final TextView sampleLocationTv;

  @NonNull
  public final ImageView sampleLocked;

  @NonNull
  public final TextView sampleNameTv;

  @NonNull
  public final BlinkingImageButton samplePreviewBtn;

  @NonNull
  public final ProgressBar samplePreviewProgress;

  /**
   * The eight separators are plain View references with no behaviour of their own.
   */
  @NonNull
  public final View separator1;

  @NonNull
  public final View separator2;

  @NonNull
  public final View separator3;

  @NonNull
  public final View separator4;

  @NonNull
  public final View separator5;

  @NonNull
  public final View separator6;

  @NonNull
  public final View separator7;

  @NonNull
  public final View separator8;

  @NonNull
  public final SequenceSummaryView sequenceSummaryView;

  @NonNull
  public final TextView sizeInfo;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Button userCollectionEditBtn;

  @NonNull
  public final TextView userCollectionLabel;

  @NonNull
  public final SampleWaveformView waveform;

  @Bindable
  protected int mInstrumentId;

  @Bindable
  protected int mKeyId;

  /**
   * A boxed Boolean, unlike the primitive flags, so it starts as null rather than false.
   */
  @Bindable
  protected Boolean mIsLocked;

  /**
   * Until a setter runs, int fields read as 0, boolean fields as false, and String and Boolean
   * fields as null.
   */
  @Bindable
  protected int mPreviewProgress;

  @Bindable
  protected boolean mHasTags;

  @Bindable
  protected boolean mIsUserSample;

  @Bindable
  protected String mSampleName;

  @Bindable
  protected boolean mPreviewPlaying;

  /**
   * Also boxed, so it can be null as well as true or false.
   */
  @Bindable
  protected Boolean mIsOnSongSequencePoolContext;

  @Bindable
  protected boolean mIsTablet;

  @Bindable
  protected String mSampleDetails;

  @Bindable
  protected String mPackName;

  @Bindable
  protected int mMediaType;

  /**
   * The arguments arrive in the same order as the fields are declared, so callers must keep that
   * order or views end up in the wrong fields.
   */
  protected FragmentSampleDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CursorView cursorWaveform, Button doActionBtn, TextView dragSampleInfo, TextView dragTitle,
      ConstraintLayout dragView, TextView durationInfo, MaterialButton editBeatsBtn,
      TextView editBeatsLabel, MaterialButton editBpmBtn, TextView editBpmLabel,
      MaterialButton editInstrumentBtn, TextView editInstrumentLabel, MaterialButton editKeyBtn,
      TextView editKeyLabel, TextView editNameLabel, MaterialButton editSampleTypeBtn,
      TextView editSampleTypeLabel, Guideline endGuideline, Flow flowDurationSize,
      TextView locationLabel, MaterialButton renameBtn, Flow sampleDetailsFlow,
      TextView sampleDetailsTv, TextView sampleLocationTv, ImageView sampleLocked,
      TextView sampleNameTv, BlinkingImageButton samplePreviewBtn, ProgressBar samplePreviewProgress,
      View separator1, View separator2, View separator3, View separator4, View separator5,
      View separator6, View separator7, View separator8, SequenceSummaryView sequenceSummaryView,
      TextView sizeInfo, Guideline startGuideline, Button userCollectionEditBtn,
      TextView userCollectionLabel, SampleWaveformView waveform) {
    // Java requires the superclass constructor to run first, and _localFieldCount sizes the base
    // class's tracking of observed local fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.cursorWaveform = cursorWaveform;
    this.doActionBtn = doActionBtn;
    this.dragSampleInfo = dragSampleInfo;
    this.dragTitle = dragTitle;
    this.dragView = dragView;
    this.durationInfo = durationInfo;
    this.editBeatsBtn = editBeatsBtn;
    this.editBeatsLabel = editBeatsLabel;
    this.editBpmBtn = editBpmBtn;
    this.editBpmLabel = editBpmLabel;
    this.editInstrumentBtn = editInstrumentBtn;
    this.editInstrumentLabel = editInstrumentLabel;
    this.editKeyBtn = editKeyBtn;
    this.editKeyLabel = editKeyLabel;
    this.editNameLabel = editNameLabel;
    this.editSampleTypeBtn = editSampleTypeBtn;
    this.editSampleTypeLabel = editSampleTypeLabel;
    this.endGuideline = endGuideline;
    this.flowDurationSize = flowDurationSize;
    this.locationLabel = locationLabel;
    this.renameBtn = renameBtn;
    this.sampleDetailsFlow = sampleDetailsFlow;
    this.sampleDetailsTv = sampleDetailsTv;
    this.sampleLocationTv = sampleLocationTv;
    this.sampleLocked = sampleLocked;
    this.sampleNameTv = sampleNameTv;
    this.samplePreviewBtn = samplePreviewBtn;
    this.samplePreviewProgress = samplePreviewProgress;
    this.separator1 = separator1;
    this.separator2 = separator2;
    this.separator3 = separator3;
    this.separator4 = separator4;
    this.separator5 = separator5;
    this.separator6 = separator6;
    this.separator7 = separator7;
    this.separator8 = separator8;
    this.sequenceSummaryView = sequenceSummaryView;
    this.sizeInfo = sizeInfo;
    this.startGuideline = startGuideline;
    this.userCollectionEditBtn = userCollectionEditBtn;
    this.userCollectionLabel = userCollectionLabel;
    this.waveform = waveform;
  }

  /**
   * The setters are abstract, so what a call updates and when the views refresh depends on the
   * concrete subclass.
   */
  public abstract void setInstrumentId(int instrumentId);

  public abstract void setKeyId(int keyId);

  public abstract void setIsLocked(Boolean isLocked);

  public abstract void setPreviewProgress(int previewProgress);

  public abstract void setHasTags(boolean hasTags);

  public abstract void setIsUserSample(boolean isUserSample);

  public abstract void setSampleName(String sampleName);

  public abstract void setPreviewPlaying(boolean previewPlaying);

  public abstract void setIsOnSongSequencePoolContext(Boolean isOnSongSequencePoolContext);

  public abstract void setIsTablet(boolean isTablet);

  public abstract void setSampleDetails(String sampleDetails);

  public abstract void setPackName(String packName);

  public abstract void setMediaType(int mediaType);

  /**
   * Each getter returns the raw field, so it shows a value only after the matching setter has
   * stored it.
   */
  public int getInstrumentId() {
    return mInstrumentId;
  }

  public int getKeyId() {
    return mKeyId;
  }

  /**
   * Can return null, so callers that unbox it to boolean need to handle that case first.
   */
  public Boolean getIsLocked() {
    return mIsLocked;
  }

  public int getPreviewProgress() {
    return mPreviewProgress;
  }

  public boolean getHasTags() {
    return mHasTags;
  }

  public boolean getIsUserSample() {
    return mIsUserSample;
  }

  public String getSampleName() {
    return mSampleName;
  }

  public boolean getPreviewPlaying() {
    return mPreviewPlaying;
  }

  /**
   * Like getIsLocked, this returns a Boolean that may be null.
   */
  public Boolean getIsOnSongSequencePoolContext() {
    return mIsOnSongSequencePoolContext;
  }

  public boolean getIsTablet() {
    return mIsTablet;
  }

  public String getSampleDetails() {
    return mSampleDetails;
  }

  public String getPackName() {
    return mPackName;
  }

  public int getMediaType() {
    return mMediaType;
  }

  /**
   * Uses DataBindingUtil's default binding component, so most callers never pass one.
   */
  @NonNull
  public static FragmentSampleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static FragmentSampleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_sample_detail, taking layout params from root when given; when
    // attachToRoot is true the new view is added to root as well.
    return ViewDataBinding.<FragmentSampleDetailBinding>inflateInternal(inflater, R.layout.fragment_sample_detail, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSampleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form also falls back to the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static FragmentSampleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the inflated view is not attached and its top-level layout
    // params are not resolved against a parent.
    return ViewDataBinding.<FragmentSampleDetailBinding>inflateInternal(inflater, R.layout.fragment_sample_detail, null, false, component);
  }

  /**
   * Use this for a view already inflated from fragment_sample_detail, rather than inflating it
   * again.
   */
  public static FragmentSampleDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  public static FragmentSampleDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the base type, so the cast narrows it; the layout id lets the
    // base class check that the view belongs to this layout.
    return (FragmentSampleDetailBinding)bind(component, view, R.layout.fragment_sample_detail);
  }
}
