/*
 * Wraps the content_import_media layout root, which has no child views referenced here. Binding
 * just keeps the root view as it is, with no id lookup or cast. inflate builds the tree from the
 * resource and then calls bind.
 */
package com.evlevan.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evlevan.common.R;

public final class ContentImportMediaBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ContentImportMediaBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentImportMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentImportMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_import_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentImportMediaBinding bind(@NonNull View rootView) {
    // The explicit check makes bind fail at once, with a message naming rootView, instead of
    // storing null in the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ContentImportMediaBinding(rootView);
  }
}
