/*
 * Binds the transient pads zone layout by merging it into a supplied parent and locating its Flow
 * helper and zone view by id. bind fails with an exception naming the first required id that
 * cannot be found under the root.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;

import java.util.Objects;

public final class ContentTransientPadsZoneBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Flow transientPadsWillTransferFlow;

  @NonNull
  public final View transientPadsZone;

  private ContentTransientPadsZoneBinding(@NonNull View rootView,
      @NonNull Flow transientPadsWillTransferFlow, @NonNull View transientPadsZone) {
    this.rootView = rootView;
    this.transientPadsWillTransferFlow = transientPadsWillTransferFlow;
    this.transientPadsZone = transientPadsZone;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTransientPadsZoneBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // Inflates straight into the parent and then binds the parent, so the parent becomes the root
    // that getRoot returns.
    inflater.inflate(R.layout.content_transient_pads_zone, parent);
    return bind(parent);
  }

  @NonNull
  public static ContentTransientPadsZoneBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, and the first null breaks out with id still holding the
    // missing view's id.
    missingId: {
      id = R.id.transient_pads_will_transfer_flow;
      Flow transientPadsWillTransferFlow = ViewBindings.findChildViewById(rootView, id);
      if (transientPadsWillTransferFlow == null) {
        break missingId;
      }

      id = R.id.transient_pads_zone;
      View transientPadsZone = ViewBindings.findChildViewById(rootView, id);
      if (transientPadsZone == null) {
        break missingId;
      }

      return new ContentTransientPadsZoneBinding(rootView, transientPadsWillTransferFlow,
          transientPadsZone);
    }
    // Turns the missing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
