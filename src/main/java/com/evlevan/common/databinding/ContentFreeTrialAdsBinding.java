/*
 * Binds the content_free_trial_ads layout. bind finds three children under the root by id, in the
 * order ad_desc, ad_free_trial_btn, ad_image. Only when all three are present does it build a
 * binding around them and the root cast to ConstraintLayout. The inflate methods create the tree
 * from the layout resource and then call bind.
 */
package com.evlevan.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.common.R;

public final class ContentFreeTrialAdsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adDesc;

  @NonNull
  public final Button adFreeTrialBtn;

  @NonNull
  public final ImageView adImage;

  /**
   * Stores references that are already checked; callers get instances through inflate or bind.
   */
  private ContentFreeTrialAdsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView adDesc,
      @NonNull Button adFreeTrialBtn, @NonNull ImageView adImage) {
    this.rootView = rootView;
    this.adDesc = adDesc;
    this.adFreeTrialBtn = adFreeTrialBtn;
    this.adImage = adImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentFreeTrialAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFreeTrialAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the layout's own root reaches bind; addView attaches it
    // afterwards when asked.
    View root = inflater.inflate(R.layout.content_free_trial_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFreeTrialAdsBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup exits this block with id still naming that view. If only ad_image is
    // missing, the first two lookups succeed and the exception names ad_image.
    missingId: {
      id = R.id.ad_desc;
      TextView adDesc = ViewBindings.findChildViewById(rootView, id);
      if (adDesc == null) {
        break missingId;
      }

      id = R.id.ad_free_trial_btn;
      Button adFreeTrialBtn = ViewBindings.findChildViewById(rootView, id);
      if (adFreeTrialBtn == null) {
        break missingId;
      }

      id = R.id.ad_image;
      ImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      return new ContentFreeTrialAdsBinding((ConstraintLayout) rootView, adDesc, adFreeTrialBtn,
          adImage);
    }
    // Reached only after a break, so id is the first missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
