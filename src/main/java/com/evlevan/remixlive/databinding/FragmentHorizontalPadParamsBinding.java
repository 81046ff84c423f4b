/*
 * Holds typed references to the views of the fragment_horizontal_pad_params layout so that callers
 * can reach each control without looking it up again. A caller gets an instance either from
 * inflate, which builds the layout and then hands its root to bind, or by passing an already
 * inflated root straight to bind. bind finds every child view by id, in a fixed order. It then
 * either passes them all to the private constructor, which stores them in final fields, or throws
 * naming the first id it could not find. The root is kept separately and exposed through getRoot.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.evlevan.common.widgets.MvSlider;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.GainDbSlider;
import com.evlevan.remixlive.widget.RemixliveKnobView;
import com.evlevan.remixlive.widget.RemixliveLabelledEditButton;
import com.evlevan.remixlive.widget.SequenceChannelUsedTextView;
import com.evlevan.remixlive.widget.SequenceSummaryView;

/**
 * Every field is final and set once in the constructor, so a binding always describes the one view
 * tree it was built from. A newly inflated tree needs a new binding.
 */
public final class FragmentHorizontalPadParamsBinding implements ViewBinding {
  /**
   * Outermost layout of the bound tree. It is private and reached only through getRoot, while the
   * child views are public fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RemixliveLabelledEditButton chokeGroupBtn;

  /**
   * A ConstraintLayout Group: a visibility change on it is applied to all the views it references
   * in the layout, so one call can show or hide a whole set of controls.
   */
  @NonNull
  public final Group drumParamsGroup;

  @NonNull
  public final TextView filterLabel;

  @NonNull
  public final MvSlider filterSlider;

  @NonNull
  public final TextView filterValue;

  /**
   * Another Group, like drumParamsGroup; the members it toggles are chosen in the layout, not
   * here.
   */
  @NonNull
  public final Group gainGroup;

  @NonNull
  public final TextView gainLabel;

  /**
   * Typed as the app's GainDbSlider rather than MvSlider, so code using this field gets that
   * class's own methods without a cast.
   */
  @NonNull
  public final GainDbSlider gainSlider;

  @NonNull
  public final TextView gainValue;

  @NonNull
  public final MaterialButton gateBtn;

  /**
   * Guidelines are invisible anchors that other views constrain against. Holding them lets code
   * move those anchors at run time, for example through setGuidelinePercent, which shifts every
   * view attached to them.
   */
  @NonNull
  public final Guideline guidelineFirstPart;

  @NonNull
  public final Guideline guidelineFourthPart;

  @NonNull
  public final Guideline guidelineSecondPart;

  @NonNull
  public final Guideline guidelineThirdPart;

  @NonNull
  public final TextView inUseChannelLabel;

  /**
   * Line and separator views are typed only as View, so only plain View methods are available on
   * them without a cast.
   */
  @NonNull
  public final View lineFilter1;

  @NonNull
  public final View lineFilter2;

  @NonNull
  public final View lineGain1;

  @NonNull
  public final View lineGain2;

  @NonNull
  public final RemixliveLabelledEditButton linkGroupBtn;

  /**
   * A plain Button, unlike the MaterialButton fields, so MaterialButton-specific styling calls are
   * not available through this field.
   */
  @NonNull
  public final Button linkLaunchBtn;

  @NonNull
  public final MaterialButton loopBtn;

  @NonNull
  public final MaterialButton minusBtn;

  @NonNull
  public final MaterialButton oneShotBtn;

  @NonNull
  public final RemixliveKnobView panKnob;

  @NonNull
  public final TextView panLabel;

  /**
   * Group toggling a set of controls, like the other Group fields; which views it covers is set in
   * the layout.
   */
  @NonNull
  public final Group permanentWaveParamGroup;

  @NonNull
  public final TextView playModeLabel;

  /**
   * Flow is a ConstraintLayout helper that positions the views it references, as a chain or
   * wrapping rows. It draws nothing itself, so its referenced ids and settings decide where those
   * buttons end up.
   */
  @NonNull
  public final Flow playModesFlow;

  @NonNull
  public final MaterialButton plusBtn;

  @NonNull
  public final RemixliveLabelledEditButton quantizeBtn;

  @NonNull
  public final RemixliveLabelledEditButton repeatFreqBtn;

  @NonNull
  public final RemixliveLabelledEditButton replayQuantizeBtn;

  @NonNull
  public final MaterialButton resetBtn;

  @NonNull
  public final MaterialButton retriggerBtn;

  @NonNull
  public final Button reverseBtn;

  @NonNull
  public final View separator1;

  @NonNull
  public final View separator2;

  @NonNull
  public final View separator3;

  @NonNull
  public final View separator4;

  @NonNull
  public final SequenceChannelUsedTextView sequenceChannelUsed;

  /**
   * Group used for visibility, like the other Group fields above.
   */
  @NonNull
  public final Group sequenceEditGroup;

  @NonNull
  public final RemixliveLabelledEditButton sequenceLengthBtn;

  @NonNull
  public final SequenceSummaryView sequenceSummaryView;

  @NonNull
  public final TextView synchroLabel;

  @NonNull
  public final View transposeCircle;

  @NonNull
  public final RemixliveKnobView transposeKnob;

  @NonNull
  public final TextView transposeLabel;

  /**
   * Last field in the alphabetical order that the constructor and bind both follow.
   */
  @NonNull
  public final Group tuneGroup;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null. The parameters follow the same alphabetical-by-id order as the fields and the lookups in
   * bind, so a new view must be added at the matching place in all three.
   */
  private FragmentHorizontalPadParamsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RemixliveLabelledEditButton chokeGroupBtn, @NonNull Group drumParamsGroup,
      @NonNull TextView filterLabel, @NonNull MvSlider filterSlider, @NonNull TextView filterValue,
      @NonNull Group gainGroup, @NonNull TextView gainLabel, @NonNull GainDbSlider gainSlider,
      @NonNull TextView gainValue, @NonNull MaterialButton gateBtn,
      @NonNull Guideline guidelineFirstPart, @NonNull Guideline guidelineFourthPart,
      @NonNull Guideline guidelineSecondPart, @NonNull Guideline guidelineThirdPart,
      @NonNull TextView inUseChannelLabel, @NonNull View lineFilter1, @NonNull View lineFilter2,
      @NonNull View lineGain1, @NonNull View lineGain2,
      @NonNull RemixliveLabelledEditButton linkGroupBtn, @NonNull Button linkLaunchBtn,
      @NonNull MaterialButton loopBtn, @NonNull MaterialButton minusBtn,
      @NonNull MaterialButton oneShotBtn, @NonNull RemixliveKnobView panKnob,
      @NonNull TextView panLabel, @NonNull Group permanentWaveParamGroup,
      @NonNull TextView playModeLabel, @NonNull Flow playModesFlow, @NonNull MaterialButton plusBtn,
      @NonNull RemixliveLabelledEditButton quantizeBtn,
      @NonNull RemixliveLabelledEditButton repeatFreqBtn,
      @NonNull RemixliveLabelledEditButton replayQuantizeBtn, @NonNull MaterialButton resetBtn,
      @NonNull MaterialButton retriggerBtn, @NonNull Button reverseBtn, @NonNull View separator1,
      @NonNull View separator2, @NonNull View separator3, @NonNull View separator4,
      @NonNull SequenceChannelUsedTextView sequenceChannelUsed, @NonNull Group sequenceEditGroup,
      @NonNull RemixliveLabelledEditButton sequenceLengthBtn,
      @NonNull SequenceSummaryView sequenceSummaryView, @NonNull TextView synchroLabel,
      @NonNull View transposeCircle, @NonNull RemixliveKnobView transposeKnob,
      @NonNull TextView transposeLabel, @NonNull Group tuneGroup) {
    // Plain assignments only. No view is read or modified here, so building a binding has no
    // effect on the tree itself.
    this.rootView = rootView;
    this.chokeGroupBtn = chokeGroupBtn;
    this.drumParamsGroup = drumParamsGroup;
    this.filterLabel = filterLabel;
    this.filterSlider = filterSlider;
    this.filterValue = filterValue;
    this.gainGroup = gainGroup;
    this.gainLabel = gainLabel;
    this.gainSlider = gainSlider;
    this.gainValue = gainValue;
    this.gateBtn = gateBtn;
    this.guidelineFirstPart = guidelineFirstPart;
    this.guidelineFourthPart = guidelineFourthPart;
    this.guidelineSecondPart = guidelineSecondPart;
    this.guidelineThirdPart = guidelineThirdPart;
    this.inUseChannelLabel = inUseChannelLabel;
    this.lineFilter1 = lineFilter1;
    this.lineFilter2 = lineFilter2;
    this.lineGain1 = lineGain1;
    this.lineGain2 = lineGain2;
    this.linkGroupBtn = linkGroupBtn;
    this.linkLaunchBtn = linkLaunchBtn;
    this.loopBtn = loopBtn;
    this.minusBtn = minusBtn;
    this.oneShotBtn = oneShotBtn;
    this.panKnob = panKnob;
    this.panLabel = panLabel;
    this.permanentWaveParamGroup = permanentWaveParamGroup;
    this.playModeLabel = playModeLabel;
    this.playModesFlow = playModesFlow;
    this.plusBtn = plusBtn;
    this.quantizeBtn = quantizeBtn;
    this.repeatFreqBtn = repeatFreqBtn;
    this.replayQuantizeBtn = replayQuantizeBtn;
    this.resetBtn = resetBtn;
    this.retriggerBtn = retriggerBtn;
    this.reverseBtn = reverseBtn;
    this.separator1 = separator1;
    this.separator2 = separator2;
    this.separator3 = separator3;
    this.separator4 = separator4;
    this.sequenceChannelUsed = sequenceChannelUsed;
    this.sequenceEditGroup = sequenceEditGroup;
    this.sequenceLengthBtn = sequenceLengthBtn;
    this.sequenceSummaryView = sequenceSummaryView;
    this.synchroLabel = synchroLabel;
    this.transposeCircle = transposeCircle;
    this.transposeKnob = transposeKnob;
    this.transposeLabel = transposeLabel;
    this.tuneGroup = tuneGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object that was passed to bind, cast to ConstraintLayout. For a binding
    // made by inflate, this is the inflated root, not the parent.
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. The root then gets no layout params from a
   * container, and the caller must add getRoot() to a view tree itself.
   */
  @NonNull
  public static FragmentHorizontalPadParamsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Builds the layout and binds it. When attachToParent is true, the new root is also added to
   * parent before the binding is returned.
   */
  @NonNull
  public static FragmentHorizontalPadParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater create layout params
    // that suit parent without adding the view yet. Because of this, the returned root is always
    // the layout's own root rather than parent, which is what bind needs to search.
    View root = inflater.inflate(R.layout.fragment_horizontal_pad_params, parent, false);
    // Attaching is done by hand after inflation. For example, with attachToParent false the caller
    // gets a detached root that already carries parent-compatible layout params.
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because it is dereferenced here
      // unconditionally.
      parent.addView(root);
    }
    // Binding happens after any attaching, but bind searches only below root, so whether root is
    // attached does not change which views are found.
    return bind(root);
  }

  /**
   * Resolves every required view under rootView and builds the binding from them. If any one is
   * absent, it throws a NullPointerException instead of returning a partly filled binding. It can
   * be called directly on a root inflated elsewhere, as long as that root comes from this layout.
   */
  @NonNull
  public static FragmentHorizontalPadParamsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Labeled block: each failed lookup breaks out of it with id still holding the failing
    // resource id. The code after the block runs only on failure, because the success path returns
    // from inside the block.
    missingId: {
      id = R.id.choke_group_btn;
      // findChildViewById searches the descendants of rootView, returning null when no view has
      // the id. The result is assigned straight to the declared type, so a view of an unexpected
      // class would fail with a cast error rather than a null.
      RemixliveLabelledEditButton chokeGroupBtn = ViewBindings.findChildViewById(rootView, id);
      if (chokeGroupBtn == null) {
        break missingId;
      }

      // Lookups run in alphabetical id order and stop at the first miss. For example, if both
      // gain_label and tune_group were absent, the exception would name only gain_label.
      id = R.id.drum_params_group;
      Group drumParamsGroup = ViewBindings.findChildViewById(rootView, id);
      if (drumParamsGroup == null) {
        break missingId;
      }

      id = R.id.filter_label;
      TextView filterLabel = ViewBindings.findChildViewById(rootView, id);
      if (filterLabel == null) {
        break missingId;
      }

      id = R.id.filter_slider;
      MvSlider filterSlider = ViewBindings.findChildViewById(rootView, id);
      if (filterSlider == null) {
        break missingId;
      }

      id = R.id.filter_value;
      TextView filterValue = ViewBindings.findChildViewById(rootView, id);
      if (filterValue == null) {
        break missingId;
      }

      id = R.id.gain_group;
      Group gainGroup = ViewBindings.findChildViewById(rootView, id);
      if (gainGroup == null) {
        break missingId;
      }

      id = R.id.gain_label;
      TextView gainLabel = ViewBindings.findChildViewById(rootView, id);
      if (gainLabel == null) {
        break missingId;
      }

      id = R.id.gain_slider;
      GainDbSlider gainSlider = ViewBindings.findChildViewById(rootView, id);
      if (gainSlider == null) {
        break missingId;
      }

      id = R.id.gain_value;
      TextView gainValue = ViewBindings.findChildViewById(rootView, id);
      if (gainValue == null) {
        break missingId;
      }

      id = R.id.gate_btn;
      MaterialButton gateBtn = ViewBindings.findChildViewById(rootView, id);
      if (gateBtn == null) {
        break missingId;
      }

      // The four guidelines are looked up like ordinary views: a guideline missing from the layout
      // aborts binding just as a missing button would.
      id = R.id.guideline_first_part;
      Guideline guidelineFirstPart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineFirstPart == null) {
        break missingId;
      }

      id = R.id.guideline_fourth_part;
      Guideline guidelineFourthPart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineFourthPart == null) {
        break missingId;
      }

      id = R.id.guideline_second_part;
      Guideline guidelineSecondPart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineSecondPart == null) {
        break missingId;
      }

      id = R.id.guideline_third_part;
      Guideline guidelineThirdPart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineThirdPart == null) {
        break missingId;
      }

      id = R.id.in_use_channel_label;
      TextView inUseChannelLabel = ViewBindings.findChildViewById(rootView, id);
      if (inUseChannelLabel == null) {
        break missingId;
      }

      id = R.id.line_filter_1;
      View lineFilter1 = ViewBindings.findChildViewById(rootView, id);
      if (lineFilter1 == null) {
        break missingId;
      }

      id = R.id.line_filter_2;
      View lineFilter2 = ViewBindings.findChildViewById(rootView, id);
      if (lineFilter2 == null) {
        break missingId;
      }

      id = R.id.line_gain_1;
      View lineGain1 = ViewBindings.findChildViewById(rootView, id);
      if (lineGain1 == null) {
        break missingId;
      }

      id = R.id.line_gain_2;
      View lineGain2 = ViewBindings.findChildViewById(rootView, id);
      if (lineGain2 == null) {
        break missingId;
      }

      id = R.id.link_group_btn;
      RemixliveLabelledEditButton linkGroupBtn = ViewBindings.findChildViewById(rootView, id);
      if (linkGroupBtn == null) {
        break missingId;
      }

      id = R.id.link_launch_btn;
      Button linkLaunchBtn = ViewBindings.findChildViewById(rootView, id);
      if (linkLaunchBtn == null) {
        break missingId;
      }

      id = R.id.loop_btn;
      MaterialButton loopBtn = ViewBindings.findChildViewById(rootView, id);
      if (loopBtn == null) {
        break missingId;
      }

      id = R.id.minus_btn;
      MaterialButton minusBtn = ViewBindings.findChildViewById(rootView, id);
      if (minusBtn == null) {
        break missingId;
      }

      id = R.id.one_shot_btn;
      MaterialButton oneShotBtn = ViewBindings.findChildViewById(rootView, id);
      if (oneShotBtn == null) {
        break missingId;
      }

      id = R.id.pan_knob;
      RemixliveKnobView panKnob = ViewBindings.findChildViewById(rootView, id);
      if (panKnob == null) {
        break missingId;
      }

      id = R.id.pan_label;
      TextView panLabel = ViewBindings.findChildViewById(rootView, id);
      if (panLabel == null) {
        break missingId;
      }

      id = R.id.permanent_wave_param_group;
      Group permanentWaveParamGroup = ViewBindings.findChildViewById(rootView, id);
      if (permanentWaveParamGroup == null) {
        break missingId;
      }

      id = R.id.play_mode_label;
      TextView playModeLabel = ViewBindings.findChildViewById(rootView, id);
      if (playModeLabel == null) {
        break missingId;
      }

      // The Flow helper is a view in the tree too, so it is found by id like the buttons it
      // arranges.
      id = R.id.play_modes_flow;
      Flow playModesFlow = ViewBindings.findChildViewById(rootView, id);
      if (playModesFlow == null) {
        break missingId;
      }

      id = R.id.plus_btn;
      MaterialButton plusBtn = ViewBindings.findChildViewById(rootView, id);
      if (plusBtn == null) {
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

      id = R.id.reset_btn;
      MaterialButton resetBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetBtn == null) {
        break missingId;
      }

      id = R.id.retrigger_btn;
      MaterialButton retriggerBtn = ViewBindings.findChildViewById(rootView, id);
      if (retriggerBtn == null) {
        break missingId;
      }

      id = R.id.reverse_btn;
      Button reverseBtn = ViewBindings.findChildViewById(rootView, id);
      if (reverseBtn == null) {
        break missingId;
      }

      id = R.id.separator_1;
      View separator1 = ViewBindings.findChildViewById(rootView, id);
      if (separator1 == null) {
        break missingId;
      }

      id = R.id.separator_2;
      View separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.separator_3;
      View separator3 = ViewBindings.findChildViewById(rootView, id);
      if (separator3 == null) {
        break missingId;
      }

      id = R.id.separator_4;
      View separator4 = ViewBindings.findChildViewById(rootView, id);
      if (separator4 == null) {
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

      id = R.id.synchro_label;
      TextView synchroLabel = ViewBindings.findChildViewById(rootView, id);
      if (synchroLabel == null) {
        break missingId;
      }

      id = R.id.transpose_circle;
      View transposeCircle = ViewBindings.findChildViewById(rootView, id);
      if (transposeCircle == null) {
        break missingId;
      }

      id = R.id.transpose_knob;
      RemixliveKnobView transposeKnob = ViewBindings.findChildViewById(rootView, id);
      if (transposeKnob == null) {
        break missingId;
      }

      id = R.id.transpose_label;
      TextView transposeLabel = ViewBindings.findChildViewById(rootView, id);
      if (transposeLabel == null) {
        break missingId;
      }

      // Last lookup. Reaching the next statement means all fifty child views were found.
      id = R.id.tune_group;
      Group tuneGroup = ViewBindings.findChildViewById(rootView, id);
      if (tuneGroup == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a root of any other class fails with
      // ClassCastException even when every child was found.
      return new FragmentHorizontalPadParamsBinding((ConstraintLayout) rootView, chokeGroupBtn,
          drumParamsGroup, filterLabel, filterSlider, filterValue, gainGroup, gainLabel,
          gainSlider, gainValue, gateBtn, guidelineFirstPart, guidelineFourthPart,
          guidelineSecondPart, guidelineThirdPart, inUseChannelLabel, lineFilter1, lineFilter2,
          lineGain1, lineGain2, linkGroupBtn, linkLaunchBtn, loopBtn, minusBtn, oneShotBtn,
          panKnob, panLabel, permanentWaveParamGroup, playModeLabel, playModesFlow, plusBtn,
          quantizeBtn, repeatFreqBtn, replayQuantizeBtn, resetBtn, retriggerBtn, reverseBtn,
          separator1, separator2, separator3, separator4, sequenceChannelUsed, sequenceEditGroup,
          sequenceLengthBtn, sequenceSummaryView, synchroLabel, transposeCircle, transposeKnob,
          transposeLabel, tuneGroup);
    }
    // Reached only after a break. getResourceName turns the numeric id into its full resource name
    // (package, type and entry), so the message names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than a null binding being returned, so callers never
    // receive a binding with a missing view; the message carries the resource name from above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
