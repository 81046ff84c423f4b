/*
 * Binds the content_rate_me layout, a LinearLayout holding three MaterialButtons (later, like and
 * not like) and a text view. Inflation leads to bind, which requires all four children. The
 * resulting object is an immutable bundle of those references plus the root.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.evlevan.remixlive.R;

public final class ContentRateMeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton later;

  @NonNull
  public final MaterialButton likeBtn;

  @NonNull
  public final MaterialButton notLikeBtn;

  @NonNull
  public final TextView textView1;

  /**
   * Only bind calls this, after every argument has been checked non-null.
   */
  private ContentRateMeBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton later,
      @NonNull MaterialButton likeBtn, @NonNull MaterialButton notLikeBtn,
      @NonNull TextView textView1) {
    this.rootView = rootView;
    this.later = later;
    this.likeBtn = likeBtn;
    this.notLikeBtn = notLikeBtn;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentRateMeBinding inflate(@NonNull LayoutInflater inflater) {
    // Form with no parent: the root's XML layout params are not applied, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRateMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach set to false gives the root the parent's layout
    // params while still returning the root itself. addView then attaches it when requested; with
    // a null parent that step throws NullPointerException.
    View root = inflater.inflate(R.layout.content_rate_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentRateMeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    missingId: {
      id = R.id.later;
      MaterialButton later = ViewBindings.findChildViewById(rootView, id);
      if (later == null) {
        break missingId;
      }

      id = R.id.like_btn;
      MaterialButton likeBtn = ViewBindings.findChildViewById(rootView, id);
      if (likeBtn == null) {
        break missingId;
      }

      id = R.id.not_like_btn;
      MaterialButton notLikeBtn = ViewBindings.findChildViewById(rootView, id);
      if (notLikeBtn == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      // The root must be a LinearLayout. This cast is the only check of the root's type, and it
      // runs only after all four lookups succeed.
      return new ContentRateMeBinding((LinearLayout) rootView, later, likeBtn, notLikeBtn,
          textView1);
    }
    // If two views are missing, for example like_btn and textView1, only like_btn is named,
    // because the checks stop at the first failure in listed order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
