/*
 * Binds the views of the activity_remixlive_store_bundle_details layout to public typed fields. It
 * looks up 25 children by id and exposes the root twice: as the private rootView_ behind getRoot
 * and as the public rootView. The inflate overloads inflate the layout detached, optionally add it
 * to a parent, and delegate to bind. bind searches in a fixed order and stops at the first id it
 * cannot find, naming that id in a NullPointerException. Instances are therefore built only with
 * every field non-null, and the references are final and set once.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;

public final class ActivityRemixliveStoreBundleDetailsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final TextView bpmValue;

  /**
   * Only the RecyclerView reference is stored here. No adapter or layout manager is set on it in
   * this class, so the caller must attach them.
   */
  @NonNull
  public final RecyclerView bundleListPacks;

  @NonNull
  public final ConstraintLayout contentDetailsLayout;

  @NonNull
  public final TextView empty;

  /**
   * Guideline, like the Barrier below, is a ConstraintLayout helper view. Because bind searches
   * for it by id like any other child, it must carry that id in the layout even if it only
   * positions other views.
   */
  @NonNull
  public final Guideline guidePriceSection;

  @NonNull
  public final Guideline guidelineVerticalPackRv;

  @NonNull
  public final TextView keyValue;

  @NonNull
  public final TextView numSamplesTv;

  @NonNull
  public final Button packOpenBtn;

  @NonNull
  public final ImageView pictoBpmImageView;

  @NonNull
  public final ImageView pictoKeyImageView;

  @NonNull
  public final ImageView pictoTagImageView;

  @NonNull
  public final Barrier priceZoneBarrier;

  @NonNull
  public final Button productBuy;

  @NonNull
  public final TextView productDesc;

  @NonNull
  public final ImageButton productDownloadBtn;

  @NonNull
  public final ImageView productDownloadCancel;

  @NonNull
  public final ProgressBar productDownloadProgress;

  @NonNull
  public final TextView productDownloadSize;

  /**
   * Typed as plain View, so no widget-specific methods are available without a cast.
   */
  @NonNull
  public final View productLineSeparator;

  @NonNull
  public final ImageView productOwnedCheck;

  @NonNull
  public final TextView productStrikePrice;

  @NonNull
  public final TextView productTags;

  /**
   * Public handle to the same CoordinatorLayout as rootView_. bind passes one cast reference into
   * both parameters, so rootView == getRoot() always holds.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final TextView seqValue;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so bind is the only way to get an instance, and bind calls it only after every lookup
   * has succeeded.
   */
  private ActivityRemixliveStoreBundleDetailsBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull TextView bpmValue, @NonNull RecyclerView bundleListPacks,
      @NonNull ConstraintLayout contentDetailsLayout, @NonNull TextView empty,
      @NonNull Guideline guidePriceSection, @NonNull Guideline guidelineVerticalPackRv,
      @NonNull TextView keyValue, @NonNull TextView numSamplesTv, @NonNull Button packOpenBtn,
      @NonNull ImageView pictoBpmImageView, @NonNull ImageView pictoKeyImageView,
      @NonNull ImageView pictoTagImageView, @NonNull Barrier priceZoneBarrier,
      @NonNull Button productBuy, @NonNull TextView productDesc,
      @NonNull ImageButton productDownloadBtn, @NonNull ImageView productDownloadCancel,
      @NonNull ProgressBar productDownloadProgress, @NonNull TextView productDownloadSize,
      @NonNull View productLineSeparator, @NonNull ImageView productOwnedCheck,
      @NonNull TextView productStrikePrice, @NonNull TextView productTags,
      @NonNull CoordinatorLayout rootView, @NonNull TextView seqValue, @NonNull Toolbar toolbar) {
    this.rootView_ = rootView_;
    this.bpmValue = bpmValue;
    this.bundleListPacks = bundleListPacks;
    this.contentDetailsLayout = contentDetailsLayout;
    this.empty = empty;
    this.guidePriceSection = guidePriceSection;
    this.guidelineVerticalPackRv = guidelineVerticalPackRv;
    this.keyValue = keyValue;
    this.numSamplesTv = numSamplesTv;
    this.packOpenBtn = packOpenBtn;
    this.pictoBpmImageView = pictoBpmImageView;
    this.pictoKeyImageView = pictoKeyImageView;
    this.pictoTagImageView = pictoTagImageView;
    this.priceZoneBarrier = priceZoneBarrier;
    this.productBuy = productBuy;
    this.productDesc = productDesc;
    this.productDownloadBtn = productDownloadBtn;
    this.productDownloadCancel = productDownloadCancel;
    this.productDownloadProgress = productDownloadProgress;
    this.productDownloadSize = productDownloadSize;
    this.productLineSeparator = productLineSeparator;
    this.productOwnedCheck = productOwnedCheck;
    this.productStrikePrice = productStrikePrice;
    this.productTags = productTags;
    this.rootView = rootView;
    this.seqValue = seqValue;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns rootView_, the object the layout was inflated as or bound from.
    return rootView_;
  }

  @NonNull
  public static ActivityRemixliveStoreBundleDetailsBinding inflate(@NonNull LayoutInflater inflater
      ) {
    // No parent is used, so the root is returned unattached and without a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemixliveStoreBundleDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater, so the result is always the layout root
    // that bind expects. Attaching is done by hand below, and a null parent with attachToParent
    // true throws at addView.
    View root = inflater.inflate(R.layout.activity_remixlive_store_bundle_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemixliveStoreBundleDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is reassigned before each lookup, so after a break it names the first missing view. For
    // example, if everything through key_value is found but num_samples_tv is absent, the
    // exception names num_samples_tv and the later lookups never run.
    missingId: {
      id = R.id.bpm_value;
      // ViewBindings.findChildViewById searches the root's descendants, so these views may sit
      // inside nested layouts such as content_details_layout.
      TextView bpmValue = ViewBindings.findChildViewById(rootView, id);
      if (bpmValue == null) {
        break missingId;
      }

      id = R.id.bundle_list_packs;
      RecyclerView bundleListPacks = ViewBindings.findChildViewById(rootView, id);
      if (bundleListPacks == null) {
        break missingId;
      }

      id = R.id.content_details_layout;
      ConstraintLayout contentDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailsLayout == null) {
        break missingId;
      }

      // Uses the platform resource class rather than the app's R, so the resource name in any
      // error message comes from the android package.
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.guide_price_section;
      Guideline guidePriceSection = ViewBindings.findChildViewById(rootView, id);
      if (guidePriceSection == null) {
        break missingId;
      }

      id = R.id.guideline_vertical_pack_rv;
      Guideline guidelineVerticalPackRv = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVerticalPackRv == null) {
        break missingId;
      }

      id = R.id.key_value;
      TextView keyValue = ViewBindings.findChildViewById(rootView, id);
      if (keyValue == null) {
        break missingId;
      }

      id = R.id.num_samples_tv;
      TextView numSamplesTv = ViewBindings.findChildViewById(rootView, id);
      if (numSamplesTv == null) {
        break missingId;
      }

      id = R.id.pack_open_btn;
      Button packOpenBtn = ViewBindings.findChildViewById(rootView, id);
      if (packOpenBtn == null) {
        break missingId;
      }

      id = R.id.picto_bpm_image_view;
      ImageView pictoBpmImageView = ViewBindings.findChildViewById(rootView, id);
      if (pictoBpmImageView == null) {
        break missingId;
      }

      id = R.id.picto_key_image_view;
      ImageView pictoKeyImageView = ViewBindings.findChildViewById(rootView, id);
      if (pictoKeyImageView == null) {
        break missingId;
      }

      id = R.id.picto_tag_image_view;
      ImageView pictoTagImageView = ViewBindings.findChildViewById(rootView, id);
      if (pictoTagImageView == null) {
        break missingId;
      }

      id = R.id.price_zone_barrier;
      // A Barrier is matched by id like any other view, and it must be found for binding to
      // succeed.
      Barrier priceZoneBarrier = ViewBindings.findChildViewById(rootView, id);
      if (priceZoneBarrier == null) {
        break missingId;
      }

      id = R.id.product_buy;
      Button productBuy = ViewBindings.findChildViewById(rootView, id);
      if (productBuy == null) {
        break missingId;
      }

      id = R.id.product_desc;
      TextView productDesc = ViewBindings.findChildViewById(rootView, id);
      if (productDesc == null) {
        break missingId;
      }

      id = R.id.product_download_btn;
      ImageButton productDownloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (productDownloadBtn == null) {
        break missingId;
      }

      id = R.id.product_download_cancel;
      ImageView productDownloadCancel = ViewBindings.findChildViewById(rootView, id);
      if (productDownloadCancel == null) {
        break missingId;
      }

      id = R.id.product_download_progress;
      ProgressBar productDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (productDownloadProgress == null) {
        break missingId;
      }

      id = R.id.product_download_size;
      TextView productDownloadSize = ViewBindings.findChildViewById(rootView, id);
      if (productDownloadSize == null) {
        break missingId;
      }

      id = R.id.product_line_separator;
      View productLineSeparator = ViewBindings.findChildViewById(rootView, id);
      if (productLineSeparator == null) {
        break missingId;
      }

      id = R.id.product_owned_check;
      ImageView productOwnedCheck = ViewBindings.findChildViewById(rootView, id);
      if (productOwnedCheck == null) {
        break missingId;
      }

      id = R.id.product_strike_price;
      TextView productStrikePrice = ViewBindings.findChildViewById(rootView, id);
      if (productStrikePrice == null) {
        break missingId;
      }

      id = R.id.product_tags;
      TextView productTags = ViewBindings.findChildViewById(rootView, id);
      if (productTags == null) {
        break missingId;
      }

      // The cast sits between the product_tags and seq_value lookups. A root that is not a
      // CoordinatorLayout passes the first 23 lookups and then throws ClassCastException here,
      // even if seq_value or toolbar would also be missing.
      CoordinatorLayout rootView_ = (CoordinatorLayout) rootView;

      // Lookups continue on the uncast rootView parameter. The cast copy is used only for
      // construction.
      id = R.id.seq_value;
      TextView seqValue = ViewBindings.findChildViewById(rootView, id);
      if (seqValue == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView_ is passed twice, once for the private getRoot field and once for the public
      // rootView field. Swapping argument order here would silently misassign views of the same
      // type, because many parameters are TextView or ImageView.
      return new ActivityRemixliveStoreBundleDetailsBinding(rootView_, bpmValue, bundleListPacks,
          contentDetailsLayout, empty, guidePriceSection, guidelineVerticalPackRv, keyValue,
          numSamplesTv, packOpenBtn, pictoBpmImageView, pictoKeyImageView, pictoTagImageView,
          priceZoneBarrier, productBuy, productDesc, productDownloadBtn, productDownloadCancel,
          productDownloadProgress, productDownloadSize, productLineSeparator, productOwnedCheck,
          productStrikePrice, productTags, rootView_, seqValue, toolbar);
    }
    // Reached only through a break. id then names the view that was not found, and getResourceName
    // turns it into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
