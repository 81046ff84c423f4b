/*
 * Wraps the fragment_mixer_color_choice layout so callers reach its views through typed fields
 * instead of repeated lookups. Either inflate overload builds the view tree and hands it to bind.
 * bind can also be called on a tree inflated elsewhere. It finds each required child by id and
 * only then calls the private constructor. The root is a ManualUpdateBlurView that getRoot and the
 * fragmentBlurView field both return. If any child id is absent, bind throws instead of returning,
 * so a built instance has no null fields.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.common.widgets.ManualUpdateBlurView;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.ColorGridLayout;

public final class FragmentMixerColorChoiceBinding implements ViewBinding {
  @NonNull
  private final ManualUpdateBlurView rootView;

  @NonNull
  public final Guideline bottomGuideline;

  @NonNull
  public final TextView colorEditLabel;

  @NonNull
  public final ColorGridLayout colorGrid;

  @NonNull
  public final ConstraintLayout constraintView;

  /**
   * Not looked up by id: bind casts the root itself into this field, because findChildViewById
   * searches only below the root and could never match it.
   */
  @NonNull
  public final ManualUpdateBlurView fragmentBlurView;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final LinearLayout mixerChannelSelectionLayout;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final Guideline topGuideline;

  /**
   * Only bind calls this, and only after all eight lookups succeeded, so every argument is
   * non-null.
   */
  private FragmentMixerColorChoiceBinding(@NonNull ManualUpdateBlurView rootView,
      @NonNull Guideline bottomGuideline, @NonNull TextView colorEditLabel,
      @NonNull ColorGridLayout colorGrid, @NonNull ConstraintLayout constraintView,
      @NonNull ManualUpdateBlurView fragmentBlurView, @NonNull Guideline leftGuideline,
      @NonNull LinearLayout mixerChannelSelectionLayout, @NonNull Guideline rightGuideline,
      @NonNull Guideline topGuideline) {
    this.rootView = rootView;
    this.bottomGuideline = bottomGuideline;
    this.colorEditLabel = colorEditLabel;
    this.colorGrid = colorGrid;
    this.constraintView = constraintView;
    this.fragmentBlurView = fragmentBlurView;
    this.leftGuideline = leftGuideline;
    this.mixerChannelSelectionLayout = mixerChannelSelectionLayout;
    this.rightGuideline = rightGuideline;
    this.topGuideline = topGuideline;
  }

  @Override
  @NonNull
  public ManualUpdateBlurView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMixerColorChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes of the XML root are not turned into LayoutParams, and
    // the new tree is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMixerColorChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the call returns the new root rather than the
    // parent; attaching is done by addView when asked. attachToParent true with a null parent
    // makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_mixer_color_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMixerColorChoiceBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported after the break.
    int id;
    // Each failed lookup breaks out of this labeled block with id still naming the view not found.
    // Success returns from inside the block, so the lines after it run only on failure.
    missingId: {
      id = R.id.bottom_guideline;
      // findChildViewById returns null when no view below rootView carries this id. A view with
      // the id but of another type instead fails the cast on assignment with a ClassCastException.
      Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuideline == null) {
        break missingId;
      }

      id = R.id.color_edit_label;
      TextView colorEditLabel = ViewBindings.findChildViewById(rootView, id);
      if (colorEditLabel == null) {
        break missingId;
      }

      id = R.id.color_grid;
      ColorGridLayout colorGrid = ViewBindings.findChildViewById(rootView, id);
      if (colorGrid == null) {
        break missingId;
      }

      id = R.id.constraint_view;
      ConstraintLayout constraintView = ViewBindings.findChildViewById(rootView, id);
      if (constraintView == null) {
        break missingId;
      }

      // A root that is not a ManualUpdateBlurView throws ClassCastException here, after the first
      // four lookups have already passed.
      ManualUpdateBlurView fragmentBlurView = (ManualUpdateBlurView) rootView;

      id = R.id.left_guideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.mixer_channel_selection_layout;
      LinearLayout mixerChannelSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (mixerChannelSelectionLayout == null) {
        break missingId;
      }

      id = R.id.right_guideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = R.id.top_guideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      return new FragmentMixerColorChoiceBinding((ManualUpdateBlurView) rootView, bottomGuideline,
          colorEditLabel, colorGrid, constraintView, fragmentBlurView, leftGuideline,
          mixerChannelSelectionLayout, rightGuideline, topGuideline);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // an entry such as right_guideline rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
