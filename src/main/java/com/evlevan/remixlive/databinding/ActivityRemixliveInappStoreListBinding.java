/*
 * Binds the five views of the activity_remixlive_inapp_store_list layout to typed public fields,
 * with the CoordinatorLayout root kept behind getRoot. Both inflate overloads inflate the layout
 * without attaching it, optionally add it to a parent, and hand the root to bind. bind searches
 * for app_bar, fragment_container, inapp_header, toolbar and toolbar_layout in that order. It
 * stops at the first one missing and throws with that id's resource name, so an instance exists
 * only when every field is non-null.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.evlevan.remixlive.R;

public final class ActivityRemixliveInappStoreListBinding implements ViewBinding {
  /**
   * Returned by getRoot and set from the same View that bind searched.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView inappHeader;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  private ActivityRemixliveInappStoreListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull FrameLayout fragmentContainer,
      @NonNull ImageView inappHeader, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarLayout) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.fragmentContainer = fragmentContainer;
    this.inappHeader = inappHeader;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemixliveInappStoreListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent. The returned root is not attached and has no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemixliveInappStoreListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned View as the layout root, which bind
    // needs. Attaching happens by hand afterwards, and a null parent with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.activity_remixlive_inapp_store_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemixliveInappStoreListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labeled block acts as an early exit. A break skips the return below, and id still holds
    // the id of the lookup that failed, which the code after the block turns into the message.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.inapp_header;
      ImageView inappHeader = ViewBindings.findChildViewById(rootView, id);
      if (inappHeader == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      // CollapsingToolbarLayout is found by id like any other child, so it need not be a direct
      // child of the root.
      CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The cast assumes the layout root is a CoordinatorLayout and throws ClassCastException
      // otherwise.
      return new ActivityRemixliveInappStoreListBinding((CoordinatorLayout) rootView, appBar,
          fragmentContainer, inappHeader, toolbar, toolbarLayout);
    }
    // getResourceName yields the full package:type/entry name, such as one ending in
    // id/toolbar_layout, so the message names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
