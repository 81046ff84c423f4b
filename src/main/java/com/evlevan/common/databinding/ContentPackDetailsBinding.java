/*
 * Binds the content_pack_details layout. bind resolves thirteen child views by id, in field order,
 * and exposes the root a second time as contentDetailsLayout. It then hands all of them to the
 * private constructor. The children include buttons, text views, an image, a progress bar, a seek
 * bar and a LinearLayout found as buy_layout. The inflate methods create the tree from the layout
 * resource and always go through bind, so any binding holds every listed view, non-null.
 */
package com.evlevan.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.common.R;

public final class ContentPackDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buyLayout;

  /**
   * Refers to the same ConstraintLayout as rootView; it is not looked up by id.
   */
  @NonNull
  public final ConstraintLayout contentDetailsLayout;

  @NonNull
  public final Button inappBuyBtn;

  @NonNull
  public final TextView inappDiscount;

  @NonNull
  public final ImageButton inappDownloadBtn;

  @NonNull
  public final ProgressBar inappDownloadProgress;

  @NonNull
  public final ImageButton inappPreviewBtn;

  @NonNull
  public final SeekBar inappPreviewProgress;

  @NonNull
  public final ImageView packArt;

  @NonNull
  public final TextView packBpm;

  @NonNull
  public final TextView packDesc;

  @NonNull
  public final TextView packKey;

  @NonNull
  public final TextView packNameTv;

  @NonNull
  public final TextView packType;

  /**
   * Only stores references; instances come from bind after every lookup succeeded.
   */
  private ContentPackDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buyLayout, @NonNull ConstraintLayout contentDetailsLayout,
      @NonNull Button inappBuyBtn, @NonNull TextView inappDiscount,
      @NonNull ImageButton inappDownloadBtn, @NonNull ProgressBar inappDownloadProgress,
      @NonNull ImageButton inappPreviewBtn, @NonNull SeekBar inappPreviewProgress,
      @NonNull ImageView packArt, @NonNull TextView packBpm, @NonNull TextView packDesc,
      @NonNull TextView packKey, @NonNull TextView packNameTv, @NonNull TextView packType) {
    this.rootView = rootView;
    this.buyLayout = buyLayout;
    this.contentDetailsLayout = contentDetailsLayout;
    this.inappBuyBtn = inappBuyBtn;
    this.inappDiscount = inappDiscount;
    this.inappDownloadBtn = inappDownloadBtn;
    this.inappDownloadProgress = inappDownloadProgress;
    this.inappPreviewBtn = inappPreviewBtn;
    this.inappPreviewProgress = inappPreviewProgress;
    this.packArt = packArt;
    this.packBpm = packBpm;
    this.packDesc = packDesc;
    this.packKey = packKey;
    this.packNameTv = packNameTv;
    this.packType = packType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, with no parent to supply layout params.
   */
  @NonNull
  public static ContentPackDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPackDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root. When
    // attachToParent is set, the root is added to parent afterwards, before bind runs.
    View root = inflater.inflate(R.layout.content_pack_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPackDetailsBinding bind(@NonNull View rootView) {
    // Keeps the id of the lookup in progress, so after a break the exception can name the missing
    // view.
    int id;
    // The first null lookup breaks out of this block and skips all later ones. For example, with
    // buy_layout present but inapp_download_progress missing, the root cast and the next three
    // lookups succeed. id then holds R.id.inapp_download_progress, and that name is reported.
    missingId: {
      id = R.id.buy_layout;
      LinearLayout buyLayout = ViewBindings.findChildViewById(rootView, id);
      if (buyLayout == null) {
        break missingId;
      }

      // The cast comes after the buy_layout lookup, so a missing buy_layout is reported before a
      // root of the wrong type would throw ClassCastException.
      ConstraintLayout contentDetailsLayout = (ConstraintLayout) rootView;

      id = R.id.inapp_buy_btn;
      Button inappBuyBtn = ViewBindings.findChildViewById(rootView, id);
      if (inappBuyBtn == null) {
        break missingId;
      }

      id = R.id.inapp_discount;
      TextView inappDiscount = ViewBindings.findChildViewById(rootView, id);
      if (inappDiscount == null) {
        break missingId;
      }

      id = R.id.inapp_download_btn;
      ImageButton inappDownloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (inappDownloadBtn == null) {
        break missingId;
      }

      id = R.id.inapp_download_progress;
      ProgressBar inappDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (inappDownloadProgress == null) {
        break missingId;
      }

      id = R.id.inapp_preview_btn;
      ImageButton inappPreviewBtn = ViewBindings.findChildViewById(rootView, id);
      if (inappPreviewBtn == null) {
        break missingId;
      }

      id = R.id.inapp_preview_progress;
      SeekBar inappPreviewProgress = ViewBindings.findChildViewById(rootView, id);
      if (inappPreviewProgress == null) {
        break missingId;
      }

      id = R.id.pack_art;
      ImageView packArt = ViewBindings.findChildViewById(rootView, id);
      if (packArt == null) {
        break missingId;
      }

      id = R.id.pack_bpm;
      TextView packBpm = ViewBindings.findChildViewById(rootView, id);
      if (packBpm == null) {
        break missingId;
      }

      id = R.id.pack_desc;
      TextView packDesc = ViewBindings.findChildViewById(rootView, id);
      if (packDesc == null) {
        break missingId;
      }

      id = R.id.pack_key;
      TextView packKey = ViewBindings.findChildViewById(rootView, id);
      if (packKey == null) {
        break missingId;
      }

      id = R.id.pack_name_tv;
      TextView packNameTv = ViewBindings.findChildViewById(rootView, id);
      if (packNameTv == null) {
        break missingId;
      }

      id = R.id.pack_type;
      TextView packType = ViewBindings.findChildViewById(rootView, id);
      if (packType == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; rootView and contentDetailsLayout are
      // passed as the same object.
      return new ContentPackDetailsBinding((ConstraintLayout) rootView, buyLayout,
          contentDetailsLayout, inappBuyBtn, inappDiscount, inappDownloadBtn, inappDownloadProgress,
          inappPreviewBtn, inappPreviewProgress, packArt, packBpm, packDesc, packKey, packNameTv,
          packType);
    }
    // getResourceName maps the numeric id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
