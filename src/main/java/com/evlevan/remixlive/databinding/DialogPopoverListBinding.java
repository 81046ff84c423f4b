/*
 * Binds the popover list dialog layout, whose root must be a ConstraintLayout holding a header
 * TextView and a RecyclerView. Both inflate overloads inflate without attaching and then bind the
 * new root. The three-argument form adds the root to the parent only when asked.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;

public final class DialogPopoverListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView headerView;

  @NonNull
  public final RecyclerView popoverRecyclerView;

  private DialogPopoverListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView headerView, @NonNull RecyclerView popoverRecyclerView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.popoverRecyclerView = popoverRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPopoverListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPopoverListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflating with attach set to false makes the inflater return the layout's own root,
    // which bind needs. A true attachToParent then adds that root manually, so it requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_popover_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPopoverListBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that returns null breaks out with id naming that view, and the code after
    // the block reports it.
    missingId: {
      id = R.id.header_view;
      TextView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.popover_recycler_view;
      RecyclerView popoverRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (popoverRecyclerView == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new DialogPopoverListBinding((ConstraintLayout) rootView, headerView,
          popoverRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
