/*
 * Holds typed references to the 17 required views of the fragment_onboarding_page_1 layout under a
 * ConstraintLayout root. inflate builds the tree and delegates to bind. bind resolves every id
 * below the root in alphabetical order, then the private constructor fills the fields. Fields are
 * final and set once, so an instance keeps pointing at the views of the tree it was built from.
 * Any missing id aborts with a NullPointerException naming that id, and no instance is returned.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.ShadowGradientView;

public final class FragmentOnboardingPage1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * One of five Guideline fields, together with endGuideline, onboardingBottomGuideline,
   * onboardingSeparator and startBorderGuideline; onboardingSeparator is a Guideline like the
   * rest.
   */
  @NonNull
  public final Guideline endBorderGuideline;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final Guideline onboardingBottomGuideline;

  /**
   * The four icons and the four texts are separate fields, not arrays. Code that walks them by
   * index has to map 1 to 4 onto these names itself.
   */
  @NonNull
  public final ImageView onboardingDescIcon1;

  @NonNull
  public final ImageView onboardingDescIcon2;

  @NonNull
  public final ImageView onboardingDescIcon3;

  @NonNull
  public final ImageView onboardingDescIcon4;

  /**
   * A ConstraintLayout nested somewhere below the root; findChildViewById does not care how deep
   * it sits.
   */
  @NonNull
  public final ConstraintLayout onboardingDescLayout;

  @NonNull
  public final TextView onboardingDescText1;

  @NonNull
  public final TextView onboardingDescText2;

  @NonNull
  public final TextView onboardingDescText3;

  @NonNull
  public final TextView onboardingDescText4;

  @NonNull
  public final ImageView onboardingImagePreview;

  @NonNull
  public final TextView onboardingMainText;

  @NonNull
  public final Guideline onboardingSeparator;

  /**
   * ShadowGradientView is an app widget. bind requires it like every other view and checks its
   * type only through the typed local.
   */
  @NonNull
  public final ShadowGradientView shadowLayer;

  @NonNull
  public final Guideline startBorderGuideline;

  /**
   * Private, so bind is the only way to get an instance. Arguments arrive in the same alphabetical
   * order used by the lookups, and several share a type, so a slot mix-up compiles and binds the
   * wrong view.
   */
  private FragmentOnboardingPage1Binding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline endBorderGuideline, @NonNull Guideline endGuideline,
      @NonNull Guideline onboardingBottomGuideline, @NonNull ImageView onboardingDescIcon1,
      @NonNull ImageView onboardingDescIcon2, @NonNull ImageView onboardingDescIcon3,
      @NonNull ImageView onboardingDescIcon4, @NonNull ConstraintLayout onboardingDescLayout,
      @NonNull TextView onboardingDescText1, @NonNull TextView onboardingDescText2,
      @NonNull TextView onboardingDescText3, @NonNull TextView onboardingDescText4,
      @NonNull ImageView onboardingImagePreview, @NonNull TextView onboardingMainText,
      @NonNull Guideline onboardingSeparator, @NonNull ShadowGradientView shadowLayer,
      @NonNull Guideline startBorderGuideline) {
    this.rootView = rootView;
    this.endBorderGuideline = endBorderGuideline;
    this.endGuideline = endGuideline;
    this.onboardingBottomGuideline = onboardingBottomGuideline;
    this.onboardingDescIcon1 = onboardingDescIcon1;
    this.onboardingDescIcon2 = onboardingDescIcon2;
    this.onboardingDescIcon3 = onboardingDescIcon3;
    this.onboardingDescIcon4 = onboardingDescIcon4;
    this.onboardingDescLayout = onboardingDescLayout;
    this.onboardingDescText1 = onboardingDescText1;
    this.onboardingDescText2 = onboardingDescText2;
    this.onboardingDescText3 = onboardingDescText3;
    this.onboardingDescText4 = onboardingDescText4;
    this.onboardingImagePreview = onboardingImagePreview;
    this.onboardingMainText = onboardingMainText;
    this.onboardingSeparator = onboardingSeparator;
    this.shadowLayer = shadowLayer;
    this.startBorderGuideline = startBorderGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingPage1Binding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the tree unattached, and the XML root's layout_ attributes unresolved, because there
    // is no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingPage1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the new root, which bind needs. Attaching,
    // if asked, happens through addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_page_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingPage1Binding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported after the break.
    int id;
    // The lookups below break out of this block on the first null; returning from inside it means
    // the throw after the block is reached only on failure.
    missingId: {
      id = R.id.end_border_guideline;
      Guideline endBorderGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endBorderGuideline == null) {
        break missingId;
      }

      id = R.id.end_guideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.onboarding_bottom_guideline;
      Guideline onboardingBottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (onboardingBottomGuideline == null) {
        break missingId;
      }

      id = R.id.onboarding_desc_icon1;
      // The icons are searched as icon1 to icon4 before onboarding_desc_layout because "icon"
      // sorts before "layout". If both icon4 and the layout are missing, icon4 is the one
      // reported.
      ImageView onboardingDescIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingDescIcon1 == null) {
        break missingId;
      }

      id = R.id.onboarding_desc_icon2;
      ImageView onboardingDescIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingDescIcon2 == null) {
        break missingId;
      }

      id = R.id.onboarding_desc_icon3;
      ImageView onboardingDescIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingDescIcon3 == null) {
        break missingId;
      }

      id = R.id.onboarding_desc_icon4;
      ImageView onboardingDescIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingDescIcon4 == null) {
        break missingId;
      }

      id = R.id.onboarding_desc_layout;
      ConstraintLayout onboardingDescLayout = ViewBindings.findChildViewById(rootView, id);
      if (onboardingDescLayout == null) {
        break missingId;
      }

      id = R.id.onboarding_desc_text1;
      TextView onboardingDescText1 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingDescText1 == null) {
        break missingId;
      }

      id = R.id.onboarding_desc_text2;
      TextView onboardingDescText2 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingDescText2 == null) {
        break missingId;
      }

      id = R.id.onboarding_desc_text3;
      TextView onboardingDescText3 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingDescText3 == null) {
        break missingId;
      }

      id = R.id.onboarding_desc_text4;
      TextView onboardingDescText4 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingDescText4 == null) {
        break missingId;
      }

      id = R.id.onboarding_image_preview;
      ImageView onboardingImagePreview = ViewBindings.findChildViewById(rootView, id);
      if (onboardingImagePreview == null) {
        break missingId;
      }

      id = R.id.onboarding_main_text;
      TextView onboardingMainText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingMainText == null) {
        break missingId;
      }

      id = R.id.onboarding_separator;
      Guideline onboardingSeparator = ViewBindings.findChildViewById(rootView, id);
      if (onboardingSeparator == null) {
        break missingId;
      }

      id = R.id.shadow_layer;
      // A view with this id but of another class throws ClassCastException here rather than
      // falling through to the missing-id message.
      ShadowGradientView shadowLayer = ViewBindings.findChildViewById(rootView, id);
      if (shadowLayer == null) {
        break missingId;
      }

      id = R.id.start_border_guideline;
      Guideline startBorderGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startBorderGuideline == null) {
        break missingId;
      }

      // All 17 lookups succeeded; the root cast is the last step that can still fail, with
      // ClassCastException for a non-ConstraintLayout root.
      return new FragmentOnboardingPage1Binding((ConstraintLayout) rootView, endBorderGuideline,
          endGuideline, onboardingBottomGuideline, onboardingDescIcon1, onboardingDescIcon2,
          onboardingDescIcon3, onboardingDescIcon4, onboardingDescLayout, onboardingDescText1,
          onboardingDescText2, onboardingDescText3, onboardingDescText4, onboardingImagePreview,
          onboardingMainText, onboardingSeparator, shadowLayer, startBorderGuideline);
    }
    // Converts the failed numeric id into its full resource name so the exception says which
    // layout entry is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
