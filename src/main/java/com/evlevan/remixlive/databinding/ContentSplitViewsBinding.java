/*
 * Holds typed references to the split-view layout's root and its three frame containers plus the
 * meter spacer, located by id in bind. inflate adds the layout directly into the given parent and
 * then binds the parent itself, so getRoot returns that parent.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;

import java.util.Objects;

public final class ContentSplitViewsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout composeExpandableContainer;

  @NonNull
  public final FrameLayout mainContainer;

  @NonNull
  public final FrameLayout optionalContainer;

  @NonNull
  public final Space vumeterSpacer;

  private ContentSplitViewsBinding(@NonNull View rootView,
      @NonNull FrameLayout composeExpandableContainer, @NonNull FrameLayout mainContainer,
      @NonNull FrameLayout optionalContainer, @NonNull Space vumeterSpacer) {
    this.rootView = rootView;
    this.composeExpandableContainer = composeExpandableContainer;
    this.mainContainer = mainContainer;
    this.optionalContainer = optionalContainer;
    this.vumeterSpacer = vumeterSpacer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentSplitViewsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the layout is inflated into it and the parent then serves as
    // the binding root.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.content_split_views, parent);
    // The parent is bound rather than the inflated view, since inflating with a parent returns the
    // parent and places the layout's children inside it.
    return bind(parent);
  }

  @NonNull
  public static ContentSplitViewsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of the labelled block leaves id
    // set to the first view that was not found.
    missingId: {
      id = R.id.compose_expandable_container;
      FrameLayout composeExpandableContainer = ViewBindings.findChildViewById(rootView, id);
      if (composeExpandableContainer == null) {
        break missingId;
      }

      id = R.id.main_container;
      FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.optional_container;
      FrameLayout optionalContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionalContainer == null) {
        break missingId;
      }

      id = R.id.vumeter_spacer;
      Space vumeterSpacer = ViewBindings.findChildViewById(rootView, id);
      if (vumeterSpacer == null) {
        break missingId;
      }

      return new ContentSplitViewsBinding(rootView, composeExpandableContainer, mainContainer,
          optionalContainer, vumeterSpacer);
    }
    // Converts the failing id into its resource name so the exception identifies which required
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
