/*
 * Binds the content_mix_edit layout to typed final fields. Its MixEditLayout root holds the pan
 * slider with its labels and the repeat, reverse, time-stretch and transpose controls. inflate
 * creates the view tree from R.layout.content_mix_edit and hands the root to bind. bind checks
 * thirteen child IDs in a fixed order and builds the binding once all are found. Otherwise it
 * throws a NullPointerException naming the first ID it could not find.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.common.widgets.MvSlider;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.MixEditLayout;

public final class ContentMixEditBinding implements ViewBinding {
  @NonNull
  private final MixEditLayout rootView;

  /**
   * Same MixEditLayout instance as rootView, taken from the root by a cast.
   */
  @NonNull
  public final MixEditLayout contentMixEdit;

  @NonNull
  public final TextView panLabel;

  @NonNull
  public final TextView panLeftLabel;

  @NonNull
  public final TextView panRightLabel;

  /**
   * Typed as MvSlider; a view with ID pan_slider of another class makes the assignment in bind
   * throw ClassCastException.
   */
  @NonNull
  public final MvSlider panSlider;

  @NonNull
  public final Button repeatFreqBtn;

  @NonNull
  public final TextView repeatFreqLabel;

  @NonNull
  public final Button reverseBtn;

  @NonNull
  public final TextView reverseLabel;

  @NonNull
  public final Button timeStretchBtn;

  @NonNull
  public final TextView timeStretchLabel;

  @NonNull
  public final Button transposeMinusBtn;

  @NonNull
  public final Button transposePlusBtn;

  @NonNull
  public final TextView transposeTextView;

  private ContentMixEditBinding(@NonNull MixEditLayout rootView,
      @NonNull MixEditLayout contentMixEdit, @NonNull TextView panLabel,
      @NonNull TextView panLeftLabel, @NonNull TextView panRightLabel, @NonNull MvSlider panSlider,
      @NonNull Button repeatFreqBtn, @NonNull TextView repeatFreqLabel, @NonNull Button reverseBtn,
      @NonNull TextView reverseLabel, @NonNull Button timeStretchBtn,
      @NonNull TextView timeStretchLabel, @NonNull Button transposeMinusBtn,
      @NonNull Button transposePlusBtn, @NonNull TextView transposeTextView) {
    this.rootView = rootView;
    this.contentMixEdit = contentMixEdit;
    this.panLabel = panLabel;
    this.panLeftLabel = panLeftLabel;
    this.panRightLabel = panRightLabel;
    this.panSlider = panSlider;
    this.repeatFreqBtn = repeatFreqBtn;
    this.repeatFreqLabel = repeatFreqLabel;
    this.reverseBtn = reverseBtn;
    this.reverseLabel = reverseLabel;
    this.timeStretchBtn = timeStretchBtn;
    this.timeStretchLabel = timeStretchLabel;
    this.transposeMinusBtn = transposeMinusBtn;
    this.transposePlusBtn = transposePlusBtn;
    this.transposeTextView = transposeTextView;
  }

  @Override
  @NonNull
  public MixEditLayout getRoot() {
    return rootView;
  }

  /**
   * No parent: the root is created without container layout parameters and is left unattached.
   */
  @NonNull
  public static ContentMixEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used during inflation only for layout parameters. Attachment happens afterwards
   * through addView, so attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ContentMixEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_mix_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMixEditBinding bind(@NonNull View rootView) {
    // The cast comes before any lookup, so a root that is not a MixEditLayout fails with
    // ClassCastException regardless of which children exist.
    MixEditLayout contentMixEdit = (MixEditLayout) rootView;
    int id;
    // Success returns from inside this block, so leaving it through a break is the only path to
    // the throw below, with id still set to the lookup that failed.
    missingId: {
      id = R.id.pan_label;
      TextView panLabel = ViewBindings.findChildViewById(rootView, id);
      if (panLabel == null) {
        break missingId;
      }

      id = R.id.pan_left_label;
      TextView panLeftLabel = ViewBindings.findChildViewById(rootView, id);
      if (panLeftLabel == null) {
        break missingId;
      }

      id = R.id.pan_right_label;
      TextView panRightLabel = ViewBindings.findChildViewById(rootView, id);
      if (panRightLabel == null) {
        break missingId;
      }

      id = R.id.pan_slider;
      MvSlider panSlider = ViewBindings.findChildViewById(rootView, id);
      if (panSlider == null) {
        break missingId;
      }

      id = R.id.repeat_freq_btn;
      Button repeatFreqBtn = ViewBindings.findChildViewById(rootView, id);
      if (repeatFreqBtn == null) {
        break missingId;
      }

      id = R.id.repeat_freq_label;
      TextView repeatFreqLabel = ViewBindings.findChildViewById(rootView, id);
      if (repeatFreqLabel == null) {
        break missingId;
      }

      id = R.id.reverse_btn;
      Button reverseBtn = ViewBindings.findChildViewById(rootView, id);
      if (reverseBtn == null) {
        break missingId;
      }

      id = R.id.reverse_label;
      TextView reverseLabel = ViewBindings.findChildViewById(rootView, id);
      if (reverseLabel == null) {
        break missingId;
      }

      id = R.id.time_stretch_btn;
      Button timeStretchBtn = ViewBindings.findChildViewById(rootView, id);
      if (timeStretchBtn == null) {
        break missingId;
      }

      id = R.id.time_stretch_label;
      TextView timeStretchLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeStretchLabel == null) {
        break missingId;
      }

      // The minus and plus buttons are separate required views, so either one missing fails the
      // whole bind.
      id = R.id.transpose_minus_btn;
      Button transposeMinusBtn = ViewBindings.findChildViewById(rootView, id);
      if (transposeMinusBtn == null) {
        break missingId;
      }

      id = R.id.transpose_plus_btn;
      Button transposePlusBtn = ViewBindings.findChildViewById(rootView, id);
      if (transposePlusBtn == null) {
        break missingId;
      }

      id = R.id.transpose_text_view;
      TextView transposeTextView = ViewBindings.findChildViewById(rootView, id);
      if (transposeTextView == null) {
        break missingId;
      }

      // rootView appears twice, as the private root and as contentMixEdit, because both name the
      // same MixEditLayout.
      return new ContentMixEditBinding((MixEditLayout) rootView, contentMixEdit, panLabel,
          panLeftLabel, panRightLabel, panSlider, repeatFreqBtn, repeatFreqLabel, reverseBtn,
          reverseLabel, timeStretchBtn, timeStretchLabel, transposeMinusBtn, transposePlusBtn,
          transposeTextView);
    }
    // Example: a layout missing reverse_label passes the first seven lookups, then breaks with id
    // equal to R.id.reverse_label. The message is then the fixed prefix followed by the
    // package:id/reverse_label resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
