/*
 * Gives typed access to one mixer column built from the content_mixer_col layout: a channel text
 * button, a filter knob, hi, mid and low knobs, a volume slider and a guideline, all under a
 * ConstraintLayout root. Both inflate overloads end in bind, which resolves each child by id among
 * the root's descendants. As a result, every instance holds all seven children non-null along with
 * the root. Callers inflate once, or bind an existing view, and then read the public final fields,
 * which are never reassigned after construction.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.common.widgets.MvSlider;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.FilterKnobView;
import com.evlevan.remixlive.widget.RemixliveKnobView;

public final class ContentMixerColBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView editColorMixerChannelBtn;

  @NonNull
  public final FilterKnobView filterKnob;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final RemixliveKnobView hiKnob;

  @NonNull
  public final RemixliveKnobView lowKnob;

  @NonNull
  public final RemixliveKnobView midKnob;

  @NonNull
  public final MvSlider volumeSlider;

  /**
   * Private, so bind is the only way to build one, and bind calls it only after every argument has
   * been checked non-null.
   */
  private ContentMixerColBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView editColorMixerChannelBtn, @NonNull FilterKnobView filterKnob,
      @NonNull Guideline guideline2, @NonNull RemixliveKnobView hiKnob,
      @NonNull RemixliveKnobView lowKnob, @NonNull RemixliveKnobView midKnob,
      @NonNull MvSlider volumeSlider) {
    this.rootView = rootView;
    this.editColorMixerChannelBtn = editColorMixerChannelBtn;
    this.filterKnob = filterKnob;
    this.guideline2 = guideline2;
    this.hiKnob = hiKnob;
    this.lowKnob = lowKnob;
    this.midKnob = midKnob;
    this.volumeSlider = volumeSlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMixerColBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from its XML, so a container it is
    // later added to falls back to its own defaults; nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMixerColBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so the parent only supplies layout params. The returned
    // view is then the inflated ConstraintLayout rather than the parent, and bind relies on that.
    View root = inflater.inflate(R.layout.content_mixer_col, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMixerColBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    missingId: {
      id = R.id.edit_color_mixer_channel_btn;
      TextView editColorMixerChannelBtn = ViewBindings.findChildViewById(rootView, id);
      if (editColorMixerChannelBtn == null) {
        break missingId;
      }

      id = R.id.filter_knob;
      FilterKnobView filterKnob = ViewBindings.findChildViewById(rootView, id);
      if (filterKnob == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.hi_knob;
      RemixliveKnobView hiKnob = ViewBindings.findChildViewById(rootView, id);
      if (hiKnob == null) {
        break missingId;
      }

      id = R.id.low_knob;
      RemixliveKnobView lowKnob = ViewBindings.findChildViewById(rootView, id);
      if (lowKnob == null) {
        break missingId;
      }

      id = R.id.mid_knob;
      RemixliveKnobView midKnob = ViewBindings.findChildViewById(rootView, id);
      if (midKnob == null) {
        break missingId;
      }

      id = R.id.volume_slider;
      MvSlider volumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (volumeSlider == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, after all seven lookups have passed.
      return new ContentMixerColBinding((ConstraintLayout) rootView, editColorMixerChannelBtn,
          filterKnob, guideline2, hiKnob, lowKnob, midKnob, volumeSlider);
    }
    // Reached only through a break, with id still holding the id whose lookup failed. Example: if
    // hi_knob is absent, the first three checks pass and the message names the resource in
    // package:id/hi_knob form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
