/*
 * Follows files fetched by the system DownloadManager, keyed by download id in a map that is
 * guarded by its own lock. Adding the first download registers a completion receiver and starts a
 * main-thread loop that polls each followed download and reports its progress. A completion
 * broadcast or an explicit removal takes the download out of the map. When the map empties, the
 * poll loop stops and the receiver is unregistered, so putNewDownload must be called after each
 * enqueue for these events to be delivered.
 */
package com.evlevan.common.controllers;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;

import com.evlevan.common.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashSet;
import java.util.Set;

/**
 * Follows resources fetched with the system DownloadManager. Subclasses enqueue a request made by
 * {@link #prepareRequest(View, String)} and hand its id to
 * {@link #putNewDownload(long, String, String, int)}. While downloads are followed, listeners get
 * their progress every half second; when the system reports one as complete, the subclass gets
 * {@link #onDownloadComplete(DownloadWrapper, String)} or {@link #onDownloadFailed(int, String)}
 * and listeners get onDownloadDone.
 */
public abstract class AbstractResourcesDownloadManager {

    public interface DownloadListener {
        /**
         * @param resourceIdentifier the sku of the download
         * @param progressPercent    0 to 100
         */
        void onDownloadUpdate(long downloadId, String resourceIdentifier, int progressPercent, int currentMB, int totalMB);

        void onDownloadDone(long downloadId, String resourceIdentifier, boolean success);
    }

    private static final long PROGRESS_INTERVAL_MS = 500;
    /**
     * Package of the system downloads provider. Its enabled state is checked before building a
     * request, and its app details page is opened when it is disabled.
     */
    private static final String DOWNLOADS_PROVIDER_PACKAGE = "com.android.providers.downloads";

    protected final Context applicationContext;

    /**
     * Downloads being followed, by DownloadManager id.
     */
    private final LongSparseArray<DownloadWrapper> currentDownloads = new LongSparseArray<>();
    /**
     * A plain set that is only iterated through copies, so a listener may unregister itself from
     * inside a callback.
     */
    private final Set<DownloadListener> listeners = new HashSet<>();
    /**
     * Bound to the main looper, so the progress loop and its listener calls run on the main
     * thread.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps registration to once per run of downloads. It also makes sure unregisterReceiver is
     * only called on a registered receiver, since that call throws otherwise.
     */
    private boolean receiverRegistered = false;

    public AbstractResourcesDownloadManager(Context applicationContext) {
        // Only the application context is kept, so the receiver and the system services outlive
        // any activity that started a download.
        this.applicationContext = applicationContext.getApplicationContext();
    }

    /**
     * Called on the main thread once the download is stored on the device.
     *
     * @param uri the local uri of the downloaded file
     */
    protected abstract void onDownloadComplete(DownloadWrapper downloadWrapper, String uri);

    /**
     * Called on the main thread when the download did not succeed.
     *
     * @param reason one of the DownloadManager ERROR_ values, or 0 when unknown
     */
    protected abstract void onDownloadFailed(int reason, String downloadName);

    public void registerDownloadListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void unRegisterDownloadListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Builds a request for url. Returns null, and tells the user through a snackbar on view, when
     * the system download service is disabled.
     */
    protected DownloadManager.Request prepareRequest(View view, String url) {
        int downloadManagerState;
        try {
            // getApplicationEnabledSetting throws IllegalArgumentException when the package is not
            // installed.
            downloadManagerState = applicationContext.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PROVIDER_PACKAGE);
        } catch (IllegalArgumentException e) {
            // package unknown to the package manager: let DownloadManager decide
            downloadManagerState = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        }
        // Only the three disabled states stop the request. Enabled and default fall through to
        // building it.
        switch (downloadManagerState) {
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                if (view != null) {
                    Snackbar.make(view, R.string.issue_download_service, Snackbar.LENGTH_LONG)
                            .setAction(R.string.enable_it, v -> {
                                Context context = v.getContext();
                                try {
                                    // Opens the downloads provider's own settings page so the user
                                    // can enable it. The catch falls back to the full list of
                                    // applications.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + DOWNLOADS_PROVIDER_PACKAGE));
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                                }
                            })
                            .show();
                }
                // Null tells the caller not to enqueue anything.
                return null;
        }

        DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (IllegalArgumentException e) {
            // only http and https urls can be downloaded
            return null;
        }
        // The system notification is shown while downloading and stays after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        return request;
    }

    /**
     * Starts following the download enqueued with downloadId.
     */
    protected void putNewDownload(long downloadId, String downloadName, String sku, int genreId) {
        synchronized (currentDownloads) {
            // Re-adding an id that is already followed replaces its wrapper.
            currentDownloads.put(downloadId, new DownloadWrapper(sku, downloadName, genreId));
        }
        if (!receiverRegistered) {
            // The completion broadcast is sent by the system download service from outside the
            // app, so the receiver is registered as exported.
            ContextCompat.registerReceiver(applicationContext, downloadCompleteReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
            receiverRegistered = true;
        }
        // Removing before posting keeps a single poll loop running. It also makes the new
        // download's progress be reported at once rather than on the old loop's next tick.
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
    }

    /**
     * Stops following the download. A download that has not completed yet is also cancelled in the
     * DownloadManager.
     */
    public void removeDownload(long downloadId, String sku) {
        // An id that is not followed is left alone, so it is never cancelled here.
        if (!stopFollowing(downloadId)) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) return;
        // Stays -1 when the row is gone. That is not STATUS_SUCCESSFUL, so remove is still called.
        int status = -1;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
            cursor.close();
        }
        // A completed download keeps its file. For any other status, remove cancels the download
        // and deletes its partial file.
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            downloadManager.remove(downloadId);
        }
    }

    /**
     * @return the id of the download followed for sku, or -1 when there is none
     */
    public long getDownloadIDFromSku(String sku) {
        synchronized (currentDownloads) {
            // LongSparseArray iterates in ascending id order. If two downloads share a sku, the
            // one with the lower id is returned.
            for (int i = 0; i < currentDownloads.size(); i++) {
                if (TextUtils.equals(sku, currentDownloads.valueAt(i).getProductId())) {
                    return currentDownloads.keyAt(i);
                }
            }
        }
        return -1;
    }

    /**
     * @return the sku of a followed download, or null
     */
    public String getSkuFromDownloadId(long downloadId) {
        synchronized (currentDownloads) {
            DownloadWrapper downloadWrapper = currentDownloads.get(downloadId);
            return downloadWrapper != null ? downloadWrapper.getProductId() : null;
        }
    }

    /**
     * Reports whether the id was followed. The handler and receiver work runs outside the lock,
     * only when the last download has gone.
     */
    private boolean stopFollowing(long downloadId) {
        boolean wasFollowed;
        boolean noneLeft;
        synchronized (currentDownloads) {
            wasFollowed = currentDownloads.containsKey(downloadId);
            currentDownloads.remove(downloadId);
            noneLeft = currentDownloads.isEmpty();
        }
        if (noneLeft) {
            progressHandler.removeCallbacks(progressRunnable);
            if (receiverRegistered) {
                applicationContext.unregisterReceiver(downloadCompleteReceiver);
                receiverRegistered = false;
            }
        }
        return wasFollowed;
    }

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            LongSparseArray<DownloadWrapper> downloads;
            synchronized (currentDownloads) {
                // A snapshot is taken so that the DownloadManager queries run without holding the
                // lock.
                downloads = currentDownloads.clone();
            }
            // An empty snapshot ends the loop without reposting.
            if (downloads.isEmpty()) return;

            DownloadManager downloadManager = (DownloadManager) applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                for (int i = 0; i < downloads.size(); i++) {
                    long downloadId = downloads.keyAt(i);
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                    if (cursor == null) continue;
                    if (cursor.moveToFirst()) {
                        long soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // The total size is -1 until the server reports it, and no update is sent
                        // until then. For example, 5,242,880 of 20,971,520 bytes gives 25 percent,
                        // 5 MB of 20 MB. Multiplying in long keeps soFar * 100 from overflowing,
                        // and the MB values are truncated.
                        if (total > 0) {
                            int percent = (int) (soFar * 100 / total);
                            int currentMB = (int) (soFar / (1024 * 1024));
                            int totalMB = (int) (total / (1024 * 1024));
                            String sku = downloads.valueAt(i).getProductId();
                            for (DownloadListener listener : new HashSet<>(listeners)) {
                                listener.onDownloadUpdate(downloadId, sku, percent, currentMB, totalMB);
                            }
                        }
                    }
                    cursor.close();
                }
            }
            // The loop reposts itself. It stops only through removeCallbacks in stopFollowing or
            // through the empty check above.
            progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields -1, which is looked up like any other id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadWrapper downloadWrapper;
            synchronized (currentDownloads) {
                downloadWrapper = currentDownloads.get(downloadId);
            }
            // not one of ours
            if (downloadWrapper == null) return;

            // Stopping first means the last completion also ends polling and unregisters this
            // receiver.
            stopFollowing(downloadId);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // These defaults report a failure with reason 0 when the service is missing or the row
            // no longer exists, for example after a cancellation.
            int status = DownloadManager.STATUS_FAILED;
            int reason = 0;
            String localUri = null;
            Cursor cursor = downloadManager != null ? downloadManager.query(new DownloadManager.Query().setFilterById(downloadId)) : null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
                    localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                }
                cursor.close();
            }

            String sku = downloadWrapper.getProductId();
            // A successful status without a local uri still counts as a failure.
            boolean success = status == DownloadManager.STATUS_SUCCESSFUL && localUri != null;
            if (success) {
                onDownloadComplete(downloadWrapper, localUri);
            } else {
                // COLUMN_REASON holds an error code only for STATUS_FAILED, so any other status
                // passes 0.
                onDownloadFailed(status == DownloadManager.STATUS_FAILED ? reason : 0, downloadWrapper.getDownloadName());
            }
            // Listeners are told only after the subclass has handled the result.
            for (DownloadListener listener : new HashSet<>(listeners)) {
                listener.onDownloadDone(downloadId, sku, success);
            }
        }
    };
}
