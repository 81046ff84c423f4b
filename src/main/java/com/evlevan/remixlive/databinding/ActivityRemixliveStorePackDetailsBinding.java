/*
 * Holds typed references to the views of the store pack details layout, so a caller reads fields
 * instead of searching the view tree by id. A caller gets an instance either through one of the
 * two inflate methods, which both end in bind, or by passing an already inflated tree straight to
 * bind. bind looks up each required id in a fixed order and stops at the first one it can't find,
 * throwing a NullPointerException that names it. When every view is found, bind passes them all to
 * the private constructor, which only stores them. The root CoordinatorLayout is held twice, once
 * privately for getRoot and once as the public rootView field, and both refer to the same object.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.card.MaterialCardView;
import com.evlevan.remixlive.R;

/**
 * The constructor is private and bind returns an instance only after every lookup has succeeded,
 * so no field is null on any instance.
 */
public final class ActivityRemixliveStorePackDetailsBinding implements ViewBinding {
  /**
   * Top of the inflated tree, returned by getRoot; bind passes the same argument here as it passes
   * to the public rootView field.
   */
  @NonNull
  private final CoordinatorLayout root;

  @NonNull
  public final TextView artistLabel;

  /**
   * Flow is a ConstraintLayout helper that arranges other views rather than drawing content, yet
   * bind requires it just like a visible view, so taking it out of the layout makes bind throw.
   */
  @NonNull
  public final Flow bpmFlow;

  @NonNull
  public final TextView bpmLabel;

  @NonNull
  public final TextView bpmValue;

  @NonNull
  public final ConstraintLayout contentConstraintLayout;

  @NonNull
  public final ConstraintLayout contentDetailsLayout;

  @NonNull
  public final TextView downloadProgressPercent;

  @NonNull
  public final Flow drumFlow;

  @NonNull
  public final TextView drumLabel;

  @NonNull
  public final TextView drumValue;

  /**
   * Bound through the platform id android.R.id.empty rather than the app's R class, so the layout
   * must declare this view with that framework id for bind to find it.
   */
  @NonNull
  public final TextView empty;

  /**
   * A Guideline only positions other views and draws nothing, but it is still a required lookup,
   * so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guidePriceSection;

  @NonNull
  public final Flow keyFlow;

  @NonNull
  public final TextView keyLabel;

  @NonNull
  public final TextView keyValue;

  @NonNull
  public final Flow loopFlow;

  @NonNull
  public final TextView loopLabel;

  @NonNull
  public final TextView loopValue;

  @NonNull
  public final TextView numSamplesTv;

  @NonNull
  public final TextView numSequencesTv;

  @NonNull
  public final ImageView packArt;

  @NonNull
  public final MaterialCardView packCard;

  @NonNull
  public final ConstraintLayout packCardConstraintLayout;

  @NonNull
  public final Button packOpenBtn;

  @NonNull
  public final ImageButton packPreview;

  @NonNull
  public final ProgressBar packPreviewLoading;

  /**
   * Typed as SeekBar, so the view under pack_preview_progress must be a SeekBar or a subclass, or
   * the cast in bind fails.
   */
  @NonNull
  public final SeekBar packPreviewProgress;

  @NonNull
  public final TextView packSuggestsLabel;

  @NonNull
  public final RecyclerView packSuggestsRv;

  @NonNull
  public final Button packUpdateBtn;

  /**
   * Player view from the ExoPlayer UI library; bind requires it like every other field, so the
   * layout must always contain it.
   */
  @NonNull
  public final PlayerView packVideoPreview;

  @NonNull
  public final ImageView pictoBpmImageView;

  @NonNull
  public final ImageView pictoKeyImageView;

  @NonNull
  public final ImageView pictoTagImageView;

  @NonNull
  public final ImageView playVideoLogo;

  @NonNull
  public final TextView productBpms;

  @NonNull
  public final Button productBuy;

  @NonNull
  public final TextView productDesc;

  @NonNull
  public final Button productDownloadBtn;

  @NonNull
  public final ImageView productDownloadCancel;

  @NonNull
  public final ProgressBar productDownloadProgress;

  @NonNull
  public final TextView productDownloadSize;

  @NonNull
  public final Flow productElementsFlow;

  @NonNull
  public final TextView productKeys;

  /**
   * Declared as plain View, so any view class under product_line_separator satisfies bind.
   */
  @NonNull
  public final View productLineSeparator;

  @NonNull
  public final ImageView productOwnedCheck;

  @NonNull
  public final TextView productStrikePrice;

  @NonNull
  public final TextView productTags;

  @NonNull
  public final Flow purchaseDownloadFlow;

  /**
   * Same object as the private root field; bind fills both from its one argument.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final Flow seqFlow;

  @NonNull
  public final TextView seqLabel;

  @NonNull
  public final TextView seqValue;

  @NonNull
  public final Flow songFlow;

  @NonNull
  public final TextView songLabel;

  @NonNull
  public final TextView songValue;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button unlockBtn;

  /**
   * Stores each view as given and checks nothing; the NonNull annotations are not enforced at run
   * time, and only bind, which passes views it has already null-checked, can call this.
   */
  private ActivityRemixliveStorePackDetailsBinding(@NonNull CoordinatorLayout root,
      @NonNull TextView artistLabel, @NonNull Flow bpmFlow, @NonNull TextView bpmLabel,
      @NonNull TextView bpmValue, @NonNull ConstraintLayout contentConstraintLayout,
      @NonNull ConstraintLayout contentDetailsLayout, @NonNull TextView downloadProgressPercent,
      @NonNull Flow drumFlow, @NonNull TextView drumLabel, @NonNull TextView drumValue,
      @NonNull TextView empty, @NonNull Guideline guidePriceSection, @NonNull Flow keyFlow,
      @NonNull TextView keyLabel, @NonNull TextView keyValue, @NonNull Flow loopFlow,
      @NonNull TextView loopLabel, @NonNull TextView loopValue, @NonNull TextView numSamplesTv,
      @NonNull TextView numSequencesTv, @NonNull ImageView packArt, @NonNull MaterialCardView packCard,
      @NonNull ConstraintLayout packCardConstraintLayout, @NonNull Button packOpenBtn,
      @NonNull ImageButton packPreview, @NonNull ProgressBar packPreviewLoading,
      @NonNull SeekBar packPreviewProgress, @NonNull TextView packSuggestsLabel,
      @NonNull RecyclerView packSuggestsRv, @NonNull Button packUpdateBtn,
      @NonNull PlayerView packVideoPreview, @NonNull ImageView pictoBpmImageView,
      @NonNull ImageView pictoKeyImageView, @NonNull ImageView pictoTagImageView,
      @NonNull ImageView playVideoLogo, @NonNull TextView productBpms, @NonNull Button productBuy,
      @NonNull TextView productDesc, @NonNull Button productDownloadBtn,
      @NonNull ImageView productDownloadCancel, @NonNull ProgressBar productDownloadProgress,
      @NonNull TextView productDownloadSize, @NonNull Flow productElementsFlow,
      @NonNull TextView productKeys, @NonNull View productLineSeparator,
      @NonNull ImageView productOwnedCheck, @NonNull TextView productStrikePrice,
      @NonNull TextView productTags, @NonNull Flow purchaseDownloadFlow,
      @NonNull CoordinatorLayout rootView, @NonNull Flow seqFlow, @NonNull TextView seqLabel,
      @NonNull TextView seqValue, @NonNull Flow songFlow, @NonNull TextView songLabel,
      @NonNull TextView songValue, @NonNull Toolbar toolbar, @NonNull Button unlockBtn) {
    this.root = root;
    this.artistLabel = artistLabel;
    this.bpmFlow = bpmFlow;
    this.bpmLabel = bpmLabel;
    this.bpmValue = bpmValue;
    this.contentConstraintLayout = contentConstraintLayout;
    this.contentDetailsLayout = contentDetailsLayout;
    this.downloadProgressPercent = downloadProgressPercent;
    this.drumFlow = drumFlow;
    this.drumLabel = drumLabel;
    this.drumValue = drumValue;
    this.empty = empty;
    this.guidePriceSection = guidePriceSection;
    this.keyFlow = keyFlow;
    this.keyLabel = keyLabel;
    this.keyValue = keyValue;
    this.loopFlow = loopFlow;
    this.loopLabel = loopLabel;
    this.loopValue = loopValue;
    this.numSamplesTv = numSamplesTv;
    this.numSequencesTv = numSequencesTv;
    this.packArt = packArt;
    this.packCard = packCard;
    this.packCardConstraintLayout = packCardConstraintLayout;
    this.packOpenBtn = packOpenBtn;
    this.packPreview = packPreview;
    this.packPreviewLoading = packPreviewLoading;
    this.packPreviewProgress = packPreviewProgress;
    this.packSuggestsLabel = packSuggestsLabel;
    this.packSuggestsRv = packSuggestsRv;
    this.packUpdateBtn = packUpdateBtn;
    this.packVideoPreview = packVideoPreview;
    this.pictoBpmImageView = pictoBpmImageView;
    this.pictoKeyImageView = pictoKeyImageView;
    this.pictoTagImageView = pictoTagImageView;
    this.playVideoLogo = playVideoLogo;
    this.productBpms = productBpms;
    this.productBuy = productBuy;
    this.productDesc = productDesc;
    this.productDownloadBtn = productDownloadBtn;
    this.productDownloadCancel = productDownloadCancel;
    this.productDownloadProgress = productDownloadProgress;
    this.productDownloadSize = productDownloadSize;
    this.productElementsFlow = productElementsFlow;
    this.productKeys = productKeys;
    this.productLineSeparator = productLineSeparator;
    this.productOwnedCheck = productOwnedCheck;
    this.productStrikePrice = productStrikePrice;
    this.productTags = productTags;
    this.purchaseDownloadFlow = purchaseDownloadFlow;
    // rootView and root receive the same reference, so replacing the tree means both fields must
    // change together.
    this.rootView = rootView;
    this.seqFlow = seqFlow;
    this.seqLabel = seqLabel;
    this.seqValue = seqValue;
    this.songFlow = songFlow;
    this.songLabel = songLabel;
    this.songValue = songValue;
    this.toolbar = toolbar;
    this.unlockBtn = unlockBtn;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the top view required by the ViewBinding interface, the same object that the public
    // rootView field holds.
    return root;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the root gets no layout parameters
   * from a container and is attached to nothing.
   */
  @NonNull
  public static ActivityRemixliveStorePackDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent,
   * parent.addView throws a NullPointerException.
   */
  @NonNull
  public static ActivityRemixliveStorePackDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here because the last argument is false, so the inflated root
    // itself is returned and bound, while a non-null parent still lets the inflater build the
    // root's layout parameters.
    View root = inflater.inflate(R.layout.activity_remixlive_store_pack_details, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, but bind searches only the inflated tree, so the parent's
      // other children can't satisfy or disturb the lookups.
      parent.addView(root);
    }
    // A missing required view reaches inflate callers as the NullPointerException thrown by bind.
    return bind(root);
  }

  /**
   * Also accepts a tree inflated elsewhere, which must be a CoordinatorLayout and contain every
   * required id, or bind throws.
   */
  @NonNull
  public static ActivityRemixliveStorePackDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is assigned before each search, so a break leaves it holding the id that failed; the
    // return at the end of the block is reached only when every lookup succeeds.
    missingId: {
      // Checks run in this fixed order, so when several views are missing only the first is
      // reported: with bpm_label and toolbar both absent, the block breaks at bpm_label, and
      // toolbar is never looked up.
      id = R.id.artist_label;
      TextView artistLabel = ViewBindings.findChildViewById(rootView, id);
      if (artistLabel == null) {
        break missingId;
      }

      id = R.id.bpm_flow;
      Flow bpmFlow = ViewBindings.findChildViewById(rootView, id);
      if (bpmFlow == null) {
        break missingId;
      }

      id = R.id.bpm_label;
      TextView bpmLabel = ViewBindings.findChildViewById(rootView, id);
      if (bpmLabel == null) {
        break missingId;
      }

      id = R.id.bpm_value;
      TextView bpmValue = ViewBindings.findChildViewById(rootView, id);
      if (bpmValue == null) {
        break missingId;
      }

      id = R.id.content_constraint_layout;
      ConstraintLayout contentConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentConstraintLayout == null) {
        break missingId;
      }

      id = R.id.content_details_layout;
      ConstraintLayout contentDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailsLayout == null) {
        break missingId;
      }

      id = R.id.download_progress_percent;
      TextView downloadProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressPercent == null) {
        break missingId;
      }

      id = R.id.drum_flow;
      Flow drumFlow = ViewBindings.findChildViewById(rootView, id);
      if (drumFlow == null) {
        break missingId;
      }

      id = R.id.drum_label;
      TextView drumLabel = ViewBindings.findChildViewById(rootView, id);
      if (drumLabel == null) {
        break missingId;
      }

      id = R.id.drum_value;
      TextView drumValue = ViewBindings.findChildViewById(rootView, id);
      if (drumValue == null) {
        break missingId;
      }

      // Uses the framework id, so if this view is missing, getResourceName reports it under the
      // android package instead of the app's package.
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

      id = R.id.key_flow;
      Flow keyFlow = ViewBindings.findChildViewById(rootView, id);
      if (keyFlow == null) {
        break missingId;
      }

      id = R.id.key_label;
      TextView keyLabel = ViewBindings.findChildViewById(rootView, id);
      if (keyLabel == null) {
        break missingId;
      }

      id = R.id.key_value;
      TextView keyValue = ViewBindings.findChildViewById(rootView, id);
      if (keyValue == null) {
        break missingId;
      }

      id = R.id.loop_flow;
      Flow loopFlow = ViewBindings.findChildViewById(rootView, id);
      if (loopFlow == null) {
        break missingId;
      }

      id = R.id.loop_label;
      TextView loopLabel = ViewBindings.findChildViewById(rootView, id);
      if (loopLabel == null) {
        break missingId;
      }

      id = R.id.loop_value;
      TextView loopValue = ViewBindings.findChildViewById(rootView, id);
      if (loopValue == null) {
        break missingId;
      }

      id = R.id.num_samples_tv;
      TextView numSamplesTv = ViewBindings.findChildViewById(rootView, id);
      if (numSamplesTv == null) {
        break missingId;
      }

      id = R.id.num_sequences_tv;
      TextView numSequencesTv = ViewBindings.findChildViewById(rootView, id);
      if (numSequencesTv == null) {
        break missingId;
      }

      id = R.id.pack_art;
      ImageView packArt = ViewBindings.findChildViewById(rootView, id);
      if (packArt == null) {
        break missingId;
      }

      // The found view is cast to the variable's type, so a view of some other class under
      // pack_card throws ClassCastException instead of the missing-view error.
      id = R.id.pack_card;
      MaterialCardView packCard = ViewBindings.findChildViewById(rootView, id);
      if (packCard == null) {
        break missingId;
      }

      id = R.id.pack_card_constraint_layout;
      ConstraintLayout packCardConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (packCardConstraintLayout == null) {
        break missingId;
      }

      id = R.id.pack_open_btn;
      Button packOpenBtn = ViewBindings.findChildViewById(rootView, id);
      if (packOpenBtn == null) {
        break missingId;
      }

      id = R.id.pack_preview;
      ImageButton packPreview = ViewBindings.findChildViewById(rootView, id);
      if (packPreview == null) {
        break missingId;
      }

      id = R.id.pack_preview_loading;
      ProgressBar packPreviewLoading = ViewBindings.findChildViewById(rootView, id);
      if (packPreviewLoading == null) {
        break missingId;
      }

      id = R.id.pack_preview_progress;
      SeekBar packPreviewProgress = ViewBindings.findChildViewById(rootView, id);
      if (packPreviewProgress == null) {
        break missingId;
      }

      id = R.id.pack_suggests_label;
      TextView packSuggestsLabel = ViewBindings.findChildViewById(rootView, id);
      if (packSuggestsLabel == null) {
        break missingId;
      }

      id = R.id.pack_suggests_rv;
      RecyclerView packSuggestsRv = ViewBindings.findChildViewById(rootView, id);
      if (packSuggestsRv == null) {
        break missingId;
      }

      id = R.id.pack_update_btn;
      Button packUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (packUpdateBtn == null) {
        break missingId;
      }

      id = R.id.pack_video_preview;
      PlayerView packVideoPreview = ViewBindings.findChildViewById(rootView, id);
      if (packVideoPreview == null) {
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

      id = R.id.play_video_logo;
      ImageView playVideoLogo = ViewBindings.findChildViewById(rootView, id);
      if (playVideoLogo == null) {
        break missingId;
      }

      id = R.id.product_bpms;
      TextView productBpms = ViewBindings.findChildViewById(rootView, id);
      if (productBpms == null) {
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
      Button productDownloadBtn = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.product_elements_flow;
      Flow productElementsFlow = ViewBindings.findChildViewById(rootView, id);
      if (productElementsFlow == null) {
        break missingId;
      }

      id = R.id.product_keys;
      TextView productKeys = ViewBindings.findChildViewById(rootView, id);
      if (productKeys == null) {
        break missingId;
      }

      // The target type is plain View, so only absence can fail this lookup, never the view's
      // class.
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

      id = R.id.purchase_download_flow;
      Flow purchaseDownloadFlow = ViewBindings.findChildViewById(rootView, id);
      if (purchaseDownloadFlow == null) {
        break missingId;
      }

      // The root's type is checked only here, after every preceding lookup; if rootView is not a
      // CoordinatorLayout, bind throws ClassCastException at this point, and only when all earlier
      // views were found.
      CoordinatorLayout rootView1 = (CoordinatorLayout) rootView;

      // Lookups go on against the uncast argument; rootView1 is used only in the constructor call
      // below.
      id = R.id.seq_flow;
      Flow seqFlow = ViewBindings.findChildViewById(rootView, id);
      if (seqFlow == null) {
        break missingId;
      }

      id = R.id.seq_label;
      TextView seqLabel = ViewBindings.findChildViewById(rootView, id);
      if (seqLabel == null) {
        break missingId;
      }

      id = R.id.seq_value;
      TextView seqValue = ViewBindings.findChildViewById(rootView, id);
      if (seqValue == null) {
        break missingId;
      }

      id = R.id.song_flow;
      Flow songFlow = ViewBindings.findChildViewById(rootView, id);
      if (songFlow == null) {
        break missingId;
      }

      id = R.id.song_label;
      TextView songLabel = ViewBindings.findChildViewById(rootView, id);
      if (songLabel == null) {
        break missingId;
      }

      id = R.id.song_value;
      TextView songValue = ViewBindings.findChildViewById(rootView, id);
      if (songValue == null) {
        break missingId;
      }

      // ActivitySamplePackBinding uses the same R.id.toolbar constant, but each lookup is limited
      // to its own tree, so the two layouts don't interfere.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Last required check; passing it means every view the constructor needs has been found.
      id = R.id.unlock_btn;
      Button unlockBtn = ViewBindings.findChildViewById(rootView, id);
      if (unlockBtn == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly, and many share a type, so
      // swapping two of them, such as bpmLabel and bpmValue, would compile and silently bind the
      // wrong view; the root appears twice, once cast inline and once as rootView1.
      return new ActivityRemixliveStorePackDetailsBinding((CoordinatorLayout) rootView, artistLabel,
          bpmFlow, bpmLabel, bpmValue, contentConstraintLayout, contentDetailsLayout,
          downloadProgressPercent, drumFlow, drumLabel, drumValue, empty, guidePriceSection,
          keyFlow, keyLabel, keyValue, loopFlow, loopLabel, loopValue, numSamplesTv, numSequencesTv,
          packArt, packCard, packCardConstraintLayout, packOpenBtn, packPreview, packPreviewLoading,
          packPreviewProgress, packSuggestsLabel, packSuggestsRv, packUpdateBtn, packVideoPreview,
          pictoBpmImageView, pictoKeyImageView, pictoTagImageView, playVideoLogo, productBpms,
          productBuy, productDesc, productDownloadBtn, productDownloadCancel, productDownloadProgress,
          productDownloadSize, productElementsFlow, productKeys, productLineSeparator,
          productOwnedCheck, productStrikePrice, productTags, purchaseDownloadFlow, rootView1,
          seqFlow, seqLabel, seqValue, songFlow, songLabel, songValue, toolbar, unlockBtn);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException rather than a dedicated exception type, and it propagates
    // unchanged through both inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
