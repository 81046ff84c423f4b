/*
 * Holds typed references to the views of the feature-details layout, which include buy and unlock
 * buttons, a video preview player and a back button. inflate creates the view tree without
 * attaching it and passes the root to bind. bind looks up ten children by id and builds the holder
 * only when every one of them is found. Otherwise it throws a NullPointerException naming the
 * first missing id.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.evlevan.remixlive.R;

/**
 * Instances exist only through inflate or bind, because the constructor is private, so every field
 * is non-null once the holder is built.
 */
public final class FragmentFeatureDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final Flow buttonFlow;

  @NonNull
  public final ImageView featureArt;

  @NonNull
  public final TextView inappDesc;

  @NonNull
  public final TextView inappTitle;

  @NonNull
  public final Guideline middleGuideline;

  @NonNull
  public final Button productBuy;

  @NonNull
  public final ImageView productOwnedCheck;

  @NonNull
  public final Button unlockBtn;

  @NonNull
  public final PlayerView videoPreview;

  /**
   * The caller must pass views already found by id. The constructor stores them and performs no
   * checks of its own.
   */
  private FragmentFeatureDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backBtn, @NonNull Flow buttonFlow, @NonNull ImageView featureArt,
      @NonNull TextView inappDesc, @NonNull TextView inappTitle, @NonNull Guideline middleGuideline,
      @NonNull Button productBuy, @NonNull ImageView productOwnedCheck, @NonNull Button unlockBtn,
      @NonNull PlayerView videoPreview) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.buttonFlow = buttonFlow;
    this.featureArt = featureArt;
    this.inappDesc = inappDesc;
    this.inappTitle = inappTitle;
    this.middleGuideline = middleGuideline;
    this.productBuy = productBuy;
    this.productOwnedCheck = productOwnedCheck;
    this.unlockBtn = unlockBtn;
    this.videoPreview = videoPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeatureDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root carries no parent layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeatureDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so that inflate returns the layout's own root
    // rather than the parent. Attaching is then done by hand. If attachToParent is true and parent
    // is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_feature_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeatureDetailsBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it still holds the id of the view that
    // was not found.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below. The
    // constructor is reached only when all ten lookups succeed.
    missingId: {
      id = R.id.back_btn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.button_flow;
      Flow buttonFlow = ViewBindings.findChildViewById(rootView, id);
      if (buttonFlow == null) {
        break missingId;
      }

      id = R.id.feature_art;
      ImageView featureArt = ViewBindings.findChildViewById(rootView, id);
      if (featureArt == null) {
        break missingId;
      }

      id = R.id.inapp_desc;
      TextView inappDesc = ViewBindings.findChildViewById(rootView, id);
      if (inappDesc == null) {
        break missingId;
      }

      id = R.id.inapp_title;
      TextView inappTitle = ViewBindings.findChildViewById(rootView, id);
      if (inappTitle == null) {
        break missingId;
      }

      id = R.id.middle_guideline;
      Guideline middleGuideline = ViewBindings.findChildViewById(rootView, id);
      if (middleGuideline == null) {
        break missingId;
      }

      id = R.id.product_buy;
      Button productBuy = ViewBindings.findChildViewById(rootView, id);
      if (productBuy == null) {
        break missingId;
      }

      id = R.id.product_owned_check;
      ImageView productOwnedCheck = ViewBindings.findChildViewById(rootView, id);
      if (productOwnedCheck == null) {
        break missingId;
      }

      id = R.id.unlock_btn;
      Button unlockBtn = ViewBindings.findChildViewById(rootView, id);
      if (unlockBtn == null) {
        break missingId;
      }

      id = R.id.video_preview;
      PlayerView videoPreview = ViewBindings.findChildViewById(rootView, id);
      if (videoPreview == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout, and it throws ClassCastException
      // if the view passed to bind is not one.
      return new FragmentFeatureDetailsBinding((ConstraintLayout) rootView, backBtn, buttonFlow,
          featureArt, inappDesc, inappTitle, middleGuideline, productBuy, productOwnedCheck,
          unlockBtn, videoPreview);
    }
    // Turns the failing id into its full resource name for the error message. This reads
    // rootView's resources only after a lookup has failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
