/*
 * Gives typed access to the content_record_edit layout: record-length button and label, a progress
 * bar, start and stop buttons, a permission text and two guidelines, all under a ConstraintLayout.
 * inflate creates the view tree and optionally attaches it, then bind validates the eight id-based
 * children and builds the immutable holder. The root also serves as contentRecordEdit, so getRoot
 * and that field return the same object.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;

public final class ContentRecordEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a separate child: bind assigns it the root, so any change made through it is a change to
   * getRoot.
   */
  @NonNull
  public final ConstraintLayout contentRecordEdit;

  @NonNull
  public final Guideline horizontalGuideline;

  @NonNull
  public final Button padRecLengthBtn;

  @NonNull
  public final TextView padRecLengthLabel;

  @NonNull
  public final ProgressBar padRecProgress;

  @NonNull
  public final ImageButton padRecStartBtn;

  @NonNull
  public final Button padRecStopBtn;

  @NonNull
  public final TextView permissionText;

  @NonNull
  public final Guideline vertGuideline;

  private ContentRecordEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentRecordEdit, @NonNull Guideline horizontalGuideline,
      @NonNull Button padRecLengthBtn, @NonNull TextView padRecLengthLabel,
      @NonNull ProgressBar padRecProgress, @NonNull ImageButton padRecStartBtn,
      @NonNull Button padRecStopBtn, @NonNull TextView permissionText,
      @NonNull Guideline vertGuideline) {
    this.rootView = rootView;
    this.contentRecordEdit = contentRecordEdit;
    this.horizontalGuideline = horizontalGuideline;
    this.padRecLengthBtn = padRecLengthBtn;
    this.padRecLengthLabel = padRecLengthLabel;
    this.padRecProgress = padRecProgress;
    this.padRecStartBtn = padRecStartBtn;
    this.padRecStopBtn = padRecStopBtn;
    this.permissionText = permissionText;
    this.vertGuideline = vertGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentRecordEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the caller receives a detached root with no
    // container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRecordEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, when given, only supplies layout params during inflation. Attaching is left to
    // addView, so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.content_record_edit, parent, false);
    // Requires a non-null parent when true; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentRecordEditBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type throws ClassCastException
      // without reporting any missing view, unlike the failures of the id checks below.
      ConstraintLayout contentRecordEdit = (ConstraintLayout) rootView;

      id = R.id.horizontal_guideline;
      Guideline horizontalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (horizontalGuideline == null) {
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

      id = R.id.pad_rec_progress;
      ProgressBar padRecProgress = ViewBindings.findChildViewById(rootView, id);
      if (padRecProgress == null) {
        break missingId;
      }

      id = R.id.pad_rec_start_btn;
      ImageButton padRecStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (padRecStartBtn == null) {
        break missingId;
      }

      id = R.id.pad_rec_stop_btn;
      Button padRecStopBtn = ViewBindings.findChildViewById(rootView, id);
      if (padRecStopBtn == null) {
        break missingId;
      }

      id = R.id.permission_text;
      TextView permissionText = ViewBindings.findChildViewById(rootView, id);
      if (permissionText == null) {
        break missingId;
      }

      id = R.id.vert_guideline;
      Guideline vertGuideline = ViewBindings.findChildViewById(rootView, id);
      if (vertGuideline == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as contentRecordEdit, which are the same
      // ConstraintLayout.
      return new ContentRecordEditBinding((ConstraintLayout) rootView, contentRecordEdit,
          horizontalGuideline, padRecLengthBtn, padRecLengthLabel, padRecProgress, padRecStartBtn,
          padRecStopBtn, permissionText, vertGuideline);
    }
    // id holds the last lookup attempted. Example: if only vert_guideline is absent, the seven
    // earlier lookups pass, id ends at R.id.vert_guideline, and the message names that guideline.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
