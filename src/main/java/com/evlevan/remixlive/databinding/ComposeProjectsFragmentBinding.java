/*
 * Binds the compose_projects_fragment layout, whose root is itself a FragmentContainerView, so no
 * child lookup is needed. inflate creates the view and passes it to bind, which checks for null,
 * casts the root and stores it twice.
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

public final class ComposeProjectsFragmentBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  /**
   * Same view as rootView, exposed under its layout ID name for hosting fragments.
   */
  @NonNull
  public final FragmentContainerView samplePackFragmentContainer;

  private ComposeProjectsFragmentBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView samplePackFragmentContainer) {
    this.rootView = rootView;
    this.samplePackFragmentContainer = samplePackFragmentContainer;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeProjectsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeProjectsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes LayoutParams here. attachToParent true needs a non-null parent
    // for addView.
    View root = inflater.inflate(R.layout.compose_projects_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeProjectsFragmentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException at this cast.
    FragmentContainerView samplePackFragmentContainer = (FragmentContainerView) rootView;

    return new ComposeProjectsFragmentBinding((FragmentContainerView) rootView,
        samplePackFragmentContainer);
  }
}
