/*
 * Gives typed access to the fragment_vertical_wave_seq_edit layout: a streaming waveform, a
 * sequence summary view, buttons, description TextViews and ConstraintLayout Groups, twelve
 * children in all. inflate produces the view tree and passes its root to bind, and bind looks up
 * each child id before building the instance through the private constructor. Any absent child
 * stops binding with an exception naming its id, so a successful instance always has all twelve
 * references. The binding keeps no state beyond those references and the root.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.RemixliveLabelledEditButton;
import com.evlevan.remixlive.widget.RemixliveStreamingWaveform;
import com.evlevan.remixlive.widget.SequenceChannelUsedTextView;
import com.evlevan.remixlive.widget.SequenceSummaryView;

/**
 * Only bind constructs this class, and every field is assigned once there; the binding never reads
 * or changes the views after that.
 */
public final class FragmentVerticalWaveSeqEditBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout to match the cast in bind; getRoot exposes it to the host.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button createSequenceBtn;

  @NonNull
  public final Button editBtn;

  @NonNull
  public final Button loadSampleBtn;

  @NonNull
  public final TextView sampleEmptyDesc;

  /**
   * This is one of three Groups bound here, next to sequenceEditGroup and sequenceEmptyGroup; each
   * is required by bind even though a Group draws nothing itself.
   */
  @NonNull
  public final Group sampleEmptyGroup;

  @NonNull
  public final SequenceChannelUsedTextView sequenceChannelUsed;

  @NonNull
  public final Group sequenceEditGroup;

  @NonNull
  public final TextView sequenceEmptyDesc;

  @NonNull
  public final Group sequenceEmptyGroup;

  @NonNull
  public final RemixliveLabelledEditButton sequenceLengthBtn;

  @NonNull
  public final SequenceSummaryView sequenceSummaryView;

  @NonNull
  public final RemixliveStreamingWaveform waveform;

  /**
   * Takes views that bind has already checked for null, in the same order as the fields.
   */
  private FragmentVerticalWaveSeqEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button createSequenceBtn, @NonNull Button editBtn, @NonNull Button loadSampleBtn,
      @NonNull TextView sampleEmptyDesc, @NonNull Group sampleEmptyGroup,
      @NonNull SequenceChannelUsedTextView sequenceChannelUsed, @NonNull Group sequenceEditGroup,
      @NonNull TextView sequenceEmptyDesc, @NonNull Group sequenceEmptyGroup,
      @NonNull RemixliveLabelledEditButton sequenceLengthBtn,
      @NonNull SequenceSummaryView sequenceSummaryView,
      @NonNull RemixliveStreamingWaveform waveform) {
    this.rootView = rootView;
    this.createSequenceBtn = createSequenceBtn;
    this.editBtn = editBtn;
    this.loadSampleBtn = loadSampleBtn;
    this.sampleEmptyDesc = sampleEmptyDesc;
    this.sampleEmptyGroup = sampleEmptyGroup;
    this.sequenceChannelUsed = sequenceChannelUsed;
    this.sequenceEditGroup = sequenceEditGroup;
    this.sequenceEmptyDesc = sequenceEmptyDesc;
    this.sequenceEmptyGroup = sequenceEmptyGroup;
    this.sequenceLengthBtn = sequenceLengthBtn;
    this.sequenceSummaryView = sequenceSummaryView;
    this.waveform = waveform;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout parameters from the XML root are not applied until the
   * caller adds getRoot() to a container.
   */
  @NonNull
  public static FragmentVerticalWaveSeqEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, only shapes the root's LayoutParams unless attachToParent is true.
   */
  @NonNull
  public static FragmentVerticalWaveSeqEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed as attachToRoot so that root is the layout's own top view; with true,
    // inflate would return the parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_vertical_wave_seq_edit, parent, false);
    // attachToParent set to true needs a non-null parent, because addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the descendants of rootView in field order, from create_sequence_btn to waveform;
   * rootView must be a ConstraintLayout for the final cast.
   */
  @NonNull
  public static FragmentVerticalWaveSeqEditBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error path below when a required view is absent.
    int id;
    missingId: {
      id = R.id.create_sequence_btn;
      Button createSequenceBtn = ViewBindings.findChildViewById(rootView, id);
      if (createSequenceBtn == null) {
        break missingId;
      }

      id = R.id.edit_btn;
      Button editBtn = ViewBindings.findChildViewById(rootView, id);
      if (editBtn == null) {
        break missingId;
      }

      id = R.id.load_sample_btn;
      Button loadSampleBtn = ViewBindings.findChildViewById(rootView, id);
      if (loadSampleBtn == null) {
        break missingId;
      }

      id = R.id.sample_empty_desc;
      TextView sampleEmptyDesc = ViewBindings.findChildViewById(rootView, id);
      if (sampleEmptyDesc == null) {
        break missingId;
      }

      id = R.id.sample_empty_group;
      Group sampleEmptyGroup = ViewBindings.findChildViewById(rootView, id);
      if (sampleEmptyGroup == null) {
        break missingId;
      }

      id = R.id.sequence_channel_used;
      SequenceChannelUsedTextView sequenceChannelUsed = ViewBindings.findChildViewById(rootView, id);
      if (sequenceChannelUsed == null) {
        break missingId;
      }

      id = R.id.sequence_edit_group;
      Group sequenceEditGroup = ViewBindings.findChildViewById(rootView, id);
      if (sequenceEditGroup == null) {
        break missingId;
      }

      id = R.id.sequence_empty_desc;
      TextView sequenceEmptyDesc = ViewBindings.findChildViewById(rootView, id);
      if (sequenceEmptyDesc == null) {
        break missingId;
      }

      id = R.id.sequence_empty_group;
      Group sequenceEmptyGroup = ViewBindings.findChildViewById(rootView, id);
      if (sequenceEmptyGroup == null) {
        break missingId;
      }

      id = R.id.sequence_length_btn;
      RemixliveLabelledEditButton sequenceLengthBtn = ViewBindings.findChildViewById(rootView, id);
      if (sequenceLengthBtn == null) {
        break missingId;
      }

      id = R.id.sequence_summary_view;
      SequenceSummaryView sequenceSummaryView = ViewBindings.findChildViewById(rootView, id);
      if (sequenceSummaryView == null) {
        break missingId;
      }

      id = R.id.waveform;
      RemixliveStreamingWaveform waveform = ViewBindings.findChildViewById(rootView, id);
      if (waveform == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; only then is rootView cast, so a root of the
      // wrong class raises ClassCastException, not the missing-view error.
      return new FragmentVerticalWaveSeqEditBinding((ConstraintLayout) rootView, createSequenceBtn,
          editBtn, loadSampleBtn, sampleEmptyDesc, sampleEmptyGroup, sequenceChannelUsed,
          sequenceEditGroup, sequenceEmptyDesc, sequenceEmptyGroup, sequenceLengthBtn,
          sequenceSummaryView, waveform);
    }
    // id names the lookup that failed. For example, "com.evlevan.remixlive:id/edit_btn" is
    // reported when create_sequence_btn was found but edit_btn was not.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind and both inflate overloads never return null, which matches their
    // @NonNull marks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
