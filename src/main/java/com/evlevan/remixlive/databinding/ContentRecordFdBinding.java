/*
 * Binds the content_record_fd layout beneath a ConstraintLayout root. It holds a done button; a
 * record-length button, label and layout; a progress bar; a pad-select text; a preview-play
 * button; a frame container; and a guideline. inflate produces the tree, optionally attaches it to
 * a parent and passes it to bind, which requires all nine children by id before creating the
 * holder. The fields are final, so a holder keeps the same view references for its whole life, and
 * a fresh inflation needs a fresh binding.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;

public final class ContentRecordFdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button doneBtn;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final FrameLayout mainContainer;

  @NonNull
  public final Button padRecLengthBtn;

  @NonNull
  public final TextView padRecLengthLabel;

  @NonNull
  public final LinearLayout padRecLengthLayout;

  @NonNull
  public final ProgressBar padRecProgress;

  @NonNull
  public final TextView padSelect;

  @NonNull
  public final ImageButton previewPlay;

  private ContentRecordFdBinding(@NonNull ConstraintLayout rootView, @NonNull Button doneBtn,
      @NonNull Guideline guidelineRight, @NonNull FrameLayout mainContainer,
      @NonNull Button padRecLengthBtn, @NonNull TextView padRecLengthLabel,
      @NonNull LinearLayout padRecLengthLayout, @NonNull ProgressBar padRecProgress,
      @NonNull TextView padSelect, @NonNull ImageButton previewPlay) {
    this.rootView = rootView;
    this.doneBtn = doneBtn;
    this.guidelineRight = guidelineRight;
    this.mainContainer = mainContainer;
    this.padRecLengthBtn = padRecLengthBtn;
    this.padRecLengthLabel = padRecLengthLabel;
    this.padRecLengthLayout = padRecLengthLayout;
    this.padRecProgress = padRecProgress;
    this.padSelect = padSelect;
    this.previewPlay = previewPlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentRecordFdBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no XML layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRecordFdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so this method controls attachment itself and bind receives the inflated
    // ConstraintLayout rather than the parent.
    View root = inflater.inflate(R.layout.content_record_fd, parent, false);
    // A null parent combined with attachToParent true throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentRecordFdBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    missingId: {
      id = R.id.done_btn;
      Button doneBtn = ViewBindings.findChildViewById(rootView, id);
      if (doneBtn == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.main_container;
      // The found view is cast to FrameLayout at this assignment. A view of another class under
      // this id throws ClassCastException rather than the missing-view error.
      FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.pad_rec_length_btn;
      Button padRecLengthBtn = ViewBindings.findChildViewById(rootView, id);
      if (padRecLengthBtn == null) {
        break missingId;
      }

      id = R.id.pad_rec_length_label;
      TextView padRecLengthLabel = ViewBindings.findChildViewById(rootView, id);
      if (padRecLengthLabel == null) {
        break missingId;
      }

      id = R.id.pad_rec_length_layout;
      LinearLayout padRecLengthLayout = ViewBindings.findChildViewById(rootView, id);
      if (padRecLengthLayout == null) {
        break missingId;
      }

      id = R.id.pad_rec_progress;
      ProgressBar padRecProgress = ViewBindings.findChildViewById(rootView, id);
      if (padRecProgress == null) {
        break missingId;
      }

      id = R.id.pad_select;
      TextView padSelect = ViewBindings.findChildViewById(rootView, id);
      if (padSelect == null) {
        break missingId;
      }

      id = R.id.preview_play;
      ImageButton previewPlay = ViewBindings.findChildViewById(rootView, id);
      if (previewPlay == null) {
        break missingId;
      }

      // All nine lookups must succeed to get here. The root cast is the final check, so a root
      // that is not a ConstraintLayout surfaces as ClassCastException only after every child was
      // found.
      return new ContentRecordFdBinding((ConstraintLayout) rootView, doneBtn, guidelineRight,
          mainContainer, padRecLengthBtn, padRecLengthLabel, padRecLengthLayout, padRecProgress,
          padSelect, previewPlay);
    }
    // Example: if done_btn and guideline_right are found but main_container is missing, id stays
    // at main_container. The exception then reads the fixed prefix followed by the full resource
    // name, package:id/main_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
