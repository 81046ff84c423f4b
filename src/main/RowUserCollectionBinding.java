package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evlevan.remixlive.R;

/**
 * The views of the row_user_collection layout.
 */
public final class RowUserCollectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final CheckBox checkboxSelect;
  @NonNull
  public final View userCollectionColor;
  @NonNull
  public final EditText userCollectionName;
  @NonNull
  public final CheckBox linkedCheck;
  @NonNull
  public final ImageButton itemMenuImageButton;

  private RowUserCollectionBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    checkboxSelect = rootView.findViewById(R.id.checkbox_select);
    userCollectionColor = rootView.findViewById(R.id.user_collection_color);
    userCollectionName = rootView.findViewById(R.id.user_collection_name);
    linkedCheck = rootView.findViewById(R.id.linked_check);
    itemMenuImageButton = rootView.findViewById(R.id.item_menu_image_button);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowUserCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_user_collection, parent, attachToParent);
    return new RowUserCollectionBinding((LinearLayout) (attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : root));
  }
}
