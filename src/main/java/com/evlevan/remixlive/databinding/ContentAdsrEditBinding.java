/*
 * Binds the content_adsr_edit layout, a ConstraintLayout root with an edit button and a
 * RemixliveStreamingWaveform, to typed fields. inflate creates the tree and passes it to bind.
 * bind casts the root, finds the button and the waveform by ID, and throws naming the first one
 * that is missing.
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

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.RemixliveStreamingWaveform;

public final class ContentAdsrEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView. The root ConstraintLayout is exposed under its own layout ID name.
   */
  @NonNull
  public final ConstraintLayout contentAdsrEdit;

  @NonNull
  public final Button editWaveBtn;

  @NonNull
  public final RemixliveStreamingWaveform waveform;

  private ContentAdsrEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentAdsrEdit, @NonNull Button editWaveBtn,
      @NonNull RemixliveStreamingWaveform waveform) {
    this.rootView = rootView;
    this.contentAdsrEdit = contentAdsrEdit;
    this.editWaveBtn = editWaveBtn;
    this.waveform = waveform;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentAdsrEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentAdsrEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides LayoutParams only, and attaching happens by addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.content_adsr_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentAdsrEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      ConstraintLayout contentAdsrEdit = (ConstraintLayout) rootView;

      // id is assigned before each search so that, after a break, it holds the ID of the missing
      // view. edit_wave_btn is checked before waveform.
      id = R.id.edit_wave_btn;
      Button editWaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (editWaveBtn == null) {
        break missingId;
      }

      id = R.id.waveform;
      RemixliveStreamingWaveform waveform = ViewBindings.findChildViewById(rootView, id);
      if (waveform == null) {
        break missingId;
      }

      return new ContentAdsrEditBinding((ConstraintLayout) rootView, contentAdsrEdit, editWaveBtn,
          waveform);
    }
    // Converts the numeric ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
