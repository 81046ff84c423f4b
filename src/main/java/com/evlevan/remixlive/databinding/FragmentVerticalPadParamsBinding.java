/*
 * Maps the fragment_vertical_pad_params layout onto thirteen typed fields: Buttons,
 * RemixliveLabelledEditButton views, one Guideline and two ConstraintLayout Groups. inflate turns
 * the layout resource into views and passes the root to bind. bind resolves each id beneath that
 * root and calls the private constructor only when every lookup succeeds. The Guideline and the
 * Groups are layout helpers, but they are still required, so a layout without them fails to bind
 * just as one without a button does. Nothing is stored beyond the root and these references.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.RemixliveLabelledEditButton;

/**
 * Holds fixed references only; changing the pad layout's ids or view classes means changing the
 * matching field, the constructor parameter and the lookup in bind together.
 */
public final class FragmentVerticalPadParamsBinding implements ViewBinding {
  /**
   * Returned by getRoot; it must be a ConstraintLayout, because the Guideline and Groups are found
   * as its children.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button gateBtn;

  @NonNull
  public final Button loopBtn;

  @NonNull
  public final Button oneShotBtn;

  /**
   * A Guideline is a View in the ConstraintLayout tree, so findChildViewById returns it like any
   * other child.
   */
  @NonNull
  public final Guideline playModeBottomGuideline;

  @NonNull
  public final RemixliveLabelledEditButton quantizeBtn;

  @NonNull
  public final RemixliveLabelledEditButton repeatFreqBtn;

  @NonNull
  public final RemixliveLabelledEditButton replayQuantizeBtn;

  @NonNull
  public final Button retriggerBtn;

  @NonNull
  public final RemixliveLabelledEditButton reverseBtn;

  /**
   * Groups are Views as well and are required the same way; the binding itself never changes their
   * visibility.
   */
  @NonNull
  public final Group sampleParamsGroup;

  @NonNull
  public final RemixliveLabelledEditButton sequenceLengthBtn;

  @NonNull
  public final Group sequenceParamsGroup;

  @NonNull
  public final RemixliveLabelledEditButton timeStretchBtn;

  /**
   * Reached only from bind, after each argument has been checked for null.
   */
  private FragmentVerticalPadParamsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button gateBtn, @NonNull Button loopBtn, @NonNull Button oneShotBtn,
      @NonNull Guideline playModeBottomGuideline, @NonNull RemixliveLabelledEditButton quantizeBtn,
      @NonNull RemixliveLabelledEditButton repeatFreqBtn,
      @NonNull RemixliveLabelledEditButton replayQuantizeBtn, @NonNull Button retriggerBtn,
      @NonNull RemixliveLabelledEditButton reverseBtn, @NonNull Group sampleParamsGroup,
      @NonNull RemixliveLabelledEditButton sequenceLengthBtn, @NonNull Group sequenceParamsGroup,
      @NonNull RemixliveLabelledEditButton timeStretchBtn) {
    this.rootView = rootView;
    this.gateBtn = gateBtn;
    this.loopBtn = loopBtn;
    this.oneShotBtn = oneShotBtn;
    this.playModeBottomGuideline = playModeBottomGuideline;
    this.quantizeBtn = quantizeBtn;
    this.repeatFreqBtn = repeatFreqBtn;
    this.replayQuantizeBtn = replayQuantizeBtn;
    this.retriggerBtn = retriggerBtn;
    this.reverseBtn = reverseBtn;
    this.sampleParamsGroup = sampleParamsGroup;
    this.sequenceLengthBtn = sequenceLengthBtn;
    this.sequenceParamsGroup = sequenceParamsGroup;
    this.timeStretchBtn = timeStretchBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attachment, so the root's layout_* attributes are dropped until the
   * caller places getRoot() in a container.
   */
  @NonNull
  public static FragmentVerticalPadParamsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With parent null and attachToParent false this behaves the same as the one-argument overload.
   */
  @NonNull
  public static FragmentVerticalPadParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so inflate returns the layout's own root, which bind needs; when
    // attaching is requested, it happens afterwards through addView.
    View root = inflater.inflate(R.layout.fragment_vertical_pad_params, parent, false);
    // A null parent with attachToParent true fails here with NullPointerException, before any
    // binding is tried.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow the field order from gate_btn to time_stretch_btn, so when several views are
   * absent only the earliest one is reported.
   */
  @NonNull
  public static FragmentVerticalPadParamsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error path below when a required view is absent.
    int id;
    missingId: {
      id = R.id.gate_btn;
      Button gateBtn = ViewBindings.findChildViewById(rootView, id);
      if (gateBtn == null) {
        break missingId;
      }

      id = R.id.loop_btn;
      Button loopBtn = ViewBindings.findChildViewById(rootView, id);
      if (loopBtn == null) {
        break missingId;
      }

      id = R.id.one_shot_btn;
      Button oneShotBtn = ViewBindings.findChildViewById(rootView, id);
      if (oneShotBtn == null) {
        break missingId;
      }

      id = R.id.play_mode_bottom_guideline;
      Guideline playModeBottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (playModeBottomGuideline == null) {
        break missingId;
      }

      id = R.id.quantize_btn;
      RemixliveLabelledEditButton quantizeBtn = ViewBindings.findChildViewById(rootView, id);
      if (quantizeBtn == null) {
        break missingId;
      }

      id = R.id.repeat_freq_btn;
      RemixliveLabelledEditButton repeatFreqBtn = ViewBindings.findChildViewById(rootView, id);
      if (repeatFreqBtn == null) {
        break missingId;
      }

      id = R.id.replay_quantize_btn;
      RemixliveLabelledEditButton replayQuantizeBtn = ViewBindings.findChildViewById(rootView, id);
      if (replayQuantizeBtn == null) {
        break missingId;
      }

      id = R.id.retrigger_btn;
      Button retriggerBtn = ViewBindings.findChildViewById(rootView, id);
      if (retriggerBtn == null) {
        break missingId;
      }

      id = R.id.reverse_btn;
      RemixliveLabelledEditButton reverseBtn = ViewBindings.findChildViewById(rootView, id);
      if (reverseBtn == null) {
        break missingId;
      }

      id = R.id.sample_params_group;
      Group sampleParamsGroup = ViewBindings.findChildViewById(rootView, id);
      if (sampleParamsGroup == null) {
        break missingId;
      }

      id = R.id.sequence_length_btn;
      RemixliveLabelledEditButton sequenceLengthBtn = ViewBindings.findChildViewById(rootView, id);
      if (sequenceLengthBtn == null) {
        break missingId;
      }

      id = R.id.sequence_params_group;
      Group sequenceParamsGroup = ViewBindings.findChildViewById(rootView, id);
      if (sequenceParamsGroup == null) {
        break missingId;
      }

      id = R.id.time_stretch_btn;
      RemixliveLabelledEditButton timeStretchBtn = ViewBindings.findChildViewById(rootView, id);
      if (timeStretchBtn == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all thirteen views resolve, so a root of
      // the wrong type fails with ClassCastException rather than the missing-view message.
      return new FragmentVerticalPadParamsBinding((ConstraintLayout) rootView, gateBtn, loopBtn,
          oneShotBtn, playModeBottomGuideline, quantizeBtn, repeatFreqBtn, replayQuantizeBtn,
          retriggerBtn, reverseBtn, sampleParamsGroup, sequenceLengthBtn, sequenceParamsGroup,
          timeStretchBtn);
    }
    // Resources.getResourceName gives package:type/entry. For example,
    // "com.evlevan.remixlive:id/loop_btn" is reported when gate_btn was found but loop_btn was
    // not. The failure surfaces as NullPointerException because the id itself resolves.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is "Missing required view with ID: " followed by the resource name, with nothing
    // between them except the space already in the literal.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
