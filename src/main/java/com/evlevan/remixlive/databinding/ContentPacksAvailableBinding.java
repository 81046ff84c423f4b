/*
 * Wraps the content_packs_available layout: a close button, an icon and a message text inside a
 * ConstraintLayout. The inflate path creates the layout, optionally attaches it to a parent, and
 * hands it to bind, which checks the three children by id. packsAvailableLayout is not looked up
 * at all: it is the root itself. So that field and getRoot refer to the same object.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;

public final class ContentPacksAvailableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeBtn;

  @NonNull
  public final ImageView packsAvailableIcon;

  /**
   * Same object as rootView; bind fills it from the root, not from an id lookup.
   */
  @NonNull
  public final ConstraintLayout packsAvailableLayout;

  @NonNull
  public final TextView packsAvailableMessage;

  private ContentPacksAvailableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeBtn, @NonNull ImageView packsAvailableIcon,
      @NonNull ConstraintLayout packsAvailableLayout,
      @NonNull TextView packsAvailableMessage) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.packsAvailableIcon = packsAvailableIcon;
    this.packsAvailableLayout = packsAvailableLayout;
    this.packsAvailableMessage = packsAvailableMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPacksAvailableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPacksAvailableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here, so the result is the inflated layout. Attaching happens below only
    // when asked, and in that case it needs a non-null parent.
    View root = inflater.inflate(R.layout.content_packs_available, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPacksAvailableBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    missingId: {
      id = R.id.close_btn;
      ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.packs_available_icon;
      ImageView packsAvailableIcon = ViewBindings.findChildViewById(rootView, id);
      if (packsAvailableIcon == null) {
        break missingId;
      }

      // Taken from the root rather than searched for, so it can never be reported missing and sets
      // no id. A root that is not a ConstraintLayout throws ClassCastException here, after the
      // close button and icon were already found.
      ConstraintLayout packsAvailableLayout = (ConstraintLayout) rootView;

      id = R.id.packs_available_message;
      TextView packsAvailableMessage = ViewBindings.findChildViewById(rootView, id);
      if (packsAvailableMessage == null) {
        break missingId;
      }

      return new ContentPacksAvailableBinding((ConstraintLayout) rootView, closeBtn,
          packsAvailableIcon, packsAvailableLayout, packsAvailableMessage);
    }
    // Example: if close_btn is present and packs_available_icon is absent, id stays at the icon's
    // id, so the exception names packs_available_icon and the message lookup never runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
