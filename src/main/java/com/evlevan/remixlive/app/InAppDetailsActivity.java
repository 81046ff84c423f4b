/*
 * Shows one in-app store screen (sample packs, effects or features, chosen by an intent extra) and
 * drives audio previews, pack downloads and purchases from its list. onCreate checks connectivity,
 * waits for the billing query, fetches a JSON catalogue with Volley, stores it in inAppJSON and
 * only then starts the loader, whose result onLoadFinished hands to a store-specific adapter. The
 * adapter calls back into the interaction methods, which share one MediaPlayer and one main-thread
 * Handler; two Runnables on that Handler poll playback position and DownloadManager progress.
 * onStart and onStop pair listener registration, player creation and release, and download
 * polling, and a billing rebind or a valid transaction restarts the loader to rebuild the list.
 */
package com.evlevan.remixlive.app;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.PictureDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.adapters.InAppAdapter;
import com.evlevan.remixlive.adapters.InAppFeatureAdapter;
import com.evlevan.remixlive.adapters.InAppFxAdapter;
import com.evlevan.remixlive.adapters.InAppPackAdapter;
import com.evlevan.remixlive.adapters.holders.InAppHolder;
import com.evlevan.remixlive.database.ImportManager;
import com.evlevan.remixlive.image.SvgDecoder;
import com.evlevan.remixlive.image.SvgDrawableTranscoder;
import com.evlevan.remixlive.image.SvgSoftwareLayerSetter;
import com.evlevan.remixlive.loaders.InAppLoader;
import com.evlevan.remixlive.nativeInterface.RLEngine;
import com.evlevan.remixlive.objects.InAppDesc;
import com.evlevan.remixlive.vending.IabManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own loader callback, adapter interaction listener, download listener and billing
 * transaction listener, so each of those collaborators calls straight back into this activity's
 * state.
 */
public class InAppDetailsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<InAppDesc>>,
                                                                       InAppAdapter.InAppInteractionListener, ImportManager.DownloadListener, IabManager.IabTransactionListener {

    /**
     * Intent extra holding the ordinal of an InAppDesc.InAppType; absent means PACK, and a value
     * outside the enum's range makes the values() lookup in onCreate throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final String STORE_TYPE_KEY = "store_type";
    /**
     * Intent extra passed unchanged to InAppLoader; absent means 0.
     */
    public static final String CATEGORY_ID_KEY = "category_id";

    private RecyclerView recyclerView;
    private InAppAdapter adapter;
    private TextView emptyView;
    private InAppDesc.InAppType storeType;
    /**
     * Catalogue returned by the Volley request; stays null until onResponse, and onCreateLoader
     * passes whatever is here to InAppLoader, so the loader is first started only after it is set.
     */
    private JSONObject inAppJSON;
    /**
     * HTTP transport for the RequestQueue built in onCreate; the 1 MiB disk cache is supplied to
     * the queue separately.
     */
    Network network = new BasicNetwork(new HurlStack());

    /**
     * Glide pipeline that fetches a Uri as a stream, decodes it as SVG and transcodes it to a
     * PictureDrawable; only the FX and FEATURE adapters receive it.
     */
    private GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder;

    View progressContainer;

    RequestQueue mRequestQueue;

    private int categoryID = 0;

    /**
     * Set false in onStart and true in onStop; the billing rebind callback reads it so a late
     * rebind does not restart the loader on a stopped screen.
     */
    boolean isStopped = false;

    static {
        // Lets AppCompat resolve vector drawable resources such as the store headers; runs once
        // when the class loads, before any instance inflates views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        // instantiate player
        if (previewPlayer == null) {
            previewPlayer = new MediaPlayer();
        }
        RemixLiveApplication app = (RemixLiveApplication) getApplicationContext();
        app.iabManager.registerIabTransactionListener(this);

        if (storeType == InAppDesc.InAppType.PACK) {
            ImportManager.getInstance(this).setDownloadListener(this);
            // Resumes progress polling for downloads ImportManager still tracks, since onStop
            // removed the pending runnable.
            if (ImportManager.getInstance(this).getCopyPackDownloadsArray().size() > 0) {
                mainHandler.post(updateDownloadRunnable);
            }
        }
    }

    @Override
    protected void onStop() {
        //cleanup media player
        if (previewPlayer != null) {
            // Releasing frees the native player; a queued updateTimeRunnable then sees null and
            // stops rescheduling.
            previewPlayer.release();
            previewPlayer = null;
        }

        RemixLiveApplication app = (RemixLiveApplication) getApplicationContext();
        app.iabManager.unRegisterInAppBillingListener(this);

        if (storeType == InAppDesc.InAppType.PACK) {
            // Stops the 500 ms download poll while the screen is hidden; onStart posts it again if
            // downloads remain.
            mainHandler.removeCallbacks(updateDownloadRunnable);
        }

        isStopped = true;
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Only a playing preview is stopped; the player object is kept and reset to idle so the
        // next preview can call setDataSource on it.
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            previewPlayer.pause();
            previewPlayer.stop();
            previewPlayer.reset();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (storeType == InAppDesc.InAppType.PACK) {
            // Clears the download callback set in onStart so ImportManager stops calling into a
            // destroyed activity.
            ImportManager.getInstance(InAppDetailsActivity.this).setDownloadListener(null);
        }
        if (mRequestQueue != null) {
            // Cancels pending catalogue requests so their listeners do not run after destruction.
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // Example: an extra equal to FX.ordinal() selects the effects store; a missing extra falls
        // back to PACK.
        storeType = InAppDesc.InAppType.values()[intent.getIntExtra(STORE_TYPE_KEY, InAppDesc.InAppType.PACK.ordinal())];
        categoryID = intent.getIntExtra(CATEGORY_ID_KEY, 0);

        // These defaults match the PACK case, so the values are set even if the switch matches
        // nothing.
        int headerResourceID = R.drawable.vector_pack_header;
        int titleResourceID = R.string.sample_packs;
        int descriptionResourceId = R.string.pack_desc;

        switch (storeType) {
            case PACK:
                // setTheme runs before super.onCreate and setContentView so the store's theme
                // applies to every inflated view.
                setTheme(R.style.PackStore);

                headerResourceID = R.drawable.vector_pack_header;
                titleResourceID = R.string.sample_packs;
                descriptionResourceId = R.string.pack_desc;

                //just upon opening, flag the new pack as seen !
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                sharedPref.edit().putBoolean("free_packs_ad_should_show", false).apply();

                break;
            case FX:
                setTheme(R.style.FxStore);

                headerResourceID = R.drawable.vector_fx_header;
                titleResourceID = R.string.fx;
                descriptionResourceId = R.string.fx_desc;

                break;
            case FEATURE:
                setTheme(R.style.FeatureStore);

                headerResourceID = R.drawable.vector_features_header;
                titleResourceID = R.string.features;
                descriptionResourceId = R.string.features_desc;
                break;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_details);

        emptyView = ((TextView) findViewById(android.R.id.empty));
        emptyView.setVisibility(View.INVISIBLE);
        // Only the pack store overrides the layout's empty text here; the other stores keep it
        // until an error path replaces it.
        if (storeType == InAppDesc.InAppType.PACK) emptyView.setText(R.string.no_packs_found);

        requestBuilder = Glide.with(this)
                .using(Glide.buildStreamModelLoader(Uri.class, this), InputStream.class)
                .from(Uri.class)
                .as(SVG.class)
                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                .sourceEncoder(new StreamEncoder())
                .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                .decoder(new SvgDecoder())
                .animate(android.R.anim.fade_in)
                .listener(new SvgSoftwareLayerSetter<Uri>());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setTitle(titleResourceID);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(descriptionResourceId);

        // Instantiate the cache
        Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024);
        // Instantiate the RequestQueue with the cache and network.
        mRequestQueue = new RequestQueue(cache, network);
        // Start the queue
        mRequestQueue.start();

        ImageView headerImageView = (ImageView) findViewById(R.id.inapp_header);
        headerImageView.setImageResource(headerResourceID);

        // Formulate the request and handle the response.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, "https://resources.example/livepad/inapp/inapplistdef.json", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        inAppJSON = response;
                        // initLoader with id 0 creates the InAppLoader through onCreateLoader
                        // using the JSON just stored; if a loader with that id already exists, its
                        // data is delivered instead of creating a new one.
                        getSupportLoaderManager().initLoader(0, null, InAppDetailsActivity.this);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A failed fetch replaces the empty text and shows it, which also hides
                        // the progress spinner.
                        emptyView.setText(R.string.store_not_available);
                        manageEmptyView(true);
                    }
                });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        assert recyclerView != null;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        //init player
        if (previewPlayer == null) previewPlayer = new MediaPlayer();
        // STREAM_MUSIC routes previews through the media volume.
        previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // The list stays hidden behind the progress container until onLoadFinished finds the
        // billing service bound.
        recyclerView.setVisibility(View.GONE);
        progressContainer = findViewById(R.id.progress_container);
        progressContainer.setVisibility(View.VISIBLE);

        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means there is no connection at all.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (!isConnected) {
            // without a network connection the store cannot be reached
            emptyView.setText(R.string.no_internet);
            manageEmptyView(true);
        } else {
            IabManager iabManager = ((RemixLiveApplication) getApplicationContext()).iabManager;
            // The catalogue request is queued only when the billing query reports success; on
            // failure the store-unavailable text is shown and no catalogue is fetched.
            iabManager.registerOrCallFirstQueryInAppListener(new IabManager.QueryInAppBillingListener() {
                @Override
                public void onQueryDone(boolean success) {
                    if (success) {
                        mRequestQueue.add(jsObjRequest);
                    } else {
                        emptyView.setText(R.string.store_not_available);
                        manageEmptyView(true);
                    }
                }
            });
        }
    }

    @Override
    public Loader<List<InAppDesc>> onCreateLoader(int id, Bundle args) {
        // Built each time the loader is created or restarted, so restartLoader rebuilds the list
        // from the stored inAppJSON, storeType and categoryID.
        return new InAppLoader(this, inAppJSON, storeType, categoryID);
    }

    @Override
    public void onLoadFinished(final Loader<List<InAppDesc>> loader, List<InAppDesc> data) {


        // The adapter class is fixed by storeType on the first load; later loads, such as after a
        // rebind or a valid transaction, only swap the data in.
        if (adapter == null) {
            switch (storeType) {
                case PACK:
                    adapter = new InAppPackAdapter(data, this);
                    break;
                case FX:
                    adapter = new InAppFxAdapter(data, this, requestBuilder);
                    break;
                case FEATURE:
                    adapter = new InAppFeatureAdapter(data, this, requestBuilder);
                    break;
            }
        } else {
            adapter.setInApps(data);
        }

        recyclerView.setAdapter(adapter);
        // A null or empty list shows the empty view; manageEmptyView hides the progress container
        // in both cases.
        manageEmptyView(data == null || data.size() <= 0);
        IabManager iabManager = ((RemixLiveApplication) getApplicationContext()).iabManager;
        // The list is revealed only while the billing service is bound; otherwise it stays hidden
        // and the rebind triggers a fresh load, which comes back through this method.
        if (iabManager.isPlayStoreServiceBound()) {
            progressContainer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            recyclerView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            progressContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            iabManager.rebindIabToPlayStoreService(new IabManager.ServiceRebindListener() {
                @Override
                public void onServiceRebound() {
                    // The rebind can arrive after the user has left; isDestroyed and isStopped
                    // keep restartLoader from running on a dead or hidden screen.
                    if (!isDestroyed() && !isStopped) {
                        getSupportLoaderManager().restartLoader(0, null, InAppDetailsActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<List<InAppDesc>> loader) {

    }

    /**
     * Does nothing before emptyView is looked up in onCreate; once it is, the progress container
     * is hidden whatever the argument.
     */
    private void manageEmptyView(boolean isRecyclerViewEmpty) {
        if (emptyView != null) {
            emptyView.setVisibility(isRecyclerViewEmpty ? View.VISIBLE : View.GONE);
            progressContainer.setVisibility(View.GONE);
        }
    }

    private Handler mainHandler = new Handler();
    /**
     * Advances the playing row's progress bar every 200 ms and stops rescheduling itself once the
     * player is null or no longer playing.
     */
    private Runnable updateTimeRunnable = new Runnable() {
        public void run() {
            updateProgressBar();
            if (previewPlayer != null && previewPlayer.isPlaying()) {
                mainHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Polls DownloadManager every 500 ms while ImportManager still lists downloads; when the list
     * empties the chain ends, and onStart or onDownloadingInApp must post it again.
     */
    private Runnable updateDownloadRunnable = new Runnable() {
        public void run() {
            checkDownloadStatus();
            if (ImportManager.getInstance(InAppDetailsActivity.this).getCopyPackDownloadsArray().size() > 0) {
                mainHandler.postDelayed(this, 500);
            }
        }
    };

    /**
     * One player shared by all previews, so only one preview plays at a time.
     */
    private MediaPlayer previewPlayer = new MediaPlayer();
    /**
     * Adapter position of the row whose preview is playing, or NO_POSITION; used to find its
     * holder for progress updates.
     */
    private int currentAdapterPositionPlaying = RecyclerView.NO_POSITION;

    @Override
    public void onPreviewingInApp(final InAppDesc previewingInApp, boolean isPlaying, final int adapterPosition) {
        // Taps that arrive before the first load has created the adapter are ignored.
        if (adapter != null) {
            // Any current preview is stopped and reset to idle first, which setDataSource
            // requires; tapping a second row therefore cuts off the first.
            stopAndResetPreviewPlayer();
            // isPlaying true means the tapped row was already playing, so the tap only stops it
            // and clears the highlight.
            if (isPlaying) {
                adapter.setCurrentPlayingInAppSku(null);
                currentAdapterPositionPlaying = RecyclerView.NO_POSITION;
            } else {
                adapter.setCurrentPlayingInAppSku(previewingInApp.sku);
                currentAdapterPositionPlaying = adapterPosition;
                previewPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        // The row may have scrolled off screen by the time preparation ends; then
                        // no holder is found and playback continues without starting the progress
                        // polling.
                        InAppHolder inAppHolder = (InAppHolder) recyclerView.findViewHolderForAdapterPosition(currentAdapterPositionPlaying);
                        if (inAppHolder != null) {
                            // Duration and position are both in milliseconds, so the bar's range
                            // matches the values updateTimeRunnable writes.
                            inAppHolder.previewProgressBar.setMax(mp.getDuration());
                            inAppHolder.previewProgressBar.setProgress(previewPlayer.getCurrentPosition());
                            mainHandler.postDelayed(updateTimeRunnable, 200);
                        }
                    }
                });
                previewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Reset returns the player to idle for the next preview, and clearing the
                        // SKU removes the row's playing state.
                        previewPlayer.reset();
                        adapter.setCurrentPlayingInAppSku(null);
                    }
                });
                try {
                    previewPlayer.setDataSource(previewingInApp.previewURLStr);
                    // prepareAsync keeps the main thread free while the remote stream is prepared;
                    // playback starts in onPrepared.
                    previewPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A data source that cannot be set leaves no row marked as playing.
                    adapter.setCurrentPlayingInAppSku(null);
                    currentAdapterPositionPlaying = RecyclerView.NO_POSITION;
                }
            }
        }
    }

    @Override
    public void onDownloadingInApp(final InAppDesc downloadingInApp, int adapterPosition) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(downloadingInApp.downloadURLStr);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);
        request.setTitle(downloadingInApp.title);
        String importZip = RLEngine.getPrivateImportDir(this);
        // Without a private import directory the download is not enqueued and only a toast is
        // shown.
        if (TextUtils.isEmpty(importZip)) {
            Toast.makeText(this, R.string.error_download_dir, Toast.LENGTH_LONG).show();
        } else {
            // The file goes under that directory in the app's external files area, named after the
            // URL's last path segment.
            request.setDestinationInExternalFilesDir(this, importZip, downloadUri.getLastPathSegment());

            // enqueue the new Download
            long currentDownloadId = downloadManager.enqueue(request);
            // ImportManager maps the DownloadManager id to the SKU; checkDownloadStatus and
            // onCancellingDownloadInApp use that map to go from id to row and from SKU to id.
            ImportManager.getInstance(this).putNewDownload(currentDownloadId, downloadingInApp.sku);
            // Starts the progress poll, which keeps rescheduling itself while ImportManager lists
            // any download.
            mainHandler.post(updateDownloadRunnable);
        }
    }

    @Override
    public void onCancellingDownloadInApp(InAppDesc downloadingInApp) {
        LongSparseArray<String> downloads = ImportManager.getInstance(this).getCopyPackDownloadsArray();
        final int downloadsLength = downloads.size();
        // Linear search by SKU; the first match is removed from DownloadManager and the loop
        // stops, while no match does nothing.
        for (int i = 0; i < downloadsLength; i++) {
            if (TextUtils.equals(downloadingInApp.sku, downloads.valueAt(i))) {
                //then it's the right download
                long downloadID = downloads.keyAt(i);
                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                downloadManager.remove(downloadID);
                break;
            }
        }

    }

    @Override
    public void onPurchasingInApp(InAppDesc purchasingInApp) {
        RemixLiveApplication application = ((RemixLiveApplication) getApplicationContext());
        // Only the SKU and this activity are handed to the billing manager; the list is refreshed
        // later in onTransactionValid.
        application.iabManager.buyInapp(purchasingInApp.sku, this);
    }

    private void stopAndResetPreviewPlayer() {
        if (previewPlayer != null) {
            previewPlayer.pause();
            previewPlayer.stop();
            previewPlayer.reset();
        }
    }

    private void updateProgressBar() {
        // Skips the update when the list is missing, no position is set (NO_POSITION is negative)
        // or the player has been released.
        if (recyclerView != null && currentAdapterPositionPlaying >= 0 && previewPlayer != null) {
            InAppHolder inAppHolder = (InAppHolder) recyclerView.findViewHolderForAdapterPosition(currentAdapterPositionPlaying);
            if (inAppHolder != null) {
                inAppHolder.previewProgressBar.setProgress(previewPlayer.getCurrentPosition());
            }
        }
    }

    private void checkDownloadStatus() {
        // Only the pack store tracks downloads, which is also what lets the cast to
        // InAppPackAdapter below hold.
        if (storeType != InAppDesc.InAppType.PACK || adapter == null) return;

        DownloadManager.Query q = new DownloadManager.Query();

        //get downloads to query info
        LongSparseArray<String> downloads = ImportManager.getInstance(this).getCopyPackDownloadsArray();
        // Copies the tracked download ids into the array form that setFilterById takes.
        long[] ids = new long[downloads.size()];
        final int idsLength = ids.length;
        for (int i = 0; i < idsLength; i++) {
            ids[i] = downloads.keyAt(i);
        }

        // Nothing is queried when no downloads are tracked.
        if (ids.length == 0) return;

        q.setFilterById(ids);

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Cursor c = downloadManager.query(q);

        if (c != null) { //this might cause NPE upon error, hence the checking
            while (c.moveToNext()) {
                long downloadId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                int downloadedBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int totalBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                // Float division avoids integer truncation: 250000 of 1000000 bytes gives 0.25 *
                // 100 = 25 percent.
                int progress = (int) (((float) downloadedBytes / (float) totalBytes) * 100);

                final String sku = downloads.get(downloadId);

                // Maps the SKU to the adapter's stable item id so the row is found by id rather
                // than by position.
                final long inappItemId = ((InAppPackAdapter) adapter).getItemIdBySku(sku);

                // A row scrolled off screen has no holder and is skipped; a later poll updates it
                // if it comes back into view.
                InAppHolder inAppHolder = (InAppHolder) recyclerView.findViewHolderForItemId(inappItemId);
                if (inAppHolder != null) {
                    inAppHolder.downloadProgressBar.setProgress(progress);
                }
            }
            c.close();
        }
    }

    @Override
    public void onDownloadDone(long dowloadId, String sku, boolean success) {
        // Marks the pack's row finished or failed according to success, and is ignored before the
        // first load; this activity sets itself as download listener only for the pack store,
        // which is why the cast holds.
        if (adapter != null) {
            ((InAppPackAdapter) adapter).setDownloadFinished(sku, success);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        IabManager iabManager = ((RemixLiveApplication) getApplicationContext()).iabManager;
        if (iabManager != null && !iabManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTransactionValid(String sku) {
        // A completed purchase rebuilds the list from the stored catalogue so the item's new state
        // shows.
        getSupportLoaderManager().restartLoader(0, null, this);
    }
}
