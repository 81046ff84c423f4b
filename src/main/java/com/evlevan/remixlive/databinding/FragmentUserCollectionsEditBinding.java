/*
 * Holds the views of the user-collections editing layout: action buttons, the collection list,
 * three visibility groups and the blurred color-choice grid. The constructor is private and there
 * is no bind method, so instances come only from inflate. inflate inflates the layout and lets the
 * constructor look each child up by id once.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.evlevan.remixlive.R;

import eightbitlab.com.blurview.BlurView;

/**
 * The views of the fragment_user_collections_edit layout.
 */
public final class FragmentUserCollectionsEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;
  @NonNull
  public final Button editBtn;
  @NonNull
  public final Button closeBtn;
  @NonNull
  public final RecyclerView userCollectionRv;
  @NonNull
  public final Button newCollectionBtn;
  @NonNull
  public final Button duplicateBtn;
  @NonNull
  public final Button deleteBtn;
  /**
   * This group, bottomGroup and userCollectionEditColorGroup are ConstraintLayout Groups, so
   * setting one's visibility sets it on every view it references.
   */
  @NonNull
  public final Group userCollectionTagListGroup;
  @NonNull
  public final Group bottomGroup;
  @NonNull
  public final BlurView colorChoiceBlur;
  @NonNull
  public final GridLayout colorGrid;
  @NonNull
  public final Group userCollectionEditColorGroup;

  /**
   * findViewById searches the root and all its descendants and returns null when an id is absent;
   * each result is stored as returned.
   */
  private FragmentUserCollectionsEditBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
    editBtn = rootView.findViewById(R.id.edit_btn);
    closeBtn = rootView.findViewById(R.id.close_btn);
    userCollectionRv = rootView.findViewById(R.id.user_collection_rv);
    newCollectionBtn = rootView.findViewById(R.id.new_collection_btn);
    duplicateBtn = rootView.findViewById(R.id.duplicate_btn);
    deleteBtn = rootView.findViewById(R.id.delete_btn);
    userCollectionTagListGroup = rootView.findViewById(R.id.user_collection_tag_list_group);
    bottomGroup = rootView.findViewById(R.id.bottom_group);
    colorChoiceBlur = rootView.findViewById(R.id.color_choice_blur);
    colorGrid = rootView.findViewById(R.id.color_grid);
    userCollectionEditColorGroup = rootView.findViewById(R.id.user_collection_edit_color_group);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserCollectionsEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then adds the view itself, so the cast below gets this layout's root
    // rather than the parent. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_user_collections_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The layout root must be a ConstraintLayout, or this cast throws.
    return new FragmentUserCollectionsEditBinding((ConstraintLayout) root);
  }
}
