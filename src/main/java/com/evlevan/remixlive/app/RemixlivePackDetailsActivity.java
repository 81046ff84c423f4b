/*
 * Drives a store screen for one pack: it fills views from currentProductDesc, plays an audio
 * preview through the inherited previewPlayer and an optional video preview through an ExoPlayer,
 * and keeps the buy, unlock, download, update and open buttons in step with purchase, download and
 * local-install state. The protected overrides are hooks of the base details activity; each of its
 * download, preview and pack-state callbacks first checks that the sku it gets matches
 * currentProductDesc.sku, so events for other packs leave this screen alone. A ContentObserver on
 * the packs table switches the screen to its open state once a local row for this sku appears. The
 * player is built in onCreate and released in onDestroy, and the observer is registered in onStart
 * and unregistered in onStop.
 */
package com.evlevan.remixlive.app;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.evlevan.common.database.PacksManager;
import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.common.objects.PackSkuAndVersion;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.SuggestsPacksAdapter;
import com.evlevan.remixlive.billing.RemixliveBillingController;
import com.evlevan.remixlive.utils.OnInappClickListener;
import com.evlevan.remixlive.utils.SectionFilterUtils;
import com.evlevan.remixlive.utils.StoreBindingUtils;
import com.evlevan.remixlive.utils.StoreViewUtilsKt;
import com.evlevan.remixlive.utils.VimeoPreviewExtractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class RemixlivePackDetailsActivity extends RemixliveAbstractProductDetailsActivity implements OnInappClickListener {

	/**
	 * Intent extra key. When it is present the options menu gains a back-to-store action;
	 * onSectionItemClick sets it on every detail screen it opens from a suggestion.
	 */
	public static final String DETAILS_FROM_SUGGEST_ACTIVITY = "details_from_suggest";

	private TextView hasSongTv;
	private TextView numLoopsTv;
	private TextView numDrumsTv;
	private ImageView artView;
	private SeekBar previewProgressSeekbar;
	private View previewLoadingView;
	private View previewPlayBtn;
	private View openPackBtn;
	private View unlockBtn;
	private TextView percentDownloadProgress;
	private ConstraintLayout contentConstraintLayout;
	private ImageView playVideoLogo;
	private PlayerView packVideoPreview;
	private SimpleExoPlayer exoPlayer;
	/**
	 * Becomes true once the player first reaches STATE_READY. The art click handler uses it to
	 * choose between extracting the video stream and restarting playback that is already loaded.
	 */
	private boolean exoPlayerHasPrepared;
	private RecyclerView suggestRecyclerView;

	private SuggestsPacksAdapter suggestsPacksAdapter;
	private ContentObserver contentObserver;
	// The unlock button is hidden on the AppGallery flavor
	private int unlockVisibleFlag = TextUtils.equals("playStore", "appGallery") ? View.GONE : View.VISIBLE;
	/**
	 * Set by onPackNeedingUpdate. It makes updateDownloadStatus show the update button instead of
	 * the download button when the status is -1.
	 */
	private boolean displayUpdateInsteadOfDownload = false;
	/**
	 * Overlay image views added above the art by parseAndDisplayOverlay. They are kept so video
	 * playback can hide them and show them again.
	 */
	private List<ImageView> overlayImageViews = new ArrayList<>();
	/**
	 * Promo overlays. They are only filled when the pack is neither owned nor authorized.
	 */
	private List<ImageView> promoOverlayImageViews = new ArrayList<>();

	/**
	 * Swaps the art, audio preview controls and overlays with the video surface as the player's
	 * loading and playing state changes.
	 */
	private final Player.EventListener exoPlayerEventListener = new Player.EventListener() {
		@Override
		public void onLoadingChanged(boolean isLoading) {
			// As soon as video loading starts, the static art and overlays are hidden so they
			// don't sit on top of the video surface.
			if (isLoading) {
				playVideoLogo.setVisibility(View.GONE);
				artView.setVisibility(View.INVISIBLE);
				previewProgressSeekbar.setVisibility(View.INVISIBLE);
				previewPlayBtn.setVisibility(View.INVISIBLE);

				for (ImageView imageView : overlayImageViews) {
					imageView.setVisibility(View.INVISIBLE);
				}

				for (ImageView imageView : promoOverlayImageViews) {
					imageView.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			switch (playbackState) {
				// Only READY is handled. Reaching it once marks the stream as prepared for the
				// rest of the activity's life.
				case Player.STATE_READY:
					exoPlayerHasPrepared = true;
					break;
			}
		}

		@Override
		public void onIsPlayingChanged(boolean isPlaying) {
			if (isPlaying) {
				packVideoPreview.setVisibility(View.VISIBLE);
				playVideoLogo.setVisibility(View.GONE);
				artView.setVisibility(View.INVISIBLE);
				previewProgressSeekbar.setVisibility(View.INVISIBLE);
				previewPlayBtn.setVisibility(View.INVISIBLE);

				for (ImageView imageView : overlayImageViews) {
					imageView.setVisibility(View.INVISIBLE);
				}

				for (ImageView imageView : promoOverlayImageViews) {
					imageView.setVisibility(View.INVISIBLE);
				}
			} else {
				// isPlaying also turns false while the player is buffering. Skipping that state
				// keeps the art from flashing back in during a stall; it only returns on a real
				// pause, stop or end.
				if (exoPlayer.getPlaybackState() != Player.STATE_BUFFERING) {

					playVideoLogo.setVisibility(View.VISIBLE);
					artView.setVisibility(View.VISIBLE);
					packVideoPreview.setVisibility(View.GONE);
					previewProgressSeekbar.setVisibility(View.VISIBLE);
					previewPlayBtn.setVisibility(View.VISIBLE);

					for (ImageView imageView : overlayImageViews) {
						imageView.setVisibility(View.VISIBLE);
					}

					for (ImageView imageView : promoOverlayImageViews) {
						imageView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	@Override
	protected void createAndFillSpecificView() {
		// Binds the layout and wires every click target. Each button listener reads
		// currentProductDesc when it is clicked, not now, so it always acts on the pack currently
		// shown.
		setContentView(R.layout.activity_remixlive_store_pack_details);
		numLoopsTv = findViewById(R.id.loop_value);
		numDrumsTv = findViewById(R.id.drum_value);
		hasSongTv = findViewById(R.id.song_value);
		contentConstraintLayout = findViewById(R.id.content_details_layout);
		artView = findViewById(R.id.pack_art);
		previewProgressSeekbar = findViewById(R.id.pack_preview_progress);
		previewProgressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek the preview. The programmatic setProgress calls in
				// onPreviewPackProgress arrive with fromUser false, so they don't feed back into a
				// seek.
				if (fromUser && previewPlayer != null) {
					previewPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// Removing the padding lets the bar's track line up with the edges of the art it sits
		// under.
		previewProgressSeekbar.setPadding(0, 0, 0, 0);
		downloadBtn = findViewById(R.id.product_download_btn);
		updateBtn = findViewById(R.id.pack_update_btn);
		downloadProgressBar = findViewById(R.id.product_download_progress);
		previewLoadingView = findViewById(R.id.pack_preview_loading);
		openPackBtn = findViewById(R.id.pack_open_btn);
		unlockBtn = findViewById(R.id.unlock_btn);
		unlockBtn.setVisibility(unlockVisibleFlag);
		unlockBtn.setOnClickListener(view ->
				startActivity(new Intent(this, SubscriptionInterstitialActivity.class))
		);
		percentDownloadProgress = findViewById(R.id.download_progress_percent);
		packVideoPreview = findViewById(R.id.pack_video_preview);

		playVideoLogo = findViewById(R.id.play_video_logo);

		previewPlayBtn = findViewById(R.id.pack_preview);
		previewPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A preview counts as running for this pack only if the player is playing and the
				// sku being previewed is this pack's. The click then stops it; otherwise it starts
				// this pack's preview.
				boolean isPreviewing = previewPlayer.isPlaying() && TextUtils.equals(currentProductDesc.sku, currentProductIdPreviewing);
				startStopPreviewPack(currentProductDesc, isPreviewing);
			}
		});

		openPackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openReferencingProject(currentProductDesc);
			}
		});

		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadPack(currentProductDesc);
			}
		});

		updateBtn.setOnClickListener((view) -> downloadPack(currentProductDesc));

		cancelDownloadBtn = findViewById(R.id.product_download_cancel);
		cancelDownloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPackDownload(currentProductDesc.sku);
			}
		});
		suggestRecyclerView = findViewById(R.id.pack_suggests_rv);

		// Screens opened from a recommendation hide the suggestions section.
		if (getIntent().getBooleanExtra("pack_details_from_recommendation", false)) {
			findViewById(R.id.pack_suggests_label).setVisibility(View.GONE);
			suggestRecyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void refreshCurrentDownloads() {
		if (currentProductDesc != null) {
			long downloadID = PacksManager.getInstance(this).getDownloadIDFromSku(currentProductDesc.sku);
			if (downloadID >= 0L) {
				Message message = mainHandler.obtainMessage();
				message.what = 0;
				message.obj = currentProductDesc.sku;
				mainHandler.sendMessage(message);
			}
		}
	}

	@Override
	protected void onCurrentProductPurchased() {
		buyBtn.setVisibility(View.GONE);
		unlockBtn.setVisibility(View.GONE);
		downloadProgressBar.setVisibility(View.VISIBLE);
		cancelDownloadBtn.setVisibility(View.VISIBLE);
		updateBtn.setVisibility(View.GONE);
		downloadSizeTv.setVisibility(View.VISIBLE);
		downloadPack(currentProductDesc);
	}

	@Override
	protected void fillViewsWithInAppDesc() {
		// The fill can be requested after the activity is destroyed. It bails out so it doesn't
		// touch released views or the released player.
		if (isDestroyed())
			return;

		super.fillViewsWithInAppDesc();

		// The video path is only set up when a preview video URL exists. Otherwise the art stays
		// visible and the video surface stays gone.
		if (!TextUtils.isEmpty(currentProductDesc.previewVideoURLStr)) {
			playVideoLogo.setVisibility(View.VISIBLE);
			artView.setVisibility(View.VISIBLE);
			packVideoPreview.setVisibility(View.GONE);

			packVideoPreview.setPlayer(exoPlayer);
			packVideoPreview.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
			packVideoPreview.setControllerAutoShow(true);

			artView.setOnClickListener(view -> {
				packVideoPreview.setVisibility(View.VISIBLE);
				playVideoLogo.setVisibility(View.GONE);
				artView.setVisibility(View.INVISIBLE);
				previewProgressSeekbar.setVisibility(View.INVISIBLE);
				previewPlayBtn.setVisibility(View.INVISIBLE);

				// The first tap extracts the stream and hands it to the player. Later taps restart
				// the already prepared video from 0 if it isn't playing.
				if (!exoPlayerHasPrepared) {
					new VimeoPreviewExtractor(this, packVideoPreview, exoPlayer)
											.launchVideoExtract(currentProductDesc.previewVideoURLStr);
				} else if (!exoPlayer.isPlaying()) {
					exoPlayer.seekTo(0);
					exoPlayer.setPlayWhenReady(true);
				}

			});

			exoPlayer.addListener(exoPlayerEventListener);
		} else {
			artView.setVisibility(View.VISIBLE);
			packVideoPreview.setVisibility(View.GONE);
		}
		// Rounds the bpm to the nearest integer by adding 0.5 and truncating: 119.6 gives 120.1,
		// which becomes 120, while 119.4 gives 119.9, which becomes 119.
		bpmView.setText(String.valueOf((int) (currentProductDesc.bpm + 0.5f)));
		keyView.setText(currentProductDesc.key);

		// For an owned pack, every action button is hidden while the local check runs. Its result
		// comes back through onPackExistingLocally, onPackNeedingUpdate or onPacksMissingLocally,
		// which then show the right button.
		if (RLUtils.isInappOwned(currentProductDesc)) {
			new CheckPackLocallyHereTask(getContentResolver(), this, new PackSkuAndVersion(currentProductDesc.sku, currentProductDesc.version)).checkPackExistsLocally();
			openPackBtn.setVisibility(View.GONE);
			buyBtn.setVisibility(View.GONE);
			unlockBtn.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			updateBtn.setVisibility(View.GONE);
		}

		Glide.with(this).load(currentProductDesc.logoURLStrHiRes).apply(RequestOptions.centerCropTransform()).into(artView);
		// packTypeID 0 shows a dash for drums. Every other type shows a count.
		if (currentProductDesc.packTypeID == 0) {
			numDrumsTv.setText("-");
		} else {
			numDrumsTv.setText(String.valueOf(48));
		}
		// Only packTypeID 2 marks the song field with a symbol; the other types show a dash.
		if (currentProductDesc.packTypeID == 2) {
			hasSongTv.setText("\u2713");
		} else {
			hasSongTv.setText("-");
		}
		numLoopsTv.setText(String.valueOf(48));
		String sequenceCountStr = currentProductDesc.sequenceCountStr;
		if (TextUtils.isEmpty(sequenceCountStr)) {
			numSequencesTv.setText("-");
		} else {
			// A value such as "8;12" holds the phone count before the semicolon and the tablet
			// count after it, so a phone shows 8 and a tablet shows 12.
			if (sequenceCountStr.contains(";")) {//tablet and phone can have different number of sequences
				boolean tablet = getResources().getBoolean(R.bool.is_tablet);
				final String[] split = sequenceCountStr.split(";");
				if (tablet) {
					sequenceCountStr = split[1];
				} else {
					sequenceCountStr = split[0];
				}
			}
			numSequencesTv.setText(sequenceCountStr);
		}
		ArrayList<String> tagSet = new ArrayList<String>();
		buildTags(tagSet, currentProductDesc);
		productTags.setText(tagSetToString(tagSet));

		suggestsPacksAdapter = new SuggestsPacksAdapter(this);


		// Suggestions are picked from the last store data by filtering against the current pack.
		// The adapter calls back into onSectionItemClick.
		suggestsPacksAdapter.setInapps(SectionFilterUtils.INSTANCE.retrievePacksForSuggestion(currentProductDesc, StoreViewUtilsKt.LAST_STORE_WRAPPER));
		suggestRecyclerView.setAdapter(suggestsPacksAdapter);
		suggestRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// Adds a fixed right gap after every suggestion card.
				outRect.right = getResources().getDimensionPixelSize(R.dimen.store_margin_between_packs);
			}
		});
		ViewGroup constraintLayout = findViewById(R.id.pack_card_constraint_layout);
		// Overlays are inserted at the index just after the art view, so they draw above the art
		// within the same parent.
		int indexOfChild = constraintLayout.indexOfChild(artView);
		overlayImageViews.clear();

		StoreBindingUtils.INSTANCE.parseAndDisplayOverlay(constraintLayout, artView.getId(), currentProductDesc.overlayUrls, overlayImageViews, indexOfChild + 1);

		// Promo overlays only go on packs the user neither owns nor is authorized for.
		if (!currentProductDesc.ownedByUser && !RemixliveBillingController.getInstance().isInappAuthorized(currentProductDesc.sku)) {
			promoOverlayImageViews.clear();
			StoreBindingUtils.INSTANCE.parseAndDisplayOverlay(constraintLayout, artView.getId(), currentProductDesc.promoOverlayUrls, promoOverlayImageViews, indexOfChild + 1);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The player is built before the base class's onCreate runs. fillViewsWithInAppDesc binds
		// the player to the view and adds a listener without a null check, so it must exist by the
		// time views are filled.
		exoPlayer = new SimpleExoPlayer.Builder(this).build();
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getIntent().hasExtra(DETAILS_FROM_SUGGEST_ACTIVITY)) {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.back_to_store_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns to the existing home screen. CLEAR_TOP removes the stacked detail screens above
		// it, and this screen also finishes itself.
		if (item.getItemId() == R.id.action_back_to_store) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void updateDownloadStatus(String productSku, int downloadStatus) {
		if (currentProductDesc == null)
			return;
		if (!TextUtils.equals(currentProductDesc.sku, productSku))
			return;
		downloadProgressBar.setProgress(0);
		percentDownloadProgress.setText(getString(R.string.percent_amount, 0));
		switch (downloadStatus) {
			case -1:
				downloadProgressBar.setVisibility(View.GONE);
				if (displayUpdateInsteadOfDownload) {
					updateBtn.setVisibility(View.VISIBLE);
					downloadBtn.setVisibility(View.GONE);
				} else {
					downloadBtn.setVisibility(View.VISIBLE);
					updateBtn.setVisibility(View.GONE);
				}
				downloadSizeTv.setVisibility(View.GONE);
				percentDownloadProgress.setVisibility(View.GONE);
				cancelDownloadBtn.setVisibility(View.GONE);
				break;
			case 0:
				downloadBtn.setVisibility(View.GONE);
				updateBtn.setVisibility(View.GONE);
				downloadProgressBar.setVisibility(View.GONE);
				downloadSizeTv.setVisibility(View.GONE);
				percentDownloadProgress.setVisibility(View.GONE);
				cancelDownloadBtn.setVisibility(View.GONE);
				break;
			case 1:
				downloadBtn.setVisibility(View.GONE);
				updateBtn.setVisibility(View.GONE);
				downloadProgressBar.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.GONE);
				downloadSizeTv.setVisibility(View.VISIBLE);
				percentDownloadProgress.setVisibility(View.VISIBLE);
				cancelDownloadBtn.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	protected void updateDownloadProgress(String productSku, int totalKbDownloaded, int totalSize) {

		if (currentProductDesc == null)
			return;
		if (!TextUtils.equals(productSku, currentProductDesc.sku))
			return;
		// Forcing status 1 makes the progress controls visible. It also resets them to 0, which is
		// why progress is set after this call.
		updateDownloadStatus(productSku, 1);
		// The percentage is computed in float before it is truncated: 512 of 2048 KB gives 0.25 *
		// 100, which is 25.
		int progress = (int) (((float) totalKbDownloaded / (float) totalSize) * 100f);
		downloadProgressBar.setProgress(progress);
		percentDownloadProgress.setText(getString(R.string.percent_amount, progress));
		downloadSizeTv.setText(getString(R.string.download_size, totalKbDownloaded, totalSize));
	}

	@Override
	protected void onPreviewPackInitializing(MediaPlayer mp, String productId) {
		if (currentProductDesc == null)
			return;

		// A preview starting for this pack shows the spinner in place of the play button. One
		// starting for a different pack puts this pack's play button back in its idle state.
		if (TextUtils.equals(productId, currentProductDesc.sku)) {
			previewLoadingView.setVisibility(View.VISIBLE);
			previewPlayBtn.setSelected(true);
			previewPlayBtn.setVisibility(View.INVISIBLE);
		} else {
			previewLoadingView.setVisibility(View.GONE);
			previewPlayBtn.setSelected(false);
			previewPlayBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPreviewPackInitialized(MediaPlayer mp, String productId) {
		if (currentProductDesc == null)
			return;

		if (TextUtils.equals(productId, currentProductDesc.sku)) {
			previewLoadingView.setVisibility(View.GONE);
			previewPlayBtn.setVisibility(View.VISIBLE);
			// The seek bar uses milliseconds from the MediaPlayer as its range, so seekTo in the
			// seek listener receives matching units.
			previewProgressSeekbar.setMax(mp.getDuration());
			previewProgressSeekbar.setProgress(mp.getCurrentPosition());
		}
		// else we're not on the same pack nothing to do
	}

	@Override
	protected void onPreviewPackProgress(MediaPlayer mp, int progress, String productId) {
		if (currentProductDesc == null)
			return;

		if (TextUtils.equals(productId, currentProductDesc.sku)) {
			previewProgressSeekbar.setProgress(progress);
		}
		// else we're not on the same pack nothing to do
	}

	@Override
	protected void onPreviewPackCompleted(MediaPlayer mp, String productId) {
		// On completion the play button and bar are reset only for this pack. The suggestions
		// adapter's previewing marker is cleared in every case, because the finished preview may
		// have been one of the suggestions.
		if (currentProductDesc != null && TextUtils.equals(productId, currentProductDesc.sku)) {
			previewPlayBtn.setSelected(false);
			previewProgressSeekbar.setProgress(0);
		}
		if (suggestsPacksAdapter != null)
			suggestsPacksAdapter.setCurrentProductIdPreviewing(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new observer is created on each start and paired with the unregister in onStop. It
		// watches the packs URI and its descendants for a row tagged with this pack's product_id.
		contentObserver = new ContentObserver(new Handler(getMainLooper())) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				if (currentProductDesc == null)
					return;
				if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED))
					return;
				if (uri == null)
					return;
				String queryParameter = uri.getQueryParameter("product_id");
				if (TextUtils.equals(queryParameter, currentProductDesc.sku)) {
					String localIdStr = uri.getLastPathSegment();
					// The last path segment is read as the new local pack id. A recommendation
					// screen simply closes at this point, while other screens switch to the open
					// button.
					if (TextUtils.isDigitsOnly(localIdStr)) {
						currentProductDesc.localPackIdRef = Long.parseLong(localIdStr);
						if (getIntent().getBooleanExtra("pack_details_from_recommendation", false)) {
							finish();
						} else {
							openPackBtn.setVisibility(View.VISIBLE);
							buyBtn.setVisibility(View.GONE);
							unlockBtn.setVisibility(View.GONE);
							downloadBtn.setVisibility(View.GONE);
							downloadProgressBar.setVisibility(View.GONE);
						}
					}
				}

			}
		};
		getContentResolver().registerContentObserver(RemixLiveDatabaseHelper.Packs.CONTENT_URI, true, contentObserver);
	}

	@Override
	protected void onStop() {
		if (contentObserver != null) {
			getContentResolver().unregisterContentObserver(contentObserver);
		}
		if (exoPlayer != null) {
			// Pauses the video when the screen leaves the foreground without releasing it, so
			// returning can resume from the prepared state.
			exoPlayer.setPlayWhenReady(false);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (exoPlayer != null) {
			// Removes the listener before stop and release so no state callbacks reach views being
			// torn down. The overlay lists are cleared so they stop holding views of the destroyed
			// layout.
			exoPlayer.removeListener(exoPlayerEventListener);
			exoPlayer.stop(true);
			exoPlayer.release();
		}
		overlayImageViews.clear();
		promoOverlayImageViews.clear();
	}

	@Override
	protected void onPackExistingLocally(long newPackId, String sku) {
		if (currentProductDesc != null && TextUtils.equals(sku, currentProductDesc.sku)) {
			currentProductDesc.localPackIdRef = newPackId;
			currentProductDesc.isLocalOwned = true;
			openPackBtn.setVisibility(View.VISIBLE);
			unlockBtn.setVisibility(View.GONE);
			buyBtn.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			percentDownloadProgress.setVisibility(View.GONE);
			downloadProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPackNeedingUpdate(long newPackId, String sku) {
		if (currentProductDesc != null && TextUtils.equals(currentProductDesc.sku, sku) && RemixliveBillingController.isInappOwned(currentProductDesc)) {
			// An outdated local copy of an owned pack offers an update. The flag keeps later
			// status -1 resets showing update instead of download.
			displayUpdateInsteadOfDownload = true;
			openPackBtn.setVisibility(View.GONE);
			updateBtn.setVisibility(View.VISIBLE);
			buyBtn.setVisibility(View.GONE);
			unlockBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPacksMissingLocally(Set<String> sku) {
		if (currentProductDesc != null && sku.contains(currentProductDesc.sku)) {

			// When the pack is missing locally, ownership decides the button: an owner gets
			// download, anyone else gets buy, plus unlock if the flag allows it.
			boolean ownedByUser = RemixliveBillingController.isInappOwned(currentProductDesc);
			openPackBtn.setVisibility(View.GONE);
			if (ownedByUser) {
				buyBtn.setVisibility(View.GONE);
				unlockBtn.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.VISIBLE);
			} else {
				buyBtn.setVisibility(View.VISIBLE);
				unlockBtn.setVisibility(unlockVisibleFlag);
				downloadBtn.setVisibility(View.GONE);
				downloadProgressBar.setVisibility(View.GONE);
				percentDownloadProgress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSectionItemClick(View v, InAppDesc packClicked, int position) {
		// The play icon on a suggestion card toggles that pack's preview, and any other tap opens
		// its details. A preview counts as playing when the adapter's previewing sku matches the
		// clicked sku.
		if (v.getId() == R.id.preview_play) {
			if (suggestsPacksAdapter == null) return;

			startStopPreviewPack(packClicked, TextUtils.equals(packClicked.sku, suggestsPacksAdapter.getCurrentProductIdPreviewing()));
			return;
		}
		//open pack detail activity
		Intent packDetailIntent = new Intent(this, RemixlivePackDetailsActivity.class);
		packDetailIntent.putExtra("pack_inapp", packClicked);
		packDetailIntent.putExtra(DETAILS_FROM_SUGGEST_ACTIVITY, true);
		startActivityForResult(packDetailIntent, 2222);

	}

	@Override
	protected void startStopPreviewPack(InAppDesc inAppDesc, boolean isPreviewPlaying) {
		// After the base toggles playback, the adapter marker follows it. Stopping clears it and
		// starting sets it to this sku, so suggestion cards can show which one is playing.
		super.startStopPreviewPack(inAppDesc, isPreviewPlaying);
		if (suggestsPacksAdapter != null) {
			suggestsPacksAdapter.setCurrentProductIdPreviewing(isPreviewPlaying ? null : inAppDesc.sku);
		}
	}

}
