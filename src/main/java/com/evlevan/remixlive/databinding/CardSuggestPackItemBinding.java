/*
 * Binds the card_suggest_pack_item layout, a CardView root with a ConstraintLayout and a logo
 * image, to typed fields. inflate creates the tree and calls bind. bind casts the root, looks up
 * the two children by ID and throws if either is absent.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;

public final class CardSuggestPackItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Refers to the root itself, so cardPack and getRoot return the same CardView.
   */
  @NonNull
  public final CardView cardPack;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView inappLogo;

  private CardSuggestPackItemBinding(@NonNull CardView rootView, @NonNull CardView cardPack,
      @NonNull ConstraintLayout constraintLayout, @NonNull ImageView inappLogo) {
    this.rootView = rootView;
    this.cardPack = cardPack;
    this.constraintLayout = constraintLayout;
    this.inappLogo = inappLogo;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardSuggestPackItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardSuggestPackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root the parent's LayoutParams. addView
    // below attaches it only when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.card_suggest_pack_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardSuggestPackItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      CardView cardPack = (CardView) rootView;

      // The children are checked in order, constraintLayout then inapp_logo. id keeps the value of
      // the first lookup that fails and feeds the error message.
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.inapp_logo;
      ImageView inappLogo = ViewBindings.findChildViewById(rootView, id);
      if (inappLogo == null) {
        break missingId;
      }

      return new CardSuggestPackItemBinding((CardView) rootView, cardPack, constraintLayout,
          inappLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
