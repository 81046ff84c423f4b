package com.evlevan.remixlive.adapters.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.controllers.AbstractResourcesDownloadManager;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.remixlive.R;

/**
 * A store product card (card_pack_item): artwork, owned check, download progress and preview
 * button. While attached it follows the download of the product it shows.
 */
public class InAppHolder extends RecyclerView.ViewHolder implements AbstractResourcesDownloadManager.DownloadListener {

	public final ImageView logoImageView;
	public final ImageView checkView;
	public final ProgressBar downloadProgressBar;
	public final ImageButton playBtn;
	/** Whether the card shows the product's price (remote config). */
	public boolean displayPrice;
	/** The product bound to this card. */
	public InAppDesc inAppDesc;

	public InAppHolder(View itemView) {
		super(itemView);
		logoImageView = itemView.findViewById(R.id.inapp_logo);
		checkView = itemView.findViewById(R.id.check_image_view);
		downloadProgressBar = itemView.findViewById(R.id.inapp_download_progress);
		playBtn = itemView.findViewById(R.id.preview_play);
	}

	private boolean isBoundTo(String sku) {
		return inAppDesc != null && TextUtils.equals(inAppDesc.sku, sku);
	}

	@Override
	public void onDownloadUpdate(long downloadId, String resourceIdentifier, int progressPercent, int currentMB, int totalMB) {
		if (!isBoundTo(resourceIdentifier)) return;
		downloadProgressBar.setVisibility(View.VISIBLE);
		downloadProgressBar.setProgress(progressPercent);
	}

	@Override
	public void onDownloadDone(long downloadId, String resourceIdentifier, boolean success) {
		if (!isBoundTo(resourceIdentifier)) return;
		downloadProgressBar.setVisibility(View.GONE);
		if (success) {
			inAppDesc.isLocalOwned = true;
			checkView.setVisibility(View.VISIBLE);
		}
	}
}
