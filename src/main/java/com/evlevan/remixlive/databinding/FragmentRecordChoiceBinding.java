/*
 * Binds the record-choice layout, whose root is a ManualUpdateBlurView holding a ConstraintLayout,
 * a current-mode view and two choice buttons. inflate builds the view tree and passes its root to
 * bind. bind looks up each required child by id and either builds the binding or throws an
 * exception naming the first id it could not find.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.common.widgets.ManualUpdateBlurView;
import com.evlevan.remixlive.R;

/**
 * View binding for fragment_record_choice. The root is a ManualUpdateBlurView and is also exposed
 * as fragmentBlurView.
 */
public final class FragmentRecordChoiceBinding implements ViewBinding {
  @NonNull
  private final ManualUpdateBlurView rootView;

  @NonNull
  public final ConstraintLayout constraintView;

  @NonNull
  public final View currentRecordMode;

  /**
   * The same object as rootView; bind fills both from the cast root.
   */
  @NonNull
  public final ManualUpdateBlurView fragmentBlurView;

  @NonNull
  public final Button masterRecordingChoiceBtn;

  @NonNull
  public final Button songSequenceRecordingChoiceBtn;

  private FragmentRecordChoiceBinding(@NonNull ManualUpdateBlurView rootView,
      @NonNull ConstraintLayout constraintView, @NonNull View currentRecordMode,
      @NonNull ManualUpdateBlurView fragmentBlurView, @NonNull Button masterRecordingChoiceBtn,
      @NonNull Button songSequenceRecordingChoiceBtn) {
    this.rootView = rootView;
    this.constraintView = constraintView;
    this.currentRecordMode = currentRecordMode;
    this.fragmentBlurView = fragmentBlurView;
    this.masterRecordingChoiceBtn = masterRecordingChoiceBtn;
    this.songSequenceRecordingChoiceBtn = songSequenceRecordingChoiceBtn;
  }

  @Override
  @NonNull
  public ManualUpdateBlurView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view afterwards, because inflating with attach set to true
    // would return the parent instead of this layout's root. parent must be non-null when
    // attachToParent is true, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_record_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordChoiceBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: id is set before each lookup, so a break leaves the id of the missing view
    // for the error message after the block. Finding all four children returns from inside the
    // block.
    missingId: {
      id = R.id.constraint_view;
      // findChildViewById searches the root's children and their descendants, not the root itself.
      ConstraintLayout constraintView = ViewBindings.findChildViewById(rootView, id);
      if (constraintView == null) {
        break missingId;
      }

      id = R.id.current_record_mode;
      View currentRecordMode = ViewBindings.findChildViewById(rootView, id);
      if (currentRecordMode == null) {
        break missingId;
      }

      // The blur view is the root, so it needs no lookup; a root of another type fails here with a
      // ClassCastException.
      ManualUpdateBlurView fragmentBlurView = (ManualUpdateBlurView) rootView;

      id = R.id.master_recording_choice_btn;
      Button masterRecordingChoiceBtn = ViewBindings.findChildViewById(rootView, id);
      if (masterRecordingChoiceBtn == null) {
        break missingId;
      }

      id = R.id.song_sequence_recording_choice_btn;
      Button songSequenceRecordingChoiceBtn = ViewBindings.findChildViewById(rootView, id);
      if (songSequenceRecordingChoiceBtn == null) {
        break missingId;
      }

      return new FragmentRecordChoiceBinding((ManualUpdateBlurView) rootView, constraintView,
          currentRecordMode, fragmentBlurView, masterRecordingChoiceBtn,
          songSequenceRecordingChoiceBtn);
    }
    // getResourceName turns the numeric id into a readable package:type/name string for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
