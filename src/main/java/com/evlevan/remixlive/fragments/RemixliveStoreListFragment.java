/*
 * Shows a store list of in-app items of one type (sample packs, effects or features), where the
 * user can preview audio, buy items and, for packs, download them. onCreateView checks
 * connectivity and waits for the billing controller's first purchase query. Only then does it
 * fetch the store JSON through a Volley queue. The response is kept in inAppJSON and loader 0
 * turns it into InAppDesc items, which onLoadFinished hands to an adapter chosen by storeType. The
 * adapter calls back here to preview, download, cancel or purchase. One MediaPlayer and one
 * Handler are shared: the handler refreshes preview progress every 200 ms and pack download
 * progress every 500 ms, while purchase updates restart the loader.
 */
package com.evlevan.remixlive.fragments;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.evlevan.common.billing.AbstractBillingController;
import com.evlevan.common.database.ImportManager;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.adapters.InAppAdapter;
import com.evlevan.remixlive.adapters.InAppFeatureAdapter;
import com.evlevan.remixlive.adapters.InAppFxAdapter;
import com.evlevan.remixlive.adapters.InAppPackAdapter;
import com.evlevan.remixlive.adapters.holders.InAppHolder;
import com.evlevan.remixlive.billing.RemixliveBillingController;
import com.evlevan.remixlive.image.SvgSoftwareLayerSetter;
import com.evlevan.remixlive.loaders.InAppLoader;
import com.mopub.volley.Network;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.BasicNetwork;
import com.mopub.volley.toolbox.DiskBasedCache;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class RemixliveStoreListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<InAppDesc>>, InAppAdapter.InAppInteractionListener, ImportManager.DownloadListener, AbstractBillingController.BillingPurchasesListener {

    static {
        // Runs once when the class loads, before any instance inflates a layout, so AppCompat can
        // resolve vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static final String CATEGORY_ID_KEY = "category_id";
    /**
     * Argument holding an InAppType ordinal, not a name; onCreate maps it back through values().
     */
    public static final String STORE_TYPE_KEY = "store_type";
    /**
     * Transport shared by the request queue built in onCreateView; HurlStack performs requests
     * with HttpURLConnection.
     */
    Network network = new BasicNetwork(new HurlStack());
    View progressContainer;
    private InAppAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private InAppDesc.InAppType storeType;
    /**
     * 0 is used when no argument is given; the value is passed unchanged to InAppLoader.
     */
    private int categoryID = 0;
    /**
     * Must be set before the loader is created, because onCreateLoader passes it on; initLoader is
     * only called right after it is assigned.
     */
    private JSONObject inAppJSON;
    private RequestBuilder requestBuilder;
    boolean isStopped = false;
    /**
     * Bound to the Looper of the thread that constructs the fragment; both polling runnables and
     * their view updates run there.
     */
    private Handler mainHandler = new Handler();

    /**
     * Released and nulled in onStop and recreated in onStart or onCreateView, so every use checks
     * for null.
     */
    private MediaPlayer previewPlayer = new MediaPlayer();

    /**
     * Adapter position of the row whose preview is playing; -1 means none, and updateProgressBar
     * then does nothing.
     */
    private int currentAdapterPositionPlaying = -1;

    RequestQueue mRequestQueue;

    /**
     * First posted from onPrepared; it reschedules itself every 200 ms only while the player
     * exists and is playing, so a pause, completion or release ends the loop.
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
     * Reschedules itself every 500 ms as long as ImportManager still tracks at least one download,
     * and stops once the fragment is detached.
     */
    private Runnable updateDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            checkDownloadStatus();
            if (ImportManager.getInstance(getActivity()).getCopyPackDownloadsArray().size() > 0) {
                mainHandler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) {
            return;
        }
        isStopped = false;
        // onStop releases the player, so a restarted fragment needs a new instance before previews
        // work again.
        if (previewPlayer == null) {
            previewPlayer = new MediaPlayer();
        }
        // Registered here and removed in onStop, so purchase updates only reach a started
        // fragment.
        RemixliveBillingController.getInstance().addPurchaseUpdateListener(this);
        // Only pack stores watch downloads; polling resumes if downloads were still tracked while
        // the fragment was stopped.
        if (storeType == InAppDesc.InAppType.PACK) {
            ImportManager.getInstance(getContext()).registerDownloadListener(this);
            if (ImportManager.getInstance(getContext()).getCopyPackDownloadsArray().size() > 0) {
                mainHandler.post(updateDownloadRunnable);
            }
        }
    }

    @Override
    public void onStop() {
        // release frees the native player; nulling it makes the progress runnable and
        // updateProgressBar skip player work.
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
        RemixliveBillingController.getInstance().removePurchaseUpdateListener(this);
        if (storeType == InAppDesc.InAppType.PACK) {
            // Stops download polling; onStart posts it again if downloads remain.
            mainHandler.removeCallbacks(updateDownloadRunnable);
        }
        isStopped = true;
        super.onStop();
    }

    @Override
    public void onPause() {
        // Pause, stop and reset bring a playing player back to the idle state, so the next preview
        // can set a new data source.
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            previewPlayer.pause();
            previewPlayer.stop();
            previewPlayer.reset();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Counterpart of the registration in onStart; it is skipped once the activity is gone.
        if (storeType == InAppDesc.InAppType.PACK && getActivity() != null) {
            ImportManager.getInstance(getContext()).unRegisterDownloadListener(this);
        }
        // Later callbacks such as onPreviewingInApp, onDownloadDone and checkDownloadStatus return
        // early on a null adapter, and a new view gets a fresh adapter in onLoadFinished.
        adapter = null;
        if (mRequestQueue != null) {
            // Stops the Volley dispatcher threads started in onCreateView.
            mRequestQueue.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Example: a stored 0 selects the first InAppType constant; without the key, PACK's
            // own ordinal is the default.
            storeType = InAppDesc.InAppType.values()[getArguments().getInt(STORE_TYPE_KEY, InAppDesc.InAppType.PACK.ordinal())];
            categoryID = getArguments().getInt(CATEGORY_ID_KEY, 0);
        } else {
            storeType = InAppDesc.InAppType.PACK;
            categoryID = 0;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_remixlive_store_list, container, false);

        // Pack titles are the defaults; the PACK case keeps them and only writes false to the
        // free_packs_ad_should_show preference.
        int title = R.string.sample_packs;
        int description = R.string.pack_desc;
        switch (storeType) {
            case FX:
                title = R.string.fx;
                description = R.string.fx_desc;
                break;
            case FEATURE:
                title = R.string.features;
                description = R.string.features_desc;
                break;
            case PACK:
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("free_packs_ad_should_show", false).apply();
                break;
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(description);

        emptyView = (TextView) view.findViewById(android.R.id.empty);
        // Hidden until a load result or an error decides; only the pack store replaces the
        // layout's empty text here.
        emptyView.setVisibility(View.INVISIBLE);
        if (storeType == InAppDesc.InAppType.PACK) {
            emptyView.setText(R.string.no_packs_found);
        }

        // Glide builder that loads images as PictureDrawable with a cross-fade and the
        // SvgSoftwareLayerSetter listener; the FX and feature adapters receive it.
        requestBuilder = Glide.with(this).as(PictureDrawable.class)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new SvgSoftwareLayerSetter());
        // 1024 * 1024 = 1,048,576 bytes of response cache in the app's cache directory.
        int diskCacheSizeBytes = 1024 * 1024; // 1MB cache size.
        DiskBasedCache diskBasedCache = new DiskBasedCache(getContext().getCacheDir(), diskCacheSizeBytes);
        mRequestQueue = new RequestQueue(diskBasedCache, network);
        // The queue's dispatchers start now, but the request itself is only added once the billing
        // query succeeds.
        mRequestQueue.start();

        // On success it ignores a detached fragment, otherwise stores the JSON and initialises
        // loader 0. That calls onCreateLoader when no loader exists yet, or delivers the existing
        // loader's data.
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, RLUtils.URL_JSON_INAPP, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) {
                    return;
                }
                inAppJSON = response;
                getLoaderManager().initLoader(0, null, RemixliveStoreListFragment.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A network or parse failure shows store_not_available and hides the progress
                // container.
                emptyView.setText(R.string.store_not_available);
                manageEmptyView(true);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // View creation runs before onStart, so the player may still be null after an earlier
        // onStop.
        if (previewPlayer == null) {
            previewPlayer = new MediaPlayer();
        }
        previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // List hidden and spinner shown until onLoadFinished swaps them with fade animations.
        recyclerView.setVisibility(View.GONE);

        progressContainer = view.findViewById(R.id.progress_container);
        progressContainer.setVisibility(View.VISIBLE);

        // A connecting network counts as online; a missing ConnectivityManager counts as offline,
        // showing no_internet without any request.
        boolean hasNetwork = false;
        ConnectivityManager cm = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                hasNetwork = true;
            }
        }
        if (!hasNetwork) {
            emptyView.setText(R.string.no_internet);
            manageEmptyView(true);
        } else {
            // Ties the store request to billing: the JSON is fetched only after a successful
            // purchase query, and a failed query shows store_not_available without contacting the
            // store.
            RemixliveBillingController.getInstance().registerOrCallFirstQueryInAppListener(new AbstractBillingController.QueryPurchaseListener() {
                @Override
                public void onQueryPurchasesDone(boolean success) {
                    if (success) {
                        mRequestQueue.add(jsObjRequest);
                    } else {
                        emptyView.setText(R.string.store_not_available);
                        manageEmptyView(true);
                    }
                }
            });
        }

        return view;
    }

    @NonNull
    @Override
    public Loader<List<InAppDesc>> onCreateLoader(int id, Bundle args) {
        // Built from the current inAppJSON, storeType and categoryID; restartLoader in
        // onPurchasesUpdated builds a new one from the same stored JSON.
        return new InAppLoader(getContext(), inAppJSON, storeType, categoryID);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<InAppDesc>> loader, List<InAppDesc> data) {
        if (getActivity() == null) {
            return;
        }
        // The first result picks the adapter class by storeType, and only the FX and feature
        // adapters get the Glide builder; later results, such as after a purchase restart, replace
        // the data in the existing adapter.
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

        // Empty means null or zero items; manageEmptyView also hides the progress container.
        manageEmptyView(data == null || data.size() <= 0);
        progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        recyclerView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        progressContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The null guard covers calls made before onCreateView has found the empty view.
     */
    private void manageEmptyView(boolean visible) {
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<InAppDesc>> loader) {

    }

    /**
     * With clear set, the preview stops and the highlighted SKU is cleared. Otherwise the SKU and
     * row are marked, and the preview URL is prepared asynchronously; playback starts in
     * onPrepared.
     */
    @Override
    public void onPreviewingInApp(InAppDesc inAppDesc, boolean clear, int positionInAdapter) {
        if (adapter == null) {
            return;
        }
        // setDataSource only works on an idle player, so any earlier preview is stopped and reset
        // first.
        stopAndResetPreviewPlayer();
        if (clear) {
            adapter.setCurrentPlayingInAppSku(null);
            currentAdapterPositionPlaying = -1;
        } else {
            adapter.setCurrentPlayingInAppSku(inAppDesc.sku);
            currentAdapterPositionPlaying = positionInAdapter;
            previewPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    // Looks up the row by the stored position; if it is off screen, playback
                    // continues but no progress bar is set and the progress runnable is not
                    // started.
                    InAppHolder holder = (InAppHolder) recyclerView.findViewHolderForAdapterPosition(currentAdapterPositionPlaying);
                    if (holder == null) {
                        return;
                    }
                    // Max is the duration in milliseconds, so progress is also measured in
                    // milliseconds.
                    holder.previewProgressBar.setMax(mp.getDuration());
                    holder.previewProgressBar.setProgress(previewPlayer.getCurrentPosition());
                    mainHandler.postDelayed(updateTimeRunnable, 200);
                }
            });
            previewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resetting after completion returns the player to idle for the next preview
                    // and clears the row's playing state.
                    previewPlayer.reset();
                    adapter.setCurrentPlayingInAppSku(null);
                }
            });
            // setDataSource can throw IOException; then the highlight and position are cleared and
            // nothing plays.
            try {
                previewPlayer.setDataSource(inAppDesc.previewURLStr);
                previewPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                adapter.setCurrentPlayingInAppSku(null);
                currentAdapterPositionPlaying = -1;
            }
        }
    }

    @Override
    public void onDownloadingInApp(final InAppDesc inAppDesc, int positionInAdapter) {
        if (getActivity() == null) {
            return;
        }
        PackageManager pm = getActivity().getPackageManager();
        // Queries the enabled state of the system download provider; any of the three disabled
        // states shows a Snackbar offering to open its settings instead of downloading.
        int downloadManagerState = pm.getApplicationEnabledSetting("com.android.providers.downloads");
        if (downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            Snackbar.make(getView(), R.string.issue_download_service, Snackbar.LENGTH_LONG).setAction(getString(R.string.enable_it), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the provider's app details page, falling back to the general
                        // application list when no activity handles that intent.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:com.android.providers.downloads"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivity(intent);
                    }
                }
            }).show();
            return;
        }

        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(inAppDesc.downloadURLStr);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(inAppDesc.title);
        // The file is placed in this directory under the app's external files dir and named after
        // the URL's last path segment; an empty directory aborts with a toast.
        String privateImportDir = RLEngine.getPrivateImportDir(getActivity());
        if (TextUtils.isEmpty(privateImportDir)) {
            Toast.makeText(getContext(), R.string.error_download_dir, Toast.LENGTH_LONG).show();
        } else {
            request.setDestinationInExternalFilesDir(getActivity(), privateImportDir, downloadUri.getLastPathSegment());
            // enqueue returns the download ID, which ImportManager maps to the SKU so polling and
            // cancelling can find the download again.
            long downloadId = downloadManager.enqueue(request);

            ImportManager.getInstance(getContext()).putNewDownload(downloadId, inAppDesc.sku);

            mainHandler.post(updateDownloadRunnable);
        }
    }

    @Override
    public void onCancellingDownloadInApp(InAppDesc inAppDesc) {
        if (getActivity() == null) {
            return;
        }
        // Linear search for the first tracked download with a matching SKU; DownloadManager.remove
        // cancels it and deletes any partial file.
        LongSparseArray<String> copyPackDownloads = ImportManager.getInstance(getContext()).getCopyPackDownloadsArray();
        for (int i = 0, size = copyPackDownloads.size(); i < size; i++) {
            if (TextUtils.equals(inAppDesc.sku, copyPackDownloads.valueAt(i))) {
                long downloadId = copyPackDownloads.keyAt(i);
                DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.remove(downloadId);
                break;
            }
        }
    }

    @Override
    public void onPurchasingInApp(InAppDesc inAppDesc) {
        if (getActivity() == null) {
            return;
        }
        // The "inapp" argument is passed on to the billing controller's buySkuItem.
        RemixliveBillingController.getInstance().buySkuItem(inAppDesc.sku, getActivity(), "inapp");
    }

    /**
     * Pause, stop and reset run whether or not the player is playing, leaving it idle.
     */
    private void stopAndResetPreviewPlayer() {
        if (previewPlayer != null) {
            previewPlayer.pause();
            previewPlayer.stop();
            previewPlayer.reset();
        }
    }

    private void updateProgressBar() {
        // Skips work when there is no list, no preview position or no player.
        if (recyclerView != null && currentAdapterPositionPlaying >= 0 && previewPlayer != null) {
            InAppHolder holder = (InAppHolder) recyclerView.findViewHolderForAdapterPosition(currentAdapterPositionPlaying);
            if (holder == null) {
                return;
            }
            holder.previewProgressBar.setProgress(previewPlayer.getCurrentPosition());
        }
    }

    /**
     * Updates the download bars of visible pack rows. It copies the tracked download IDs, queries
     * DownloadManager for them, and for each row returned turns bytes into a percentage. The
     * tracked SKU then leads through the pack adapter to a stable item ID and its holder; rows not
     * on screen are skipped.
     */
    private void checkDownloadStatus() {
        if (getActivity() == null) {
            return;
        }
        if (storeType != InAppDesc.InAppType.PACK) {
            return;
        }

        if (adapter == null) {
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query();

        LongSparseArray<String> copyPackDownloads = ImportManager.getInstance(getContext()).getCopyPackDownloadsArray();
        // setFilterById takes an array of IDs, so the map's keys are copied; an empty map returns
        // before querying.
        long[] ids = new long[copyPackDownloads.size()];
        for (int index = 0; index < ids.length; index++) {
            ids[index] = copyPackDownloads.keyAt(index);
        }
        if (ids.length == 0) {
            return;
        }
        query.setFilterById(ids);
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }
        Cursor c = downloadManager.query(query);
        if (c != null) {
            while (c.moveToNext()) {
                long enqueueId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                int totalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int currentSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Example: 512 of 2048 bytes gives 0.25 * 100 = 25.0, which the int cast below
                // turns into 25.
                float progressSize = ((float) currentSize / (float) totalSize) * 100;

                String se = copyPackDownloads.get(enqueueId);
                // The cast relies on the PACK check above, which means the adapter was built as an
                // InAppPackAdapter.
                long itemId = ((InAppPackAdapter) adapter).getItemIdBySku(se);
                InAppHolder holder = (InAppHolder) recyclerView.findViewHolderForItemId(itemId);
                if (holder != null) {
                    holder.downloadProgressBar.setProgress((int) progressSize);
                }
            }

            // The cursor is closed after all rows are read.
            c.close();
        }
    }

    @Override
    public void onDownloadDone(long downloadId, String sku, boolean success) {
        // The adapter is null after the view is destroyed; the cast relies on this listener being
        // registered only for pack stores.
        if (adapter == null) {
            return;
        }
        ((InAppPackAdapter) adapter).setDownloadFinished(sku, success);
    }

    @Override
    public void onPurchasesUpdated() {
        // Restarting rebuilds the list from the stored JSON, so onLoadFinished passes refreshed
        // data to setInApps.
        if (getActivity() == null) {
            return;
        }
        getLoaderManager().restartLoader(0, null, RemixliveStoreListFragment.this);
    }
}
