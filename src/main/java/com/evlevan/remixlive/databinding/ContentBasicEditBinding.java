/*
 * Holds typed references to the views of the content_basic_edit layout, so callers can reach the
 * gain slider, its labels and the labelled buttons without repeated lookups. The inflate overloads
 * build the view tree from R.layout.content_basic_edit and pass its root to bind. bind resolves
 * each child by ID and either returns a fully populated binding or throws. All references are
 * final and set once by the constructor, and the object keeps no other state.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.BasicEditLayout;
import com.evlevan.remixlive.widget.GainDbSlider;

/**
 * Every public field is non-null once constructed, because bind calls the private constructor only
 * after all lookups have succeeded.
 */
public final class ContentBasicEditBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which meets the ViewBinding contract with the
   * narrower BasicEditLayout type.
   */
  @NonNull
  private final BasicEditLayout rootView;

  /**
   * Same object as rootView: bind casts the root view itself rather than looking up a child.
   */
  @NonNull
  public final BasicEditLayout contentBasicEdit;

  @NonNull
  public final TextView gainLabel;

  @NonNull
  public final GainDbSlider gainSlider;

  @NonNull
  public final TextView gainValue;

  @NonNull
  public final Button gateBtn;

  @NonNull
  public final TextView labelPlaymode;

  @NonNull
  public final Button linkGroupBtn;

  @NonNull
  public final TextView linkGroupLabel;

  @NonNull
  public final ImageButton linkLaunchBtn;

  @NonNull
  public final TextView linkLaunchLabel;

  @NonNull
  public final Button loopBtn;

  @NonNull
  public final TextView negInfLabel;

  @NonNull
  public final Button oneShotBtn;

  @NonNull
  public final TextView posDbLabel;

  @NonNull
  public final Button quantizeBtn;

  @NonNull
  public final TextView quantizeLabel;

  @NonNull
  public final Button replayQuantizeBtn;

  @NonNull
  public final TextView replayQuantizeLabel;

  @NonNull
  public final Button retriggerBtn;

  @NonNull
  public final Button shockGroupBtn;

  @NonNull
  public final TextView shockGroupLabel;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private ContentBasicEditBinding(@NonNull BasicEditLayout rootView,
      @NonNull BasicEditLayout contentBasicEdit, @NonNull TextView gainLabel,
      @NonNull GainDbSlider gainSlider, @NonNull TextView gainValue, @NonNull Button gateBtn,
      @NonNull TextView labelPlaymode, @NonNull Button linkGroupBtn,
      @NonNull TextView linkGroupLabel, @NonNull ImageButton linkLaunchBtn,
      @NonNull TextView linkLaunchLabel, @NonNull Button loopBtn, @NonNull TextView negInfLabel,
      @NonNull Button oneShotBtn, @NonNull TextView posDbLabel, @NonNull Button quantizeBtn,
      @NonNull TextView quantizeLabel, @NonNull Button replayQuantizeBtn,
      @NonNull TextView replayQuantizeLabel, @NonNull Button retriggerBtn,
      @NonNull Button shockGroupBtn, @NonNull TextView shockGroupLabel) {
    this.rootView = rootView;
    this.contentBasicEdit = contentBasicEdit;
    this.gainLabel = gainLabel;
    this.gainSlider = gainSlider;
    this.gainValue = gainValue;
    this.gateBtn = gateBtn;
    this.labelPlaymode = labelPlaymode;
    this.linkGroupBtn = linkGroupBtn;
    this.linkGroupLabel = linkGroupLabel;
    this.linkLaunchBtn = linkLaunchBtn;
    this.linkLaunchLabel = linkLaunchLabel;
    this.loopBtn = loopBtn;
    this.negInfLabel = negInfLabel;
    this.oneShotBtn = oneShotBtn;
    this.posDbLabel = posDbLabel;
    this.quantizeBtn = quantizeBtn;
    this.quantizeLabel = quantizeLabel;
    this.replayQuantizeBtn = replayQuantizeBtn;
    this.replayQuantizeLabel = replayQuantizeLabel;
    this.retriggerBtn = retriggerBtn;
    this.shockGroupBtn = shockGroupBtn;
    this.shockGroupLabel = shockGroupLabel;
  }

  @Override
  @NonNull
  public BasicEditLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ContentBasicEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating against parent without attaching lets the root pick up layout parameters suited to
   * parent. Attachment, when requested, is done separately with addView, so parent must be
   * non-null whenever attachToParent is true.
   */
  @NonNull
  public static ContentBasicEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_basic_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a BasicEditLayout, or the first cast throws ClassCastException before any
   * child lookup runs.
   */
  @NonNull
  public static ContentBasicEditBinding bind(@NonNull View rootView) {
    BasicEditLayout contentBasicEdit = (BasicEditLayout) rootView;
    int id;
    // id is assigned before each lookup, so after a break out of this block it still names the
    // view that was missing. For example, if every view up to label_playmode is present but
    // link_group_btn is absent, the block breaks with id equal to R.id.link_group_btn.
    missingId: {
      id = R.id.gain_label;
      // findChildViewById searches the descendants of rootView and returns null when none carries
      // the ID, which each null check relies on. A view with the right ID but a different class
      // makes the assignment throw ClassCastException.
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
      Button gateBtn = ViewBindings.findChildViewById(rootView, id);
      if (gateBtn == null) {
        break missingId;
      }

      id = R.id.label_playmode;
      TextView labelPlaymode = ViewBindings.findChildViewById(rootView, id);
      if (labelPlaymode == null) {
        break missingId;
      }

      id = R.id.link_group_btn;
      Button linkGroupBtn = ViewBindings.findChildViewById(rootView, id);
      if (linkGroupBtn == null) {
        break missingId;
      }

      id = R.id.link_group_label;
      TextView linkGroupLabel = ViewBindings.findChildViewById(rootView, id);
      if (linkGroupLabel == null) {
        break missingId;
      }

      id = R.id.link_launch_btn;
      ImageButton linkLaunchBtn = ViewBindings.findChildViewById(rootView, id);
      if (linkLaunchBtn == null) {
        break missingId;
      }

      id = R.id.link_launch_label;
      TextView linkLaunchLabel = ViewBindings.findChildViewById(rootView, id);
      if (linkLaunchLabel == null) {
        break missingId;
      }

      id = R.id.loop_btn;
      Button loopBtn = ViewBindings.findChildViewById(rootView, id);
      if (loopBtn == null) {
        break missingId;
      }

      id = R.id.neg_inf_label;
      TextView negInfLabel = ViewBindings.findChildViewById(rootView, id);
      if (negInfLabel == null) {
        break missingId;
      }

      id = R.id.one_shot_btn;
      Button oneShotBtn = ViewBindings.findChildViewById(rootView, id);
      if (oneShotBtn == null) {
        break missingId;
      }

      id = R.id.pos_db_label;
      TextView posDbLabel = ViewBindings.findChildViewById(rootView, id);
      if (posDbLabel == null) {
        break missingId;
      }

      id = R.id.quantize_btn;
      Button quantizeBtn = ViewBindings.findChildViewById(rootView, id);
      if (quantizeBtn == null) {
        break missingId;
      }

      id = R.id.quantize_label;
      TextView quantizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantizeLabel == null) {
        break missingId;
      }

      id = R.id.replay_quantize_btn;
      Button replayQuantizeBtn = ViewBindings.findChildViewById(rootView, id);
      if (replayQuantizeBtn == null) {
        break missingId;
      }

      id = R.id.replay_quantize_label;
      TextView replayQuantizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (replayQuantizeLabel == null) {
        break missingId;
      }

      id = R.id.retrigger_btn;
      Button retriggerBtn = ViewBindings.findChildViewById(rootView, id);
      if (retriggerBtn == null) {
        break missingId;
      }

      id = R.id.shock_group_btn;
      Button shockGroupBtn = ViewBindings.findChildViewById(rootView, id);
      if (shockGroupBtn == null) {
        break missingId;
      }

      id = R.id.shock_group_label;
      TextView shockGroupLabel = ViewBindings.findChildViewById(rootView, id);
      if (shockGroupLabel == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded. rootView is passed twice, as the private
      // root and as contentBasicEdit.
      return new ContentBasicEditBinding((BasicEditLayout) rootView, contentBasicEdit, gainLabel,
          gainSlider, gainValue, gateBtn, labelPlaymode, linkGroupBtn, linkGroupLabel, linkLaunchBtn,
          linkLaunchLabel, loopBtn, negInfLabel, oneShotBtn, posDbLabel, quantizeBtn, quantizeLabel,
          replayQuantizeBtn, replayQuantizeLabel, retriggerBtn, shockGroupBtn, shockGroupLabel);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message
    // identifies the absent view by its layout ID, for example ending in id/link_group_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
