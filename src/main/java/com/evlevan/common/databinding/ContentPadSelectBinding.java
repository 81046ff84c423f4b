/*
 * Wraps the content_pad_select layout, whose root is a LinearGridLayout with no children
 * referenced here. bind checks the root for null and casts it. The inflate methods build the tree
 * from the resource and then call bind.
 */
package com.evlevan.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evlevan.common.R;
import com.evlevan.common.widgets.LinearGridLayout;

public final class ContentPadSelectBinding implements ViewBinding {
  @NonNull
  private final LinearGridLayout rootView;

  private ContentPadSelectBinding(@NonNull LinearGridLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearGridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPadSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPadSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so bind gets the LinearGridLayout root itself even when a
    // parent is given.
    View root = inflater.inflate(R.layout.content_pad_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPadSelectBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the given view is not a LinearGridLayout; no child ids
    // are looked up.
    return new ContentPadSelectBinding((LinearGridLayout) rootView);
  }
}
