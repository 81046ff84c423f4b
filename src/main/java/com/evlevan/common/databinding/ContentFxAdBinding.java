/*
 * View binding for the content_fx_ad layout. inflate creates the layout, and bind looks up each
 * required child by id before building the binding with all of the references. If any view is
 * absent, bind throws a NullPointerException that names the first missing id. Fields are assigned
 * once, in the private constructor, and never change.
 */
package com.evlevan.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.common.R;

/**
 * A view binding class for the layout content_fx_ad.xml.
 * This class holds direct references to non-null views with IDs, so the findViewById()
 * call is not necessary to retrieve the widget.
 */
public final class ContentFxAdBinding implements ViewBinding {
  /**
   * Set from the bound view cast to ConstraintLayout, so the layout root must be one or bind
   * throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final Button buyBtn;

  @NonNull
  public final TextView chorusLabel;

  @NonNull
  public final TextView distortionLabel;

  @NonNull
  public final TextView flangerLabel;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView newPrice;

  @NonNull
  public final TextView oldPrice;

  @NonNull
  public final TextView phaserLabel;

  @NonNull
  public final TextView pingpongLabel;

  @NonNull
  public final TextView reverbLabel;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView whooshLabel;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private ContentFxAdBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backBtn,
      @NonNull Button buyBtn, @NonNull TextView chorusLabel, @NonNull TextView distortionLabel,
      @NonNull TextView flangerLabel, @NonNull ImageView imageView, @NonNull TextView newPrice,
      @NonNull TextView oldPrice, @NonNull TextView phaserLabel, @NonNull TextView pingpongLabel,
      @NonNull TextView reverbLabel, @NonNull TextView textView, @NonNull TextView whooshLabel) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.buyBtn = buyBtn;
    this.chorusLabel = chorusLabel;
    this.distortionLabel = distortionLabel;
    this.flangerLabel = flangerLabel;
    this.imageView = imageView;
    this.newPrice = newPrice;
    this.oldPrice = oldPrice;
    this.phaserLabel = phaserLabel;
    this.pingpongLabel = pingpongLabel;
    this.reverbLabel = reverbLabel;
    this.textView = textView;
    this.whooshLabel = whooshLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentFxAdBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflater does not apply the root's layout parameters against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFxAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view by hand afterwards, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.content_fx_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFxAdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view
    int id;
    // Each lookup sets id before searching, and all 13 views are searched in constructor order.
    // The return inside the block is reached only when all are found.
    missingId: {
      // findChildViewById searches the descendants of rootView for the id.
      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.buy_btn;
      Button buyBtn = ViewBindings.findChildViewById(rootView, id);
      if (buyBtn == null) {
        break missingId;
      }

      id = R.id.chorus_label;
      TextView chorusLabel = ViewBindings.findChildViewById(rootView, id);
      if (chorusLabel == null) {
        break missingId;
      }

      id = R.id.distortion_label;
      TextView distortionLabel = ViewBindings.findChildViewById(rootView, id);
      if (distortionLabel == null) {
        break missingId;
      }

      id = R.id.flanger_label;
      TextView flangerLabel = ViewBindings.findChildViewById(rootView, id);
      if (flangerLabel == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.new_price;
      TextView newPrice = ViewBindings.findChildViewById(rootView, id);
      if (newPrice == null) {
        break missingId;
      }

      id = R.id.old_price;
      TextView oldPrice = ViewBindings.findChildViewById(rootView, id);
      if (oldPrice == null) {
        break missingId;
      }

      id = R.id.phaser_label;
      TextView phaserLabel = ViewBindings.findChildViewById(rootView, id);
      if (phaserLabel == null) {
        break missingId;
      }

      id = R.id.pingpong_label;
      TextView pingpongLabel = ViewBindings.findChildViewById(rootView, id);
      if (pingpongLabel == null) {
        break missingId;
      }

      id = R.id.reverb_label;
      TextView reverbLabel = ViewBindings.findChildViewById(rootView, id);
      if (reverbLabel == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.whoosh_label;
      TextView whooshLabel = ViewBindings.findChildViewById(rootView, id);
      if (whooshLabel == null) {
        break missingId;
      }

      // The cast is why the root must be a ConstraintLayout.
      return new ContentFxAdBinding((ConstraintLayout) rootView, backBtn, buyBtn, chorusLabel,
          distortionLabel, flangerLabel, imageView, newPrice, oldPrice, phaserLabel, pingpongLabel,
          reverbLabel, textView, whooshLabel);
    }
    // getResourceName gives the full package:type/entry name, so a missing buy_btn yields a
    // message ending in "id/buy_btn".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
