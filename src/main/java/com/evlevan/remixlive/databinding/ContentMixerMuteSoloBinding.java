/*
 * Binds the mute and solo buttons of the content_mixer_mute_solo layout, whose views are inflated
 * straight into a caller-supplied container. That container becomes the binding's root, and bind
 * then finds both buttons among its descendants.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;

import java.util.Objects;

public final class ContentMixerMuteSoloBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button muteBtn;

  @NonNull
  public final Button soloBtn;

  private ContentMixerMuteSoloBinding(@NonNull View rootView, @NonNull Button muteBtn,
      @NonNull Button soloBtn) {
    this.rootView = rootView;
    this.muteBtn = muteBtn;
    this.soloBtn = soloBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMixerMuteSoloBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is mandatory because the layout's views are added into it and it is what bind
    // searches; a null parent fails fast with a NullPointerException whose message is parent.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.content_mixer_mute_solo, parent);
    // Binds the parent, not the inflate result, so getRoot returns the caller's container.
    return bind(parent);
  }

  @NonNull
  public static ContentMixerMuteSoloBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    missingId: {
      id = R.id.mute_btn;
      Button muteBtn = ViewBindings.findChildViewById(rootView, id);
      if (muteBtn == null) {
        break missingId;
      }

      id = R.id.solo_btn;
      Button soloBtn = ViewBindings.findChildViewById(rootView, id);
      if (soloBtn == null) {
        break missingId;
      }

      // No cast is applied to the root, so any View type is accepted.
      return new ContentMixerMuteSoloBinding(rootView, muteBtn, soloBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
