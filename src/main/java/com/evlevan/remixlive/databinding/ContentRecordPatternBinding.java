/*
 * Binds the content_record_pattern layout, whose views are inflated directly into a caller's
 * container. The views are a sequence pad view, a record start button, and control buttons for
 * length, quantize, overdub, reset, save/load and pad selection. The only inflate variant requires
 * that container, adds the layout to it and binds the container itself, so getRoot returns the
 * parent that was passed in. bind then requires all eight children among that container's
 * descendants.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.PadRecordButton;
import com.evlevan.remixlive.widget.SequencePadView;

import java.util.Objects;

public final class ContentRecordPatternBinding implements ViewBinding {
  /**
   * Whatever view bind received; after inflate this is the caller's parent, not a view from the
   * layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final SequencePadView padLoopSelectedPv;

  @NonNull
  public final Button padRecLengthBtn;

  @NonNull
  public final PadRecordButton padRecStartBtn;

  @NonNull
  public final Button padRecStartQuantizeBtn;

  @NonNull
  public final Button padSequenceOverdub;

  @NonNull
  public final ImageButton resetBtn;

  @NonNull
  public final Button saveAndLoadBtn;

  @NonNull
  public final ImageButton selectPadBtn;

  /**
   * Reached only from bind, once all eight children are known to be non-null.
   */
  private ContentRecordPatternBinding(@NonNull View rootView,
      @NonNull SequencePadView padLoopSelectedPv, @NonNull Button padRecLengthBtn,
      @NonNull PadRecordButton padRecStartBtn, @NonNull Button padRecStartQuantizeBtn,
      @NonNull Button padSequenceOverdub, @NonNull ImageButton resetBtn,
      @NonNull Button saveAndLoadBtn, @NonNull ImageButton selectPadBtn) {
    this.rootView = rootView;
    this.padLoopSelectedPv = padLoopSelectedPv;
    this.padRecLengthBtn = padRecLengthBtn;
    this.padRecStartBtn = padRecStartBtn;
    this.padRecStartQuantizeBtn = padRecStartQuantizeBtn;
    this.padSequenceOverdub = padSequenceOverdub;
    this.resetBtn = resetBtn;
    this.saveAndLoadBtn = saveAndLoadBtn;
    this.selectPadBtn = selectPadBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentRecordPatternBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a NullPointerException whose message is parent, since the layout's views
    // have nowhere else to be added.
    Objects.requireNonNull(parent, "parent");
    // The two-argument LayoutInflater.inflate attaches to the root when a root is given, so from
    // here on the views live inside parent.
    inflater.inflate(R.layout.content_record_pattern, parent);
    // Binding parent rather than the inflate result makes parent the binding's root.
    return bind(parent);
  }

  @NonNull
  public static ContentRecordPatternBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    missingId: {
      id = R.id.pad_loop_selected_pv;
      SequencePadView padLoopSelectedPv = ViewBindings.findChildViewById(rootView, id);
      if (padLoopSelectedPv == null) {
        break missingId;
      }

      id = R.id.pad_rec_length_btn;
      Button padRecLengthBtn = ViewBindings.findChildViewById(rootView, id);
      if (padRecLengthBtn == null) {
        break missingId;
      }

      id = R.id.pad_rec_start_btn;
      // The found view is cast to PadRecordButton at this assignment. A view of another class
      // under this id throws ClassCastException instead of the missing-view error.
      PadRecordButton padRecStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (padRecStartBtn == null) {
        break missingId;
      }

      id = R.id.pad_rec_start_quantize_btn;
      Button padRecStartQuantizeBtn = ViewBindings.findChildViewById(rootView, id);
      if (padRecStartQuantizeBtn == null) {
        break missingId;
      }

      id = R.id.pad_sequence_overdub;
      Button padSequenceOverdub = ViewBindings.findChildViewById(rootView, id);
      if (padSequenceOverdub == null) {
        break missingId;
      }

      id = R.id.reset_btn;
      ImageButton resetBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetBtn == null) {
        break missingId;
      }

      id = R.id.save_and_load_btn;
      Button saveAndLoadBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveAndLoadBtn == null) {
        break missingId;
      }

      id = R.id.select_pad_btn;
      ImageButton selectPadBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectPadBtn == null) {
        break missingId;
      }

      // No cast is applied to the root, so any View, including a plain container, is accepted.
      return new ContentRecordPatternBinding(rootView, padLoopSelectedPv, padRecLengthBtn,
          padRecStartBtn, padRecStartQuantizeBtn, padSequenceOverdub, resetBtn, saveAndLoadBtn,
          selectPadBtn);
    }
    // Example: if reset_btn is the first absent view, five lookups have passed and the message
    // names reset_btn; save_and_load_btn and select_pad_btn are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
