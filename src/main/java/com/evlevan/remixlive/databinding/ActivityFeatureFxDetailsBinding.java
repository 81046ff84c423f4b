/*
 * Inflates activity_feature_fx_details and keeps typed references to its views, each found once by
 * id in the private constructor. Callers get an instance only through inflate, then use the fields
 * and getRoot; the optional parent decides whether the root is attached right away.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.evlevan.remixlive.R;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Typed references to the views of activity_feature_fx_details. Its root has the id root_view,
 * so the root is also the field rootView.
 */
public final class ActivityFeatureFxDetailsBinding implements ViewBinding {
	/**
	 * The root is cast to CoordinatorLayout in inflate, so the layout's root must be that type.
	 */
	@NonNull
	public final CoordinatorLayout rootView;
	/**
	 * Typed as plain View, so callers cast it to reach methods of its real class.
	 */
	@NonNull
	public final View contentDetailsLayout;
	@NonNull
	public final TextView empty;
	@NonNull
	public final RecyclerView featureFxBundleList;
	@NonNull
	public final TextView inappDesc;
	@NonNull
	public final TextView inappTitle;
	@NonNull
	public final Button productBuy;
	@NonNull
	public final ImageView productOwnedCheck;
	@NonNull
	public final TextView productStrikePrice;
	@NonNull
	public final Button unlockBtn;
	/**
	 * ExoPlayer's view for the video preview; it shows video only once a player is set on it.
	 */
	@NonNull
	public final PlayerView videoPreview;

	/**
	 * Every lookup happens here once, so later field access does no view search.
	 */
	private ActivityFeatureFxDetailsBinding(@NonNull CoordinatorLayout rootView) {
		this.rootView = rootView;
		contentDetailsLayout = rootView.findViewById(R.id.content_details_layout);
		empty = rootView.findViewById(R.id.empty);
		featureFxBundleList = rootView.findViewById(R.id.feature_fx_bundle_list);
		inappDesc = rootView.findViewById(R.id.inapp_desc);
		inappTitle = rootView.findViewById(R.id.inapp_title);
		productBuy = rootView.findViewById(R.id.product_buy);
		productOwnedCheck = rootView.findViewById(R.id.product_owned_check);
		productStrikePrice = rootView.findViewById(R.id.product_strike_price);
		unlockBtn = rootView.findViewById(R.id.unlock_btn);
		videoPreview = rootView.findViewById(R.id.video_preview);
	}

	@Override
	@NonNull
	public CoordinatorLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ActivityFeatureFxDetailsBinding inflate(@NonNull LayoutInflater inflater) {
		// Returns a detached root; the caller must add it to a parent itself.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ActivityFeatureFxDetailsBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Inflated unattached, so parent only supplies layout params; when attachToParent is true,
		// parent must be non-null for the addView below.
		View root = inflater.inflate(R.layout.activity_feature_fx_details, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return new ActivityFeatureFxDetailsBinding((CoordinatorLayout) root);
	}
}
