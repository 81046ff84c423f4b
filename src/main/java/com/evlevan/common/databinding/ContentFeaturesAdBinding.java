/*
 * Binds the content_features_ad layout to typed view references. inflate builds the view tree from
 * that layout resource, then bind looks up fourteen child views by id. bind passes them, with the
 * root cast to ConstraintLayout, to the private constructor. Instances come only from bind, and
 * every field is final and set once there, so the references stay tied to the tree they came from.
 * Lookup stops at the first absent id and throws, so a returned binding has all fourteen children
 * non-null.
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

public final class ContentFeaturesAdBinding implements ViewBinding {
  /**
   * Top of the inflated tree; kept private so callers reach it through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adsrLabel;

  @NonNull
  public final ImageView artAd;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final Button buyBtn;

  @NonNull
  public final TextView colorEditLabel;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView importLabel;

  @NonNull
  public final TextView newPrice;

  @NonNull
  public final TextView oldPrice;

  @NonNull
  public final TextView padRectLabel;

  @NonNull
  public final TextView patternRecordLabel;

  @NonNull
  public final TextView titleAd;

  @NonNull
  public final TextView trackRecordingLabel;

  @NonNull
  public final TextView transposeLabel;

  /**
   * Private so instances come only from bind, which has already checked every child for null; the
   * constructor just stores the references.
   */
  private ContentFeaturesAdBinding(@NonNull ConstraintLayout rootView, @NonNull TextView adsrLabel,
      @NonNull ImageView artAd, @NonNull ImageButton backBtn, @NonNull Button buyBtn,
      @NonNull TextView colorEditLabel, @NonNull ImageView imageView, @NonNull TextView importLabel,
      @NonNull TextView newPrice, @NonNull TextView oldPrice, @NonNull TextView padRectLabel,
      @NonNull TextView patternRecordLabel, @NonNull TextView titleAd,
      @NonNull TextView trackRecordingLabel, @NonNull TextView transposeLabel) {
    this.rootView = rootView;
    this.adsrLabel = adsrLabel;
    this.artAd = artAd;
    this.backBtn = backBtn;
    this.buyBtn = buyBtn;
    this.colorEditLabel = colorEditLabel;
    this.imageView = imageView;
    this.importLabel = importLabel;
    this.newPrice = newPrice;
    this.oldPrice = oldPrice;
    this.padRectLabel = padRectLabel;
    this.patternRecordLabel = patternRecordLabel;
    this.titleAd = titleAd;
    this.trackRecordingLabel = trackRecordingLabel;
    this.transposeLabel = transposeLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is attached nowhere and gets no layout params from a
   * container.
   */
  @NonNull
  public static ContentFeaturesAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFeaturesAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, but parent is still passed so the root's layout
    // params are built from it. Attaching is done by hand below, so bind receives the layout root
    // itself rather than the parent.
    View root = inflater.inflate(R.layout.content_features_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFeaturesAdBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; after a break it still names the missing view, which the
    // exception below reports.
    int id;
    // The first null lookup breaks out of this block and skips every later id. For example, if
    // art_ad is missing, adsr_label has already been found, id holds R.id.art_ad, and the
    // exception names art_ad.
    missingId: {
      id = R.id.adsr_label;
      TextView adsrLabel = ViewBindings.findChildViewById(rootView, id);
      if (adsrLabel == null) {
        break missingId;
      }

      id = R.id.art_ad;
      ImageView artAd = ViewBindings.findChildViewById(rootView, id);
      if (artAd == null) {
        break missingId;
      }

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

      id = R.id.color_edit_label;
      TextView colorEditLabel = ViewBindings.findChildViewById(rootView, id);
      if (colorEditLabel == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.import_label;
      TextView importLabel = ViewBindings.findChildViewById(rootView, id);
      if (importLabel == null) {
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

      id = R.id.pad_rect_label;
      TextView padRectLabel = ViewBindings.findChildViewById(rootView, id);
      if (padRectLabel == null) {
        break missingId;
      }

      id = R.id.pattern_record_label;
      TextView patternRecordLabel = ViewBindings.findChildViewById(rootView, id);
      if (patternRecordLabel == null) {
        break missingId;
      }

      id = R.id.title_ad;
      TextView titleAd = ViewBindings.findChildViewById(rootView, id);
      if (titleAd == null) {
        break missingId;
      }

      id = R.id.track_recording_label;
      TextView trackRecordingLabel = ViewBindings.findChildViewById(rootView, id);
      if (trackRecordingLabel == null) {
        break missingId;
      }

      id = R.id.transpose_label;
      TextView transposeLabel = ViewBindings.findChildViewById(rootView, id);
      if (transposeLabel == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the cast throws ClassCastException if
      // the inflated root is not a ConstraintLayout.
      return new ContentFeaturesAdBinding((ConstraintLayout) rootView, adsrLabel, artAd, backBtn,
          buyBtn, colorEditLabel, imageView, importLabel, newPrice, oldPrice, padRectLabel,
          patternRecordLabel, titleAd, trackRecordingLabel, transposeLabel);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
