/*
 * Binds the views of the card_pack_item layout to typed fields. The layout is a MaterialCardView
 * holding artwork, a check mark, download progress and a preview play button. inflate builds the
 * view tree and passes it to bind, which also accepts a view inflated elsewhere. bind casts the
 * root, finds each required child by ID and constructs the holder. Any missing child makes bind
 * throw, so a returned binding has every field set.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.evlevan.remixlive.R;

public final class CardPackItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView. The card is the layout's root, not a child, so bind fills it by a
   * cast rather than by a lookup.
   */
  @NonNull
  public final MaterialCardView cardPack;

  @NonNull
  public final ImageView checkImageView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final Guideline guidePackArtwork;

  @NonNull
  public final ProgressBar inappDownloadProgress;

  @NonNull
  public final ImageView inappLogo;

  @NonNull
  public final ImageButton previewPlay;

  private CardPackItemBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardPack, @NonNull ImageView checkImageView,
      @NonNull ConstraintLayout constraintLayout, @NonNull Guideline guidePackArtwork,
      @NonNull ProgressBar inappDownloadProgress, @NonNull ImageView inappLogo,
      @NonNull ImageButton previewPlay) {
    this.rootView = rootView;
    this.cardPack = cardPack;
    this.checkImageView = checkImageView;
    this.constraintLayout = constraintLayout;
    this.guidePackArtwork = guidePackArtwork;
    this.inappDownloadProgress = inappDownloadProgress;
    this.inappLogo = inappLogo;
    this.previewPlay = previewPlay;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardPackItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardPackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams only, and the actual attach happens below. attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.card_pack_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardPackItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A root that is not a MaterialCardView fails here with a ClassCastException before any
      // child is searched.
      MaterialCardView cardPack = (MaterialCardView) rootView;

      // id is set before each search so that, after a break, it names the first missing child, and
      // the remaining lookups are skipped.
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

      id = R.id.preview_play;
      ImageButton previewPlay = ViewBindings.findChildViewById(rootView, id);
      if (previewPlay == null) {
        break missingId;
      }

      return new CardPackItemBinding((MaterialCardView) rootView, cardPack, checkImageView,
          constraintLayout, guidePackArtwork, inappDownloadProgress, inappLogo, previewPlay);
    }
    // Resolves the failing ID to its resource name, so the NullPointerException message shows
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
