/*
 * Binds the content_free_packs_ad layout. inflate builds the view tree from that resource, and
 * bind finds seven child views by id. bind then passes them, with the root cast to
 * ConstraintLayout, to the private constructor. A binding exists only after every lookup has
 * succeeded, so its public fields are never null. getRoot returns the same root the children were
 * found under.
 */
package com.evlevan.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.common.R;

public final class ContentFreePacksAdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView adHeader;

  @NonNull
  public final TextView adMessage;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final Button downloadBtn;

  @NonNull
  public final ImageView drumbassPack;

  @NonNull
  public final ImageView electroPack;

  @NonNull
  public final ImageView trapPack;

  /**
   * Only stores references that bind has already checked; there is no other way to construct an
   * instance.
   */
  private ContentFreePacksAdBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView adHeader, @NonNull TextView adMessage, @NonNull ImageButton backBtn,
      @NonNull Button downloadBtn, @NonNull ImageView drumbassPack, @NonNull ImageView electroPack,
      @NonNull ImageView trapPack) {
    this.rootView = rootView;
    this.adHeader = adHeader;
    this.adMessage = adMessage;
    this.backBtn = backBtn;
    this.downloadBtn = downloadBtn;
    this.drumbassPack = drumbassPack;
    this.electroPack = electroPack;
    this.trapPack = trapPack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, leaving the caller to add the root to a container.
   */
  @NonNull
  public static ContentFreePacksAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFreePacksAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call and done with addView afterwards, so the inflated
    // view itself goes to bind rather than the parent.
    View root = inflater.inflate(R.layout.content_free_packs_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFreePacksAdBinding bind(@NonNull View rootView) {
    // After a failed lookup this still holds the id that was not found, for the message below.
    int id;
    // Lookups run in field order, and the first null exits this block. For example, a missing
    // download_btn skips the three pack images and reports download_btn.
    missingId: {
      id = R.id.ad_header;
      ImageView adHeader = ViewBindings.findChildViewById(rootView, id);
      if (adHeader == null) {
        break missingId;
      }

      id = R.id.ad_message;
      TextView adMessage = ViewBindings.findChildViewById(rootView, id);
      if (adMessage == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.download_btn;
      Button downloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (downloadBtn == null) {
        break missingId;
      }

      id = R.id.drumbass_pack;
      ImageView drumbassPack = ViewBindings.findChildViewById(rootView, id);
      if (drumbassPack == null) {
        break missingId;
      }

      id = R.id.electro_pack;
      ImageView electroPack = ViewBindings.findChildViewById(rootView, id);
      if (electroPack == null) {
        break missingId;
      }

      id = R.id.trap_pack;
      ImageView trapPack = ViewBindings.findChildViewById(rootView, id);
      if (trapPack == null) {
        break missingId;
      }

      // Reached only after all seven lookups found their view.
      return new ContentFreePacksAdBinding((ConstraintLayout) rootView, adHeader, adMessage,
          backBtn, downloadBtn, drumbassPack, electroPack, trapPack);
    }
    // Turns the leftover id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
