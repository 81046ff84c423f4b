/*
 * Binds the fragment_vertical_mix_params layout to typed fields, so callers can reach its twelve
 * child views without looking up ids again. Callers get an instance from either inflate overload,
 * which inflates the layout and passes the root to bind, or by calling bind on a tree that is
 * already inflated. bind finds every child by id and calls the private constructor only when all
 * of them are found. The instance stores only the root and these references and does nothing else
 * to the views.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.common.widgets.MvSlider;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.GainDbSlider;
import com.evlevan.remixlive.widget.RemixliveLabelledEditButton;

/**
 * Instances come only from bind, so every public field points to a view that was under the root
 * when bind ran; the fields are final and do not follow later changes to the view tree.
 */
public final class FragmentVerticalMixParamsBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; it is typed as ConstraintLayout because bind casts the
   * root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RemixliveLabelledEditButton gainBg;

  @NonNull
  public final GainDbSlider gainSlider;

  @NonNull
  public final TextView negInfLabel;

  @NonNull
  public final RemixliveLabelledEditButton panBg;

  @NonNull
  public final TextView panLeftLabel;

  @NonNull
  public final TextView panRightLabel;

  @NonNull
  public final MvSlider panSlider;

  @NonNull
  public final TextView posDbLabel;

  @NonNull
  public final RemixliveLabelledEditButton transposeBg;

  @NonNull
  public final ImageButton transposeMinusBtn;

  @NonNull
  public final ImageButton transposePlusBtn;

  @NonNull
  public final TextView transposeTextView;

  private FragmentVerticalMixParamsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RemixliveLabelledEditButton gainBg, @NonNull GainDbSlider gainSlider,
      @NonNull TextView negInfLabel, @NonNull RemixliveLabelledEditButton panBg,
      @NonNull TextView panLeftLabel, @NonNull TextView panRightLabel,
      @NonNull MvSlider panSlider, @NonNull TextView posDbLabel,
      @NonNull RemixliveLabelledEditButton transposeBg, @NonNull ImageButton transposeMinusBtn,
      @NonNull ImageButton transposePlusBtn, @NonNull TextView transposeTextView) {
    this.rootView = rootView;
    this.gainBg = gainBg;
    this.gainSlider = gainSlider;
    this.negInfLabel = negInfLabel;
    this.panBg = panBg;
    this.panLeftLabel = panLeftLabel;
    this.panRightLabel = panRightLabel;
    this.panSlider = panSlider;
    this.posDbLabel = posDbLabel;
    this.transposeBg = transposeBg;
    this.transposeMinusBtn = transposeMinusBtn;
    this.transposePlusBtn = transposePlusBtn;
    this.transposeTextView = transposeTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so LayoutInflater ignores the layout_* attributes on the XML root, and the
   * caller must add getRoot() to a container itself.
   */
  @NonNull
  public static FragmentVerticalMixParamsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVerticalMixParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when the caller asks to attach: a given parent only supplies
    // LayoutParams here, and addView below does the attaching, so root is the inflated view rather
    // than the parent that inflate would return on attach.
    View root = inflater.inflate(R.layout.fragment_vertical_mix_params, parent, false);
    // attachToParent set to true needs a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a tree inflated elsewhere; rootView must be a ConstraintLayout, and ids are
   * searched among its descendants.
   */
  @NonNull
  public static FragmentVerticalMixParamsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error path below when a required view is absent.
    int id;
    missingId: {
      id = R.id.gain_bg;
      RemixliveLabelledEditButton gainBg = ViewBindings.findChildViewById(rootView, id);
      if (gainBg == null) {
        break missingId;
      }

      id = R.id.gain_slider;
      GainDbSlider gainSlider = ViewBindings.findChildViewById(rootView, id);
      if (gainSlider == null) {
        break missingId;
      }

      id = R.id.neg_inf_label;
      TextView negInfLabel = ViewBindings.findChildViewById(rootView, id);
      if (negInfLabel == null) {
        break missingId;
      }

      id = R.id.pan_bg;
      RemixliveLabelledEditButton panBg = ViewBindings.findChildViewById(rootView, id);
      if (panBg == null) {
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

      id = R.id.pos_db_label;
      TextView posDbLabel = ViewBindings.findChildViewById(rootView, id);
      if (posDbLabel == null) {
        break missingId;
      }

      id = R.id.transpose_bg;
      RemixliveLabelledEditButton transposeBg = ViewBindings.findChildViewById(rootView, id);
      if (transposeBg == null) {
        break missingId;
      }

      id = R.id.transpose_minus_btn;
      ImageButton transposeMinusBtn = ViewBindings.findChildViewById(rootView, id);
      if (transposeMinusBtn == null) {
        break missingId;
      }

      id = R.id.transpose_plus_btn;
      ImageButton transposePlusBtn = ViewBindings.findChildViewById(rootView, id);
      if (transposePlusBtn == null) {
        break missingId;
      }

      id = R.id.transpose_text_view;
      TextView transposeTextView = ViewBindings.findChildViewById(rootView, id);
      if (transposeTextView == null) {
        break missingId;
      }

      // The cast runs only after all twelve lookups pass, so a root of another class fails with
      // ClassCastException instead of the missing-view error.
      return new FragmentVerticalMixParamsBinding((ConstraintLayout) rootView, gainBg, gainSlider,
          negInfLabel, panBg, panLeftLabel, panRightLabel, panSlider, posDbLabel, transposeBg,
          transposeMinusBtn, transposePlusBtn, transposeTextView);
    }
    // id still holds the failed lookup, so only the first missing view in lookup order is named.
    // For example, if gain_bg exists but gain_slider does not, the name is
    // "com.evlevan.remixlive:id/gain_slider".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull result promised by bind and by both
    // inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
