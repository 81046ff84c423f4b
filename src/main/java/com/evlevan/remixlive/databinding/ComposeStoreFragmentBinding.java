/*
 * Binds the compose_store_fragment layout, whose only view is a FragmentContainerView root exposed
 * as mainContainer. inflate creates the view and hands it to bind, which null-checks, casts and
 * wraps it without any child search.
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

public final class ComposeStoreFragmentBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  /**
   * Identical to rootView, so getRoot and this field return one object.
   */
  @NonNull
  public final FragmentContainerView mainContainer;

  private ComposeStoreFragmentBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView mainContainer) {
    this.rootView = rootView;
    this.mainContainer = mainContainer;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeStoreFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeStoreFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below, so the parent only supplies LayoutParams.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.compose_store_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeStoreFragmentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException if the view passed to bind is not a FragmentContainerView.
    FragmentContainerView mainContainer = (FragmentContainerView) rootView;

    return new ComposeStoreFragmentBinding((FragmentContainerView) rootView, mainContainer);
  }
}
