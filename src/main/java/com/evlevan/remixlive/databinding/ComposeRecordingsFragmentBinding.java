/*
 * Binds the compose_recordings_fragment layout, a single FragmentContainerView that serves as both
 * the root and the recordings container. inflate builds it and delegates to bind, which rejects
 * null, casts the view and wraps it.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.evlevan.remixlive.R;

public final class ComposeRecordingsFragmentBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  /**
   * Holds the same object as rootView, since the layout has no children to look up.
   */
  @NonNull
  public final FragmentContainerView recordingsFragmentContainer;

  private ComposeRecordingsFragmentBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView recordingsFragmentContainer) {
    this.rootView = rootView;
    this.recordingsFragmentContainer = recordingsFragmentContainer;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeRecordingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeRecordingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for LayoutParams while attaching stays manual below. When
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.compose_recordings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeRecordingsFragmentBinding bind(@NonNull View rootView) {
    // Throws NullPointerException with the message rootView before the cast, so a null argument
    // fails with a named message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FragmentContainerView recordingsFragmentContainer = (FragmentContainerView) rootView;

    return new ComposeRecordingsFragmentBinding((FragmentContainerView) rootView,
        recordingsFragmentContainer);
  }
}
