/*
 * Gives typed access to the 21 required views of the fragment_offline_render_bottom_sheet layout,
 * whose root is a ConstraintLayout. The inflate overloads build the tree and pass it to bind. bind
 * looks each id up in turn and, only when all succeed, calls the private constructor, which stores
 * every view in a public final field. Because all these views come from one tree, a single binding
 * instance reaches both the record views and the rendering views. A missing id stops binding with
 * a NullPointerException that names it.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.evlevan.remixlive.R;

public final class FragmentOfflineRenderBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView recordArtwork;

  @NonNull
  public final TextView recordBpm;

  @NonNull
  public final TextView recordDateAdded;

  @NonNull
  public final ImageButton recordDelete;

  @NonNull
  public final TextView recordDuration;

  /**
   * The only plain Button among the fields; the other clickable record views are ImageButtons. If
   * the layout swaps one type for the other, the typed local in bind fails its cast.
   */
  @NonNull
  public final Button recordEditArtBtn;

  @NonNull
  public final ImageButton recordEditName;

  @NonNull
  public final TextView recordName;

  @NonNull
  public final ImageButton recordPlayBtn;

  @NonNull
  public final ProgressBar recordProgressBar;

  @NonNull
  public final ImageButton recordShareBtn;

  @NonNull
  public final ImageButton recordShareSoundcloudBtn;

  @NonNull
  public final TextView recordSize;

  @NonNull
  public final TextView renderingCancelTv;

  /**
   * Comes from the Lottie library; this class only stores the reference and never sets or starts
   * an animation.
   */
  @NonNull
  public final LottieAnimationView renderingCheckLottie;

  /**
   * One of three ConstraintLayout fields below the root, alongside renderingProgressLayout and
   * renderingShareLayout. findChildViewById finds them at any depth under the root.
   */
  @NonNull
  public final ConstraintLayout renderingInfosLayout;

  @NonNull
  public final ProgressBar renderingProgressBar;

  @NonNull
  public final ConstraintLayout renderingProgressLayout;

  @NonNull
  public final TextView renderingProgressTv;

  @NonNull
  public final ConstraintLayout renderingShareLayout;

  @NonNull
  public final Guideline textGuideline;

  /**
   * Parameters follow the alphabetical order of the layout ids, the same order in which bind looks
   * them up and passes them. Many share a type: seven TextView, five ImageButton, three
   * ConstraintLayout and two ProgressBar. An argument placed in the wrong slot therefore still
   * compiles and silently binds the wrong view.
   */
  private FragmentOfflineRenderBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView recordArtwork, @NonNull TextView recordBpm,
      @NonNull TextView recordDateAdded, @NonNull ImageButton recordDelete,
      @NonNull TextView recordDuration, @NonNull Button recordEditArtBtn,
      @NonNull ImageButton recordEditName, @NonNull TextView recordName,
      @NonNull ImageButton recordPlayBtn, @NonNull ProgressBar recordProgressBar,
      @NonNull ImageButton recordShareBtn, @NonNull ImageButton recordShareSoundcloudBtn,
      @NonNull TextView recordSize, @NonNull TextView renderingCancelTv,
      @NonNull LottieAnimationView renderingCheckLottie,
      @NonNull ConstraintLayout renderingInfosLayout, @NonNull ProgressBar renderingProgressBar,
      @NonNull ConstraintLayout renderingProgressLayout, @NonNull TextView renderingProgressTv,
      @NonNull ConstraintLayout renderingShareLayout, @NonNull Guideline textGuideline) {
    this.rootView = rootView;
    this.recordArtwork = recordArtwork;
    this.recordBpm = recordBpm;
    this.recordDateAdded = recordDateAdded;
    this.recordDelete = recordDelete;
    this.recordDuration = recordDuration;
    this.recordEditArtBtn = recordEditArtBtn;
    this.recordEditName = recordEditName;
    this.recordName = recordName;
    this.recordPlayBtn = recordPlayBtn;
    this.recordProgressBar = recordProgressBar;
    this.recordShareBtn = recordShareBtn;
    this.recordShareSoundcloudBtn = recordShareSoundcloudBtn;
    this.recordSize = recordSize;
    this.renderingCancelTv = renderingCancelTv;
    this.renderingCheckLottie = renderingCheckLottie;
    this.renderingInfosLayout = renderingInfosLayout;
    this.renderingProgressBar = renderingProgressBar;
    this.renderingProgressLayout = renderingProgressLayout;
    this.renderingProgressTv = renderingProgressTv;
    this.renderingShareLayout = renderingShareLayout;
    this.textGuideline = textGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfflineRenderBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passing no parent means the XML root's layout_ attributes are not resolved into
    // LayoutParams, and the result is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfflineRenderBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here, whatever attachToParent says. With true the inflater would
    // return the parent instead of the new root, and bind needs the root.
    View root = inflater.inflate(R.layout.fragment_offline_render_bottom_sheet, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfflineRenderBottomSheetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported after the break.
    int id;
    // Lookups stop at the first miss. When several views are absent, only the earliest in id order
    // is reported; for example, record_bpm is reported ahead of text_guideline.
    missingId: {
      id = R.id.record_artwork;
      // findChildViewById scans the root's children and their subtrees but not the root itself. It
      // returns null for a root that is not a ViewGroup, so such a root always fails at this first
      // lookup.
      ImageView recordArtwork = ViewBindings.findChildViewById(rootView, id);
      if (recordArtwork == null) {
        break missingId;
      }

      id = R.id.record_bpm;
      TextView recordBpm = ViewBindings.findChildViewById(rootView, id);
      if (recordBpm == null) {
        break missingId;
      }

      id = R.id.record_date_added;
      TextView recordDateAdded = ViewBindings.findChildViewById(rootView, id);
      if (recordDateAdded == null) {
        break missingId;
      }

      id = R.id.record_delete;
      ImageButton recordDelete = ViewBindings.findChildViewById(rootView, id);
      if (recordDelete == null) {
        break missingId;
      }

      id = R.id.record_duration;
      TextView recordDuration = ViewBindings.findChildViewById(rootView, id);
      if (recordDuration == null) {
        break missingId;
      }

      id = R.id.record_edit_art_btn;
      Button recordEditArtBtn = ViewBindings.findChildViewById(rootView, id);
      if (recordEditArtBtn == null) {
        break missingId;
      }

      id = R.id.record_edit_name;
      ImageButton recordEditName = ViewBindings.findChildViewById(rootView, id);
      if (recordEditName == null) {
        break missingId;
      }

      id = R.id.record_name;
      TextView recordName = ViewBindings.findChildViewById(rootView, id);
      if (recordName == null) {
        break missingId;
      }

      id = R.id.record_play_btn;
      ImageButton recordPlayBtn = ViewBindings.findChildViewById(rootView, id);
      if (recordPlayBtn == null) {
        break missingId;
      }

      id = R.id.record_progress_bar;
      ProgressBar recordProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (recordProgressBar == null) {
        break missingId;
      }

      id = R.id.record_share_btn;
      ImageButton recordShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (recordShareBtn == null) {
        break missingId;
      }

      id = R.id.record_share_soundcloud_btn;
      ImageButton recordShareSoundcloudBtn = ViewBindings.findChildViewById(rootView, id);
      if (recordShareSoundcloudBtn == null) {
        break missingId;
      }

      id = R.id.record_size;
      TextView recordSize = ViewBindings.findChildViewById(rootView, id);
      if (recordSize == null) {
        break missingId;
      }

      id = R.id.rendering_cancel_tv;
      TextView renderingCancelTv = ViewBindings.findChildViewById(rootView, id);
      if (renderingCancelTv == null) {
        break missingId;
      }

      id = R.id.rendering_check_lottie;
      // The target type comes from the local's declaration. A view with this id that is not a
      // LottieAnimationView throws ClassCastException at this assignment instead of taking the
      // missing-id path.
      LottieAnimationView renderingCheckLottie = ViewBindings.findChildViewById(rootView, id);
      if (renderingCheckLottie == null) {
        break missingId;
      }

      id = R.id.rendering_infos_layout;
      ConstraintLayout renderingInfosLayout = ViewBindings.findChildViewById(rootView, id);
      if (renderingInfosLayout == null) {
        break missingId;
      }

      id = R.id.rendering_progress_bar;
      ProgressBar renderingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (renderingProgressBar == null) {
        break missingId;
      }

      id = R.id.rendering_progress_layout;
      ConstraintLayout renderingProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (renderingProgressLayout == null) {
        break missingId;
      }

      id = R.id.rendering_progress_tv;
      TextView renderingProgressTv = ViewBindings.findChildViewById(rootView, id);
      if (renderingProgressTv == null) {
        break missingId;
      }

      id = R.id.rendering_share_layout;
      ConstraintLayout renderingShareLayout = ViewBindings.findChildViewById(rootView, id);
      if (renderingShareLayout == null) {
        break missingId;
      }

      id = R.id.text_guideline;
      Guideline textGuideline = ViewBindings.findChildViewById(rootView, id);
      if (textGuideline == null) {
        break missingId;
      }

      // Reached only when all 21 locals are non-null; the root cast is the last step that can
      // fail.
      return new FragmentOfflineRenderBottomSheetBinding((ConstraintLayout) rootView, recordArtwork,
          recordBpm, recordDateAdded, recordDelete, recordDuration, recordEditArtBtn,
          recordEditName, recordName, recordPlayBtn, recordProgressBar, recordShareBtn,
          recordShareSoundcloudBtn, recordSize, renderingCancelTv, renderingCheckLottie,
          renderingInfosLayout, renderingProgressBar, renderingProgressLayout, renderingProgressTv,
          renderingShareLayout, textGuideline);
    }
    // id still holds the value of the lookup that failed, and getResourceName maps it to its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
