package com.evlevan.remixlive.app;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.evlevan.common.billing.AbstractBillingController;
import com.evlevan.common.controllers.AbstractResourcesDownloadManager;
import com.evlevan.common.database.PacksManager;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.billing.RemixliveBillingController;
import com.evlevan.remixlive.compose.views.store.PackProducerType;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Details of a store product (extra "pack_inapp", an InAppDesc): title, description, price and
 * buy button (the billing flow), downloads of its packs through PacksManager with their progress,
 * and the audio preview of a pack. Subclasses lay out their own views (createAndFillSpecificView)
 * and show the state changes.
 */
public abstract class RemixliveAbstractProductDetailsActivity extends AppCompatActivity implements
		AbstractResourcesDownloadManager.DownloadListener, AbstractBillingController.BillingPurchasesListener {

	private static final int MSG_DOWNLOAD_RUNNING = 0;
	private static final int MSG_PREVIEW_PROGRESS = 1;
	private static final long PREVIEW_PROGRESS_INTERVAL_MS = 200;

	protected InAppDesc currentProductDesc;

	protected View buyBtn;
	protected View downloadBtn;
	protected View updateBtn;
	protected View cancelDownloadBtn;
	protected View productOwnedCheck;
	protected ProgressBar downloadProgressBar;
	protected TextView downloadSizeTv;
	protected TextView bpmView;
	protected TextView keyView;
	protected TextView numSequencesTv;
	protected TextView numSamplesTv;
	protected TextView productTags;
	protected TextView productDesc;

	/** Plays the audio previews; the sku previewing, or null. */
	protected MediaPlayer previewPlayer;
	protected String currentProductIdPreviewing;

	/**
	 * what 0: a download of the sku in obj is running (shown as started); what 1: preview
	 * progress tick.
	 */
	protected final Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(@NonNull Message msg) {
			if (msg.what == MSG_DOWNLOAD_RUNNING) {
				updateDownloadStatus((String) msg.obj, 1);
			} else if (msg.what == MSG_PREVIEW_PROGRESS && previewPlayer != null && currentProductIdPreviewing != null) {
				onPreviewPackProgress(previewPlayer, previewPlayer.getCurrentPosition(), currentProductIdPreviewing);
				sendEmptyMessageDelayed(MSG_PREVIEW_PROGRESS, PREVIEW_PROGRESS_INTERVAL_MS);
			}
		}
	};

	protected abstract void createAndFillSpecificView();

	/** Shows the downloads of the product's packs already running. */
	protected abstract void refreshCurrentDownloads();

	protected abstract void onCurrentProductPurchased();

	/** -1: cancelled or failed, 0: done, 1: started. */
	protected abstract void updateDownloadStatus(String sku, int downloadStatus);

	protected abstract void updateDownloadProgress(String sku, int downloaded, int total);

	protected abstract void onPreviewPackInitializing(MediaPlayer mp, String productId);

	protected abstract void onPreviewPackInitialized(MediaPlayer mp, String productId);

	protected abstract void onPreviewPackProgress(MediaPlayer mp, int progress, String productId);

	protected abstract void onPreviewPackCompleted(MediaPlayer mp, String productId);

	/** CheckPackLocallyHereTask's answers. */
	protected abstract void onPackExistingLocally(long localPackIdRef, String sku);

	protected abstract void onPackNeedingUpdate(long localPackIdRef, String sku);

	protected abstract void onPacksMissingLocally(Set<String> skus);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		previewPlayer = createPreviewPlayer();
		createAndFillSpecificView();
		final Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		buyBtn = findViewById(R.id.product_buy);
		productOwnedCheck = findViewById(R.id.product_owned_check);
		downloadSizeTv = findViewById(R.id.product_download_size);
		bpmView = findViewById(R.id.bpm_value);
		keyView = findViewById(R.id.key_value);
		numSequencesTv = findViewById(R.id.seq_value);
		numSamplesTv = findViewById(R.id.num_samples_tv);
		productTags = findViewById(R.id.product_tags);
		productDesc = findViewById(R.id.product_desc);
		buyBtn.setOnClickListener(v -> RemixliveBillingController.getInstance().buySkuItem(currentProductDesc.sku, this));

		currentProductDesc = getIntent().getParcelableExtra("pack_inapp");
		if (currentProductDesc == null) {
			finish();
			return;
		}
		fillViewsWithInAppDesc();
		refreshCurrentDownloads();
		PacksManager.getInstance(this).registerDownloadListener(this);
		RemixliveBillingController.getInstance().addPurchaseUpdateListener(this);
	}

	/**
	 * Title, description and the buy button with the store price; an owned product shows its
	 * check instead.
	 */
	protected void fillViewsWithInAppDesc() {
		setTitle(currentProductDesc.title);
		if (productDesc != null) {
			productDesc.setText(currentProductDesc.desc);
		}
		final boolean owned = RLUtils.isInappOwned(currentProductDesc);
		if (buyBtn instanceof TextView) {
			((TextView) buyBtn).setText(TextUtils.isEmpty(currentProductDesc.price) ? getString(R.string.buy) : currentProductDesc.price);
		}
		buyBtn.setVisibility(owned ? View.GONE : View.VISIBLE);
		productOwnedCheck.setVisibility(owned && currentProductDesc.isLocalOwned ? View.VISIBLE : View.GONE);
		// Nothing downloads until a running download shows (refreshCurrentDownloads) or the
		// product is found owned and missing.
		for (View view : new View[]{downloadBtn, updateBtn, downloadProgressBar, cancelDownloadBtn, downloadSizeTv}) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PacksManager.getInstance(this).unRegisterDownloadListener(this);
		if (RemixliveBillingController.getInstance() != null) {
			RemixliveBillingController.getInstance().removePurchaseUpdateListener(this);
		}
		mainHandler.removeCallbacksAndMessages(null);
		if (previewPlayer != null) {
			previewPlayer.release();
			previewPlayer = null;
		}
	}

	//region billing
	@Override
	public void onPurchasesUpdated() {
		if (currentProductDesc != null && !currentProductDesc.ownedByUser
				&& RemixliveBillingController.getInstance().isInAppPurchased(currentProductDesc.sku)) {
			currentProductDesc.ownedByUser = true;
			onCurrentProductPurchased();
		}
	}
	//endregion

	//region downloads
	/**
	 * Starts the download of a pack's archive; a free or owned pack only.
	 */
	protected void downloadPack(InAppDesc packDesc) {
		if (!RLUtils.isInappOwned(packDesc)) {
			return;
		}
		if (PacksManager.getInstance(this).downloadPack(packDesc, this, findViewById(android.R.id.content))) {
			updateDownloadStatus(packDesc.sku, 1);
		}
	}

	protected void cancelPackDownload(String sku) {
		final PacksManager packsManager = PacksManager.getInstance(this);
		final long downloadId = packsManager.getDownloadIDFromSku(sku);
		if (downloadId >= 0) {
			packsManager.removeDownload(downloadId, sku);
		}
		updateDownloadStatus(sku, -1);
	}

	@Override
	public void onDownloadUpdate(long downloadId, String resourceIdentifier, int progressPercent, int currentMB, int totalMB) {
		updateDownloadProgress(resourceIdentifier, currentMB, totalMB);
	}

	@Override
	public void onDownloadDone(long downloadId, String resourceIdentifier, boolean success) {
		updateDownloadStatus(resourceIdentifier, success ? 0 : -1);
	}
	//endregion

	/**
	 * Opens the local project of an installed pack on the pads screen.
	 */
	protected void openReferencingProject(InAppDesc packDesc) {
		if (packDesc.localPackIdRef < 0) {
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("pack_id", packDesc.localPackIdRef).apply();
		startActivity(new Intent(this, RemixliveActivity.class));
	}

	//region preview
	/**
	 * Stops the preview playing (isPreviewPlaying), or plays the pack's audio preview from the
	 * resource server.
	 */
	protected void startStopPreviewPack(InAppDesc inAppDesc, boolean isPreviewPlaying) {
		final String previewingSku = currentProductIdPreviewing;
		mainHandler.removeMessages(MSG_PREVIEW_PROGRESS);
		currentProductIdPreviewing = null;
		previewPlayer.reset();
		if (previewingSku != null) {
			onPreviewPackCompleted(previewPlayer, previewingSku);
		}
		if (isPreviewPlaying || TextUtils.isEmpty(inAppDesc.previewURLStr)) {
			return;
		}
		final String sku = inAppDesc.sku;
		currentProductIdPreviewing = sku;
		try {
			previewPlayer.setDataSource(inAppDesc.previewURLStr);
			onPreviewPackInitializing(previewPlayer, sku);
			previewPlayer.prepareAsync();
		} catch (IOException | IllegalStateException e) {
			currentProductIdPreviewing = null;
			onPreviewPackCompleted(previewPlayer, sku);
		}
	}

	/**
	 * The preview player, reused for every preview: it plays once prepared and reports its
	 * progress until it completes or fails.
	 */
	private MediaPlayer createPreviewPlayer() {
		final MediaPlayer player = new MediaPlayer();
		player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
		player.setOnPreparedListener(mp -> {
			mp.start();
			onPreviewPackInitialized(mp, currentProductIdPreviewing);
			mainHandler.sendEmptyMessageDelayed(MSG_PREVIEW_PROGRESS, PREVIEW_PROGRESS_INTERVAL_MS);
		});
		player.setOnCompletionListener(mp -> onPreviewEnded());
		player.setOnErrorListener((mp, what, extra) -> {
			onPreviewEnded();
			return true;
		});
		return player;
	}

	private void onPreviewEnded() {
		mainHandler.removeMessages(MSG_PREVIEW_PROGRESS);
		final String sku = currentProductIdPreviewing;
		currentProductIdPreviewing = null;
		onPreviewPackCompleted(previewPlayer, sku);
	}
	//endregion

	//region tags
	/**
	 * Adds the product's genre and pack type to tags.
	 */
	protected void buildTags(List<String> tags, InAppDesc desc) {
		tags.add(getString(RLUtils.getCategoryResFromID(desc.categoryID)));
		for (PackProducerType type : PackProducerType.values()) {
			if (type.getProducerType() == desc.packTypeID) {
				tags.add(getString(type.getNameRes()));
			}
		}
	}

	/**
	 * The distinct tags, in order, separated by commas.
	 */
	protected String tagSetToString(List<String> tags) {
		final Set<String> distinct = new LinkedHashSet<>(tags);
		return TextUtils.join(", ", distinct);
	}
	//endregion
}
