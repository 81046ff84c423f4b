/*
 * Binds the content_basic_fd_edit layout, whose ConstraintLayout root holds channel, gain and
 * button controls, to typed final fields. inflate builds the tree and passes its root to bind.
 * bind looks up each child by ID in a fixed order and either constructs the binding or throws,
 * naming the first missing ID. The cast of the root happens partway through the lookups rather
 * than before them.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.GainDbSlider;

public final class ContentBasicFdEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button channelBtn;

  @NonNull
  public final TextView channelLabel;

  /**
   * Same instance as rootView; bind casts the root instead of searching for a child.
   */
  @NonNull
  public final ConstraintLayout contentBasicFdEdit;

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
  public final TextView negInfLabel;

  @NonNull
  public final Button oneShotBtn;

  @NonNull
  public final TextView posDbLabel;

  @NonNull
  public final Button retriggerBtn;

  private ContentBasicFdEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button channelBtn, @NonNull TextView channelLabel,
      @NonNull ConstraintLayout contentBasicFdEdit, @NonNull TextView gainLabel,
      @NonNull GainDbSlider gainSlider, @NonNull TextView gainValue, @NonNull Button gateBtn,
      @NonNull TextView labelPlaymode, @NonNull TextView negInfLabel, @NonNull Button oneShotBtn,
      @NonNull TextView posDbLabel, @NonNull Button retriggerBtn) {
    this.rootView = rootView;
    this.channelBtn = channelBtn;
    this.channelLabel = channelLabel;
    this.contentBasicFdEdit = contentBasicFdEdit;
    this.gainLabel = gainLabel;
    this.gainSlider = gainSlider;
    this.gainValue = gainValue;
    this.gateBtn = gateBtn;
    this.labelPlaymode = labelPlaymode;
    this.negInfLabel = negInfLabel;
    this.oneShotBtn = oneShotBtn;
    this.posDbLabel = posDbLabel;
    this.retriggerBtn = retriggerBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is used, so the root carries no container layout parameters and stays unattached.
   */
  @NonNull
  public static ContentBasicFdEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root takes layout parameters from parent but is attached only through addView when
   * attachToParent is true, and in that case parent must not be null.
   */
  @NonNull
  public static ContentBasicFdEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_basic_fd_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent child, or ClassCastException if the root
   * or a found view has the wrong type.
   */
  @NonNull
  public static ContentBasicFdEditBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the lookup in progress, so a break leaves it pointing at the view
    // that was not found.
    missingId: {
      id = R.id.channel_btn;
      Button channelBtn = ViewBindings.findChildViewById(rootView, id);
      if (channelBtn == null) {
        break missingId;
      }

      id = R.id.channel_label;
      TextView channelLabel = ViewBindings.findChildViewById(rootView, id);
      if (channelLabel == null) {
        break missingId;
      }

      // The root is cast only after channel_btn and channel_label are found. A root of the wrong
      // type that also lacks channel_btn therefore produces the missing-view NullPointerException
      // for channel_btn, not a ClassCastException.
      ConstraintLayout contentBasicFdEdit = (ConstraintLayout) rootView;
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
      Button gateBtn = ViewBindings.findChildViewById(rootView, id);
      if (gateBtn == null) {
        break missingId;
      }

      id = R.id.label_playmode;
      TextView labelPlaymode = ViewBindings.findChildViewById(rootView, id);
      if (labelPlaymode == null) {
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

      id = R.id.retrigger_btn;
      Button retriggerBtn = ViewBindings.findChildViewById(rootView, id);
      if (retriggerBtn == null) {
        break missingId;
      }

      // Reached only after all eleven child lookups succeeded. This cast of rootView repeats the
      // one already made for contentBasicEdit.
      return new ContentBasicFdEditBinding((ConstraintLayout) rootView, channelBtn, channelLabel,
          contentBasicFdEdit, gainLabel, gainSlider, gainValue, gateBtn, labelPlaymode,
          negInfLabel, oneShotBtn, posDbLabel, retriggerBtn);
    }
    // For example, a layout without retrigger_btn passes ten lookups, breaks with id set to
    // R.id.retrigger_btn, and the message ends with id/retrigger_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
