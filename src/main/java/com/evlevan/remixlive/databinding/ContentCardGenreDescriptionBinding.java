/*
 * Binds the content_card_genre_description layout to typed final fields. Its MaterialCardView root
 * holds an image, two text views, a guideline and an inner ConstraintLayout. inflate creates the
 * tree, and bind resolves the five children by ID. bind returns a binding only when each child is
 * present and otherwise throws with the missing ID's resource name.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.evlevan.remixlive.R;

public final class ContentCardGenreDescriptionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView, obtained by casting the root rather than by lookup.
   */
  @NonNull
  public final MaterialCardView cardGenre;

  @NonNull
  public final ImageView genreBackground;

  @NonNull
  public final TextView genreDesc;

  @NonNull
  public final TextView genreNameTv;

  @NonNull
  public final Guideline guidelineGenre;

  @NonNull
  public final ConstraintLayout packCardConstraintLayout;

  private ContentCardGenreDescriptionBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardGenre, @NonNull ImageView genreBackground,
      @NonNull TextView genreDesc, @NonNull TextView genreNameTv,
      @NonNull Guideline guidelineGenre, @NonNull ConstraintLayout packCardConstraintLayout) {
    this.rootView = rootView;
    this.cardGenre = cardGenre;
    this.genreBackground = genreBackground;
    this.genreDesc = genreDesc;
    this.genreNameTv = genreNameTv;
    this.guidelineGenre = guidelineGenre;
    this.packCardConstraintLayout = packCardConstraintLayout;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the card gets no container layout parameters and is not attached.
   */
  @NonNull
  public static ContentCardGenreDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout parameters only; attaching happens through addView and needs a non-null
   * parent.
   */
  @NonNull
  public static ContentCardGenreDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_card_genre_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a MaterialCardView; the cast runs first, so a wrong root type throws
   * ClassCastException before any child is checked.
   */
  @NonNull
  public static ContentCardGenreDescriptionBinding bind(@NonNull View rootView) {
    MaterialCardView cardGenre = (MaterialCardView) rootView;
    int id;
    missingId: {
      id = R.id.genre_background;
      ImageView genreBackground = ViewBindings.findChildViewById(rootView, id);
      if (genreBackground == null) {
        break missingId;
      }

      id = R.id.genre_desc;
      TextView genreDesc = ViewBindings.findChildViewById(rootView, id);
      if (genreDesc == null) {
        break missingId;
      }

      id = R.id.genre_name_tv;
      TextView genreNameTv = ViewBindings.findChildViewById(rootView, id);
      if (genreNameTv == null) {
        break missingId;
      }

      // The Guideline is required like any other view, so a layout without guideline_genre makes
      // bind fail even when the other four children exist.
      id = R.id.guideline_genre;
      Guideline guidelineGenre = ViewBindings.findChildViewById(rootView, id);
      if (guidelineGenre == null) {
        break missingId;
      }

      id = R.id.pack_card_constraint_layout;
      ConstraintLayout packCardConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (packCardConstraintLayout == null) {
        break missingId;
      }

      return new ContentCardGenreDescriptionBinding((MaterialCardView) rootView, cardGenre,
          genreBackground, genreDesc, genreNameTv, guidelineGenre, packCardConstraintLayout);
    }
    // For instance, if genre_desc is absent, the block exits with id equal to R.id.genre_desc, and
    // the thrown message ends with id/genre_desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
