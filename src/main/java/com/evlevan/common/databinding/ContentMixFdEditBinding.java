/*
 * Binds the content_mix_fd_edit layout, whose root is also exposed as contentMixFdEdit alongside
 * three buttons and their three labels. bind casts the root to ConstraintLayout, then looks up the
 * six children by id in pairs, button before label. It builds the binding only if all six are
 * found. The inflate methods create the tree from the layout resource and pass its root to bind.
 */
package com.evlevan.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.common.R;

public final class ContentMixFdEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, taken from the root rather than found by id, so it cannot be missing.
   */
  @NonNull
  public final ConstraintLayout contentMixFdEdit;

  @NonNull
  public final Button linkGroupBtn;

  @NonNull
  public final TextView linkGroupLabel;

  @NonNull
  public final Button linkLaunchBtn;

  @NonNull
  public final TextView linkLaunchLabel;

  @NonNull
  public final Button shockGroupBtn;

  @NonNull
  public final TextView shockGroupLabel;

  /**
   * Only stores references; instances come from bind once every lookup succeeded.
   */
  private ContentMixFdEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentMixFdEdit, @NonNull Button linkGroupBtn,
      @NonNull TextView linkGroupLabel, @NonNull Button linkLaunchBtn,
      @NonNull TextView linkLaunchLabel, @NonNull Button shockGroupBtn,
      @NonNull TextView shockGroupLabel) {
    this.rootView = rootView;
    this.contentMixFdEdit = contentMixFdEdit;
    this.linkGroupBtn = linkGroupBtn;
    this.linkGroupLabel = linkGroupLabel;
    this.linkLaunchBtn = linkLaunchBtn;
    this.linkLaunchLabel = linkLaunchLabel;
    this.shockGroupBtn = shockGroupBtn;
    this.shockGroupLabel = shockGroupLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMixFdEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMixFdEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is the layout root; attaching, when
    // requested, happens through addView.
    View root = inflater.inflate(R.layout.content_mix_fd_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMixFdEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException before a missing child could be reported.
      ConstraintLayout contentMixFdEdit = (ConstraintLayout) rootView;

      // From here each null lookup breaks out with id naming that child. For example, if
      // link_launch_label is missing, the two link_group views and link_launch_btn are found first
      // and the message names link_launch_label.
      id = R.id.link_group_btn;
      Button linkGroupBtn = ViewBindings.findChildViewById(rootView, id);
      if (linkGroupBtn == null) {
        break missingId;
      }

      id = R.id.link_group_label;
      TextView linkGroupLabel = ViewBindings.findChildViewById(rootView, id);
      if (linkGroupLabel == null) {
        break missingId;
      }

      id = R.id.link_launch_btn;
      Button linkLaunchBtn = ViewBindings.findChildViewById(rootView, id);
      if (linkLaunchBtn == null) {
        break missingId;
      }

      id = R.id.link_launch_label;
      TextView linkLaunchLabel = ViewBindings.findChildViewById(rootView, id);
      if (linkLaunchLabel == null) {
        break missingId;
      }

      id = R.id.shock_group_btn;
      Button shockGroupBtn = ViewBindings.findChildViewById(rootView, id);
      if (shockGroupBtn == null) {
        break missingId;
      }

      id = R.id.shock_group_label;
      TextView shockGroupLabel = ViewBindings.findChildViewById(rootView, id);
      if (shockGroupLabel == null) {
        break missingId;
      }

      // rootView is cast a second time here, giving the same ConstraintLayout as contentMixFdEdit.
      return new ContentMixFdEditBinding((ConstraintLayout) rootView, contentMixFdEdit,
          linkGroupBtn, linkGroupLabel, linkLaunchBtn, linkLaunchLabel, shockGroupBtn,
          shockGroupLabel);
    }
    // Maps the id left from the failed lookup to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
