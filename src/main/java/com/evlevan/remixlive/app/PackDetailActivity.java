/*
 * Shows one sound pack from the in-app catalogue and lets the user preview, buy, download, or
 * cancel the download. The sku comes from the launching intent. provideOwnPack fetches the
 * catalogue JSON, the loader turns it into InAppDesc entries, and onLoadFinished picks the
 * matching entry and fills the views. Downloads go through the system DownloadManager, with
 * ImportManager mapping download ids to skus, and updateDownloadRunnable polls their progress on
 * mainHandler. One MediaPlayer streams the preview; onStop releases it and onStart recreates it,
 * and listener registration follows the same start/stop pairing.
 */
package com.evlevan.remixlive.app;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.evlevan.common.billing.AbstractBillingController;
import com.evlevan.common.database.ImportManager;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.billing.RemixliveBillingController;
import com.evlevan.remixlive.loaders.InAppLoader;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity is its own download, purchase and loader callback. The download and purchase
 * listeners are registered in onStart and removed in onStop, so they are only active in between.
 */
public final class PackDetailActivity extends AppCompatActivity
		implements ImportManager.DownloadListener,
		AbstractBillingController.BillingPurchasesListener,
		LoaderManager.LoaderCallbacks<List<InAppDesc>> {

	/**
	 * Stays null until onLoadFinished finds the entry whose sku equals skuToFind. Handlers that
	 * may run earlier check it and return.
	 */
	@Nullable
	private InAppDesc currentPackDesc;

	/**
	 * The sku taken from the "sku_to_find" intent extra, compared with TextUtils.equals against
	 * each loaded entry.
	 */
	private String skuToFind;

	/**
	 * Built when the activity is constructed on the main thread, so both runnables below run on
	 * the UI thread and may touch views.
	 */
	private Handler mainHandler = new Handler();

	// UI elements
	private View rootView;
	private ImageView artView;
	private TextView nameView;
	private TextView bpmView;
	private TextView keyView;
	private TextView packTypeTv;
	private TextView descView;
	private Button buyBtn;
	private TextView discountView;
	private View buyLayout;

	private View downloadBtn;
	private ProgressBar downloadProgressBar;
	private View previewPlayBtn;
	private SeekBar previewSeekBar;

	private View emptyView;

	private View progressContainer;
	private View contentLayout;


	@Nullable
	private JSONObject inAppJSON;

	@Nullable
	private RequestQueue requestQueue;

	/**
	 * Moves the seek bar to the playback position, then reposts itself every 200 ms while the
	 * player is playing. The chain stops after the first run that finds playback stopped or the
	 * player null.
	 */
	private Runnable updateTimeRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgressBar();
			if (previewPlayer != null && previewPlayer.isPlaying()) {
				mainHandler.postDelayed(this, 200);
			}
		}
	};

	/**
	 * Polls the pending download for the shown pack every 500 ms. The chain stops once
	 * ImportManager no longer has an id for the sku, which happens after cancelPackDownload, or
	 * after checkDownloadStatus finds the entry gone. onStop also removes it.
	 */
	private Runnable updateDownloadRunnable = new Runnable() {
		@Override
		public void run() {
			if (currentPackDesc == null) {
				return;
			}

			long downloadID = ImportManager.getInstance(PackDetailActivity.this)
					.getDownloadIDFromSku(currentPackDesc.sku);

			// A negative id means no download is pending for this sku.
			if (downloadID < 0) {
				return;
			}
			downloadBtn.setVisibility(View.GONE);
			downloadProgressBar.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE, so the buy area keeps its space in the layout while the
			// progress bar shows.
			buyLayout.setVisibility(View.INVISIBLE);
			checkDownloadStatus(downloadID);
			mainHandler.postDelayed(this, 500);
		}
	};

	private boolean isPlaying;
	private MediaPlayer previewPlayer = new MediaPlayer();
	/**
	 * Set in onStop and cleared in onStart. onLoadFinished reads it so that polling does not start
	 * while the activity is stopped.
	 */
	boolean isStopped = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pack_details);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.sound_packs);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();

		rootView = findViewById(R.id.root_view);

		artView = (ImageView) findViewById(R.id.pack_art);

		nameView = (TextView) findViewById(R.id.pack_name_tv);
		bpmView = (TextView) findViewById(R.id.pack_bpm);
		descView = (TextView) findViewById(R.id.pack_desc);

		buyBtn = (Button) findViewById(R.id.inapp_buy_btn);

		keyView = (TextView) findViewById(R.id.pack_key);
		discountView = (TextView) findViewById(R.id.inapp_discount);
		// The strike-through marks discountView as showing the pre-discount price next to the buy
		// button.
		discountView.setPaintFlags(discountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		previewSeekBar = (SeekBar) findViewById(R.id.inapp_preview_progress);
		// The thumb is wrapped and mutated before tinting so the accent tint applies only to this
		// drawable and not to other users of the same drawable state.
		Drawable thumbDrawable = DrawableCompat.wrap(previewSeekBar.getThumb());
		DrawableCompat.setTint(thumbDrawable.mutate(), ContextCompat.getColor(this, R.color.colorAccent));
		previewSeekBar.setThumb(thumbDrawable);
		previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress set in code by updateTimeRunnable arrives here with fromUser false.
				// Skipping it keeps playback from seeking to where it already is.
				if (!fromUser) {
					return;
				}

				// Seeking is only applied while the player is playing; a drag at any other time
				// just moves the bar.
				if (previewPlayer != null && previewPlayer.isPlaying()) {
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

		packTypeTv = (TextView) findViewById(R.id.pack_type);

		previewPlayBtn = findViewById(R.id.inapp_preview_btn);
		previewPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewPack();
			}
		});

		buyLayout = findViewById(R.id.buy_layout);
		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the billing flow for the current sku as a one-time in-app product. The
				// result comes back through onPurchasesUpdated.
				RemixliveBillingController.getInstance().buySkuItem(currentPackDesc.sku, PackDetailActivity.this, "inapp");
			}
		});

		downloadBtn = findViewById(R.id.inapp_download_btn);
		downloadProgressBar = (ProgressBar) findViewById(R.id.inapp_download_progress);
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadPack();
			}
		});
		// While a download runs, the progress bar replaces the download button, and tapping the
		// bar cancels the download.
		downloadProgressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelPackDownload();
			}
		});

		progressContainer = findViewById(R.id.progress_container);
		emptyView = findViewById(android.R.id.empty);
		emptyView.setVisibility(View.GONE);
		contentLayout = findViewById(R.id.content_details_layout);

		if (currentPackDesc != null) {
			fillViewsWithInAppDesc();
		} else {
			// The sku from the intent is kept here. Content stays hidden until the catalogue fetch
			// and the loader resolve it.
			skuToFind = intent.getStringExtra("sku_to_find");
			contentLayout.setVisibility(View.GONE);
			provideOwnPack();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (previewPlayer == null) {
			// onStop releases and nulls the player, so returning to the foreground needs a new
			// instance.
			previewPlayer = new MediaPlayer();
		}

		isStopped = false;
		ImportManager.getInstance(this).registerDownloadListener(this);
		RemixliveBillingController.getInstance().addPurchaseUpdateListener(this);

		// Resumes progress polling if a download for this pack was enqueued before the activity
		// was stopped.
		if (currentPackDesc != null && ImportManager.getInstance(this).getDownloadIDFromSku(currentPackDesc.sku) >= 0) {
			mainHandler.post(updateDownloadRunnable);
		}
	}

	@Override
	protected void onStop() {
		if (previewPlayer != null) {
			// release frees the native player, and the null marks it unusable for previewPack and
			// the seek bar until onStart.
			previewPlayer.release();
			previewPlayer = null;
		}

		mainHandler.removeCallbacks(updateDownloadRunnable);
		ImportManager.getInstance(this).unRegisterDownloadListener(this);
		RemixliveBillingController.getInstance().removePurchaseUpdateListener(this);
		isStopped = true;
		super.onStop();
	}

	@Override
	protected void onPause() {
		if (previewPlayer != null) {
			if (previewPlayer.isPlaying()) {
				previewPlayer.pause();
				previewPlayer.stop();
			}
			// reset returns the player to its idle state so previewPack can set a new data source
			// later.
			previewPlayer.reset();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			// Cancels any catalogue request still in flight, so its callbacks do not arrive after
			// destruction.
			requestQueue.stop();
		}
		super.onDestroy();
	}

	public void downloadPack() {
		//Let's check first if the download manager has been deactivated
		int downloadManagerState = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
		// If the system downloads provider is disabled in any of these three states, enqueueing is
		// not attempted. A snackbar offers to open its settings page instead.
		switch (downloadManagerState) {
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
				Snackbar.make(rootView, R.string.issue_download_service, Snackbar.LENGTH_LONG)
						.setAction(getString(R.string.enable_it), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									//Open the specific App Info page:
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									// Opens the App Info page of the downloads provider. If no
									// activity handles that, the catch opens the general apps
									// list.
									intent.setData(Uri.parse("package:com.android.providers.downloads"));
									startActivity(intent);

								} catch (ActivityNotFoundException e) {
									//Open the generic Apps page:
									Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
									startActivity(intent);

								}
							}
						})
						.show();
				return;
		}
		//Now that we checked that Download Manager is enabled let's check if we have a potential Download Dir for our packs

		DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri download_uri = Uri.parse(currentPackDesc.downloadURLStr);
		DownloadManager.Request request = new DownloadManager.Request(download_uri);
		request.setTitle(currentPackDesc.title);
		Crashlytics.setString("Pack to download", currentPackDesc.title);
		// The folder name comes from the native engine. An empty result aborts with a toast before
		// anything is enqueued.
		String downloadDirectoryFolderName = RLEngine.getPrivateImportDir(this);

		if (TextUtils.isEmpty(downloadDirectoryFolderName)) {
			Toast.makeText(PackDetailActivity.this, R.string.error_download_dir, Toast.LENGTH_LONG).show();
			return;
		}

		try {
			// Saves to the app's external files directory under that folder, named after the last
			// path segment of the download URL.
			request.setDestinationInExternalFilesDir(this, downloadDirectoryFolderName, download_uri.getLastPathSegment());
			long downloadId = dm.enqueue(request);
			// Records the id-to-sku mapping before polling starts, because updateDownloadRunnable
			// looks the id up by sku and would stop at once without it.
			ImportManager.getInstance(PackDetailActivity.this).putNewDownload(downloadId, currentPackDesc.sku);
			mainHandler.post(updateDownloadRunnable);

		} catch (IllegalStateException ex) {
			Crashlytics.logException(ex);
			Toast.makeText(this, R.string.issue_find_download_dir, Toast.LENGTH_LONG).show();
		}
	}

	private void cancelPackDownload() {
		ImportManager.getInstance(this).getCopyPackDownloadsArray();

		long downloadID = ImportManager.getInstance(PackDetailActivity.this)
				.getDownloadIDFromSku(currentPackDesc.sku);

		if (downloadID < 0) {
			return;
		}

		//Let's ask for the Download System Service
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		//and ask to remove the current download
		downloadManager.remove(downloadID);

		//We forget the download in the import manager too
		ImportManager.getInstance(this).removeDownload(downloadID);

		downloadProgressBar.setVisibility(View.GONE);
		downloadBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDownloadDone(long ID, String sampleString, boolean success) {
		downloadProgressBar.setVisibility(View.GONE);

		if (!success) {
			downloadBtn.setVisibility(View.VISIBLE);
		}
	}

	private void previewPack() {
		if (isDestroyed() || previewPlayer == null) {
			return;
		}

		// Every tap first stops and rewinds the player, so the button acts as a toggle. If a
		// preview was playing or pending, the tap ends it here; otherwise a new stream starts.
		stopAndResetPreviewPlayer();

		if (isPlaying || previewPlayBtn.isSelected()) {
			isPlaying = false;
			previewPlayBtn.setSelected(false);
			return;
		}

		previewPlayBtn.setSelected(true);

		// Playback starts only after asynchronous preparation. The seek bar maximum is set to the
		// duration in milliseconds, the same unit as getCurrentPosition, and the position updates
		// start.
		previewPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				MediaPlayer preparedPlayer = mp;
				preparedPlayer.start();
				isPlaying = true;
				previewSeekBar.setMax(preparedPlayer.getDuration());
				previewSeekBar.setProgress(previewPlayer.getCurrentPosition());
				mainHandler.postDelayed(updateTimeRunnable, 200);

			}
		});

		previewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resets the player to idle after the preview finishes, so the next tap can set
				// the data source again.
				previewPlayer.reset();
				isPlaying = false;
				previewPlayBtn.setSelected(false);
				previewSeekBar.setProgress(0);
			}
		});

		try {
			// Streams from the preview URL. An IOException is only printed, which leaves the
			// button selected with nothing playing until it is tapped again.
			previewPlayer.setDataSource(currentPackDesc.previewURLStr);
			previewPlayer.prepareAsync();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopAndResetPreviewPlayer() {
		if (previewPlayer != null) {
			previewPlayer.pause();
			previewPlayer.stop();
			previewPlayer.reset();
		}
		previewSeekBar.setProgress(0);
	}

	private void checkDownloadStatus(long downloadID) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadID);
		DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Cursor c = downloadManager.query(query);
		if (c != null) {
			if (c.moveToFirst()) {

				// Progress becomes a percentage, for example 2,500,000 of 10,000,000 bytes gives
				// 0.25, which is 25. A total of zero or less means the size is not known yet, so
				// this poll leaves the bar unchanged.
				int dlProgress = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				int dlTotal = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

				if (dlTotal <= 0) {
					c.close();
					return;
				}

				float progress = dlProgress / (float) dlTotal;
				progress *= 100f;
				downloadProgressBar.setProgress((int) progress);
			} else {
				//download gone
				ImportManager.getInstance(this).removeDownload(downloadID);
				downloadProgressBar.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.VISIBLE);
			}
			c.close();
		}
	}

	private void updateProgressBar() {
		if (previewPlayer == null) {
			return;
		}
		previewSeekBar.setProgress(previewPlayer.getCurrentPosition());
	}

	@Override
	public void onPurchasesUpdated() {

		if (currentPackDesc == null) {
			return;
		}

		currentPackDesc.ownedByUser = true;
		buyLayout.setVisibility(View.INVISIBLE);
		downloadBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public Loader<List<InAppDesc>> onCreateLoader(int id, Bundle args) {
		// Called only through initLoader after the catalogue response has set inAppJSON. Loader id
		// 0, restricted to pack entries.
		return new InAppLoader(this, inAppJSON, InAppDesc.InAppType.PACK, 0);
	}

	@Override
	public void onLoadFinished(Loader<List<InAppDesc>> loader, List<InAppDesc> data) {
		if (isDestroyed()) {
			return;
		}

		if (data == null || data.size() == 0) {
			progressContainer.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			boolean everFound = false;
			for (InAppDesc desc : data) {
				// Only the first entry whose sku matches skuToFind is used; the loop breaks after
				// it.
				if (!TextUtils.equals(desc.sku, skuToFind)) {
					continue;
				}

				currentPackDesc = desc;

				//here we found
				everFound = true;
				fillViewsWithInAppDesc();


				// Polling starts only if the activity is not stopped and a download for this sku
				// is already pending.
				if (!isStopped && ImportManager.getInstance(this).getDownloadIDFromSku(currentPackDesc.sku) >= 0) {
					mainHandler.post(updateDownloadRunnable);
				}
				break;
			}
			// A non-empty catalogue without the requested sku shows the same empty view as an
			// empty or null result.
			if (!everFound) {
				progressContainer.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<InAppDesc>> loader) {

	}

	/**
	 * Fetches the in-app catalogue JSON and starts the loader only once the response arrives. On
	 * error it logs and swaps the progress view for the empty view.
	 */
	private void provideOwnPack() {
		// Kept in a field so onDestroy can stop the queue.
		requestQueue = Volley.newRequestQueue(this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				RLUtils.URL_JSON_INAPP,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						inAppJSON = response;
						// Creates the loader, or reuses an existing one, only now, since
						// onCreateLoader needs inAppJSON.
						PackDetailActivity.this.getSupportLoaderManager().initLoader(0, null, PackDetailActivity.this);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// The error callback may arrive after the activity is destroyed, so views
						// are only touched if it still exists.
						if (!isDestroyed()) {
							progressContainer.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				}

		);

		requestQueue.add(jsonObjectRequest);

	}

	private void fillViewsWithInAppDesc() {
		if (isDestroyed()) {
			return;
		}
		emptyView.setVisibility(View.GONE);
		progressContainer.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		nameView.setText(currentPackDesc.title);
		// Rounds the tempo to the nearest integer: 119.6 becomes 120.1 and truncates to 120, while
		// 119.4 becomes 119.
		bpmView.setText(String.valueOf((int) (currentPackDesc.bpm + 0.5f)));
		keyView.setText(currentPackDesc.key);
		descView.setText(currentPackDesc.desc);

		Glide.with(PackDetailActivity.this)
				.load(currentPackDesc.logoURLStr)
				.apply(RequestOptions.centerCropTransform())
				.into(artView);

		buyBtn.setText(currentPackDesc.price);
		int packTypeID = currentPackDesc.packTypeID == 0 ? R.string.loop : R.string.loop_drum;
		packTypeTv.setText(packTypeID);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The description is HTML and overwrites the plain text set above. The mode flag
			// exists only from API 24, so older releases use the one-argument form.
			descView.setText(Html.fromHtml(currentPackDesc.desc, Html.FROM_HTML_MODE_LEGACY));
		} else {
			//noinspection deprecation
			descView.setText(Html.fromHtml(currentPackDesc.desc));
		}
		// No strike-through price is shown for a discount of zero or less, or exactly 100. At 100
		// the formula below would divide by zero.
		if (currentPackDesc.discount <= 0 || currentPackDesc.discount == 100) {
			discountView.setVisibility(View.GONE);
		} else {
			NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
			// Recovers the undiscounted price from the discounted micro-units. For example,
			// 2,990,000 micros at 50 percent gives 2,990,000 × 2 ÷ 1,000,000 = 5.98.
			float priceNoDiscount = (currentPackDesc.priceInMicro * (100f / (100 - currentPackDesc.discount)) / 1000000f);
			try {
				formatter.setCurrency(Currency.getInstance(currentPackDesc.priceCurrency));
				discountView.setText(formatter.format(priceNoDiscount));
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}
		// True when the pack is bought or free (discount of 100 or more) and not owned locally. A
		// locally owned pack hides both the buy area and the download button.
		boolean ownedOrDiscount = (currentPackDesc.ownedByUser || currentPackDesc.discount >= 100) && !currentPackDesc.isLocalOwned;
		if (ownedOrDiscount || currentPackDesc.isLocalOwned) {
			buyLayout.setVisibility(View.INVISIBLE);
		} else {
			buyLayout.setVisibility(View.VISIBLE);
		}

		if (ownedOrDiscount) {
			downloadBtn.setVisibility(View.VISIBLE);
		} else {
			downloadBtn.setVisibility(View.GONE);
		}

	}
}
