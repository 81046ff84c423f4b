/*
 * Binds the views of the card_inapp_pack layout to typed fields, so callers can reach the artist
 * label, price, discount, logo, check mark, progress bar and guideline without their own lookups.
 * The one-argument inflate delegates to the three-argument one, which inflates the tree and hands
 * it to bind. bind can also be called directly on a view that is already inflated. It finds each
 * required child by ID and builds the holder through the private constructor. A missing child
 * makes bind throw instead of returning a partly filled object.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;

public final class CardInappPackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView artistLabel;

  @NonNull
  public final ImageView checkImageView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final Guideline guidePackArtwork;

  @NonNull
  public final TextView inappDiscount;

  @NonNull
  public final ProgressBar inappDownloadProgress;

  @NonNull
  public final ImageView inappLogo;

  @NonNull
  public final TextView inappPrice;

  private CardInappPackBinding(@NonNull ConstraintLayout rootView, @NonNull TextView artistLabel,
      @NonNull ImageView checkImageView, @NonNull ConstraintLayout constraintLayout,
      @NonNull Guideline guidePackArtwork, @NonNull TextView inappDiscount,
      @NonNull ProgressBar inappDownloadProgress, @NonNull ImageView inappLogo,
      @NonNull TextView inappPrice) {
    this.rootView = rootView;
    this.artistLabel = artistLabel;
    this.checkImageView = checkImageView;
    this.constraintLayout = constraintLayout;
    this.guidePackArtwork = guidePackArtwork;
    this.inappDiscount = inappDiscount;
    this.inappDownloadProgress = inappDownloadProgress;
    this.inappLogo = inappLogo;
    this.inappPrice = inappPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardInappPackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardInappPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its LayoutParams are applied to the root, and attaching is done
    // below by addView. With attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.card_inapp_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardInappPackBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first
    // child that was not found, and later children are not checked. For example, if inapp_discount
    // is absent, the error names it even when inapp_logo is absent too.
    missingId: {
      id = R.id.artist_label;
      TextView artistLabel = ViewBindings.findChildViewById(rootView, id);
      if (artistLabel == null) {
        break missingId;
      }

      id = R.id.check_image_view;
      ImageView checkImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkImageView == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.guide_pack_artwork;
      Guideline guidePackArtwork = ViewBindings.findChildViewById(rootView, id);
      if (guidePackArtwork == null) {
        break missingId;
      }

      id = R.id.inapp_discount;
      TextView inappDiscount = ViewBindings.findChildViewById(rootView, id);
      if (inappDiscount == null) {
        break missingId;
      }

      id = R.id.inapp_download_progress;
      ProgressBar inappDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (inappDownloadProgress == null) {
        break missingId;
      }

      id = R.id.inapp_logo;
      ImageView inappLogo = ViewBindings.findChildViewById(rootView, id);
      if (inappLogo == null) {
        break missingId;
      }

      id = R.id.inapp_price;
      TextView inappPrice = ViewBindings.findChildViewById(rootView, id);
      if (inappPrice == null) {
        break missingId;
      }

      return new CardInappPackBinding((ConstraintLayout) rootView, artistLabel, checkImageView,
          constraintLayout, guidePackArtwork, inappDiscount, inappDownloadProgress, inappLogo,
          inappPrice);
    }
    // getResourceName turns the numeric ID into a readable package:type/name string for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
