/*
 * Runs pack and sample import, export and library edits on one background HandlerThread, and
 * tracks pack downloads handed to the system DownloadManager. Each public launch method wraps its
 * work in a Runnable posted to the worker handler. That work calls the Packs content provider
 * through call() or queries, and reports back through ImportListener callbacks that are mostly
 * posted to the main looper. Zip packs are unzipped into the packs directory after every entry
 * path has been checked, then registered through "import_zip"; export turns pack, session, track,
 * grid, pad and sample rows into JSON files and sample copies, then zips them as an .rmxl file. A
 * download map guarded by the instance lock decides when a completion receiver is registered, and
 * that receiver hands finished files to the zip import.
 */
package com.evlevan.common.database;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.objects.ImportMediaDesc;
import com.evlevan.common.objects.PackWrapperInfo;
import com.evlevan.common.utils.FXUtils;
import com.evlevan.common.utils.FileUtils;
import com.evlevan.common.utils.KeyUtils;
import com.evlevan.common.utils.ParamConverterUtils;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.common.vending.expansion.zipfile.APKExpansionSupport;
import com.evlevan.common.vending.expansion.zipfile.ZipResourceFile;
import com.evlevan.common.vending.licensing.util.Base64;
import com.evlevan.remixlive.R;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager that asynchronously import database PACK content
 */
public final class ImportManager {
    /**
     * Preference key names exposed for other code; nothing in this class reads or writes them.
     */
    public static final String MAIN_PACKS_IMPORTED_KEY = "free_packs_version";
    public static final String EXPANSION_PACKS_IMPORTED_KEY = "expansion_packs_version";

    /**
     * Created lazily by getInstance with no lock, so the first caller's context, reduced to the
     * application context, is the one kept for the life of the process.
     */
    private static ImportManager instance = null;

    /**
     * Callback for the launch methods. Methods that go through postTaskFinishedOnMainThread
     * deliver onTaskFinished on the main thread. What onTaskProgressInfo receives depends on the
     * method: an Integer count, a Boolean, a file name String or a Bundle.
     */
    public interface ImportListener {
        void onTaskFinished(boolean success);

        //can sent whatever info the listener wants
        void onTaskProgressInfo(Object info);
    }

    /**
     * Called by the download receiver for each completed download it tracks. sku is whatever the
     * map held for the id, or null if the id was not tracked; isSuccess is true once the file has
     * been handed to the import.
     */
    public interface DownloadListener {
        void onDownloadDone(long downloadId, String sku, boolean isSuccess);
    }

    /**
     * The thread is started before the handler is built because getLooper waits for the thread's
     * looper to exist. retrieveDownloadsIfAny runs last because its response posts to
     * asyncWorkerHandler, which must already be set.
     */
    private ImportManager(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();

        asyncImportThread = new HandlerThread("ImportThread");
        asyncImportThread.start();
        asyncWorkerHandler = new WorkerHandler(asyncImportThread.getLooper());

        retrieveDownloadsIfAny();
    }

    public static ImportManager getInstance(final Context context) {
        if (instance == null)
            instance = new ImportManager(context);
        return instance;
    }

    private Context context;

    private HandlerThread asyncImportThread;
    private WorkerHandler asyncWorkerHandler = null;

    /**
     * Handler bound to the import thread's looper. handleMessage adds nothing to the default, so
     * it only runs posted Runnables, one after another. Imports, exports and pack edits queued
     * here therefore never overlap each other.
     */
    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Launch import of sample specified in the ArrayList
     *
     * @param filesToImport The array of PACK samples to import
     * @param listener      the listener that will get notified when the import task has finished
     */
    public void launchImportSample(final ArrayList<ImportMediaDesc> filesToImport, final int userBPM, final ImportListener listener) {
        // Analyses each file with the native engine and inserts a user sample row when analysis
        // succeeds. Every file, whether it passes or fails, moves the progress count on by one.
        Runnable importMediaRunnable = new Runnable() {
            @Override
            public void run() {
                boolean hasSucceeded = true;
                boolean is32Beats = false;
                int progress = 0;
                // analyseSample fills this array. Index 0 is stored as bpm, index 1 as
                // beats_float, and index 2 is multiplied by 1000 before being stored as duration;
                // index 3 is not read here. The same array is reused for every file.
                float[] outParams = new float[4];
                for (final ImportMediaDesc samplePath : filesToImport) {
                    boolean analysisResult = RLEngine.instance.players.analyseSample(samplePath.filePath, userBPM, outParams);
                    if (analysisResult) {
                        ContentValues values = new ContentValues();
                        // Every imported file gets the fixed typeId 0, isUser 1 and the Audio
                        // media type ordinal, next to its path and display name.
                        values.put("typeId", 0);
                        values.put("isUser", 1);
                        values.put("filePath", samplePath.filePath);
                        values.put("name", samplePath.displayName);
                        values.put("bpm", outParams[0]);
                        values.put("beats_float", outParams[1]);
                        values.put("duration", outParams[2] * 1000);
                        values.put("mediaTypeId", RemixLiveDatabaseHelper.Samples.MediaType.Audio.ordinal());
                        // Overwritten on each successful file, so the value reported after the
                        // loop describes only the last sample that passed. For example, files of
                        // 32 and then 16 beats end with false.
                        is32Beats = outParams[1] == 32;

                        Uri newUri = context.getContentResolver().insert(RemixLiveDatabaseHelper.Samples.CONTENT_URI, values);
                        // The inserted row's URI must end in a numeric id. A null URI or a
                        // non-numeric last segment counts as a failed insert: a toast naming the
                        // sample is posted and the whole task is marked failed, but the loop
                        // carries on with the next file.
                        if (newUri == null || !TextUtils.isDigitsOnly(newUri.getLastPathSegment())) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Toasts are shown through the main looper because this
                                    // Runnable runs on the import thread.
                                    Toast.makeText(context, context.getResources().getString(R.string.error_import_sample, samplePath.displayName), Toast.LENGTH_SHORT).show();
                                }
                            });
                            hasSucceeded = false;
                        }
                    } else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getString(R.string.error_import_sample, samplePath.displayName), Toast.LENGTH_SHORT).show();
                            }
                        });
                        hasSucceeded = false;
                    }

                    // Counts files processed, not files imported. Three files with one failure
                    // still post 1, 2 and 3.
                    progress++;
                    if (listener != null) {
                        // Copied into a final local so each posted Runnable carries its own count
                        // instead of reading the changing loop variable.
                        final int finalProgress = progress;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTaskProgressInfo(finalProgress);
                            }
                        });

                    }
                }
                // After the loop, the listener first gets whether the last successful sample has
                // 32 beats, then the overall result. hasSucceeded is false if any file failed
                // analysis or insert. These two calls run on the import thread, not through the
                // main looper.
                if (listener != null) {
                    listener.onTaskProgressInfo(is32Beats);
                    listener.onTaskFinished(hasSucceeded);
                }
            }
        };

        asyncWorkerHandler.post(importMediaRunnable);
    }

    /**
     * Will try to import all the PACK contained in the packs directory asynchronously
     * Will call a callback on the listener when the task is done
     *
     * @param importListener the listener taking care of the callback
     */
    public void launchImportFromZipDir(final ImportListener importListener) {
        // Unzips each .zip or .rmxl file in the private import directory into the packs directory
        // and registers it through the provider's "import_zip" method. The source file is deleted
        // only after the provider call returns.
        Runnable importAllPacksRunnable = new Runnable() {
            @Override
            public void run() {
                // An empty import directory path, a null listing from listFiles or a missing packs
                // directory each end the task with failure before any file is touched.
                String importDirectoryPath = RLEngine.getPrivateImportDir(context);
                if (TextUtils.isEmpty(importDirectoryPath)) {
                    postTaskFinishedOnMainThread(importListener, false);
                    return;
                }
                File importDir = new File(importDirectoryPath);

                final File[] zipFiles = importDir.listFiles(new ZipFileFilter());
                if (zipFiles == null) {
                    postTaskFinishedOnMainThread(importListener, false);
                    return;
                }
                File packsDirFile = RLEngine.getPacksDirFile(context);
                if (packsDirFile == null) {
                    postTaskFinishedOnMainThread(importListener, false);
                    return;
                }

                int totalZipImportFile = zipFiles.length;

                Resources resources = context.getResources();
                int numCols = resources.getInteger(R.integer.numCols);
                int numRows = resources.getInteger(R.integer.numRows);

                // startTime is taken once before the loop, so each logged time is cumulative since
                // the first file. Files taking 2 s and then 3 s log about 2000 and then 5000 ms.
                long startTime = SystemClock.elapsedRealtime();
                for (final File file : zipFiles) {
                    try {
                        // A null folder name makes unzip use the file name without its extension,
                        // so "drums.rmxl" is extracted into packsDir/drums.
                        File unzipFile = unzip(packsDirFile, file, null);

                        Bundle bundleToSend = new Bundle();
                        bundleToSend.putString("unzipFile", unzipFile.getPath());
                        // The provider's result bundle is not inspected, so the task reports
                        // success once the loop ends. A ZipException or IOException skips that
                        // file's provider call and deletion and moves on to the next file.
                        context.getContentResolver().call(RemixLiveDatabaseHelper.Packs.CONTENT_URI, "import_zip", null, bundleToSend);
                        file.delete();
                    } catch (ZipException |
                            IOException e) {
                        e.printStackTrace();
                    }
                    long endTime = SystemClock.elapsedRealtime() - startTime;
                    Log.w("Import", "Time passed importing " + (file.getName()) + " : " + endTime);
                }

                postTaskFinishedOnMainThread(importListener, true);
            }
        };

        asyncWorkerHandler.post(importAllPacksRunnable);
    }

    /**
     * Rejects directories first, then accepts paths ending in ".zip" or ".rmxl". The check is
     * case-sensitive, so "PACK.ZIP" is skipped.
     */
    private static class ZipFileFilter implements java.io.FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory())
                return false;
            return pathname.getPath().endsWith(".zip") || pathname.getPath().endsWith(".rmxl") ? true : false;
        }
    }

    /**
     * Call the database to Remove the PACK from the library
     *
     * @param packId            the ID of the pack to remove
     * @param shouldDeleteFiles if true the samples of the pack are deleted too
     */
    public void launchRemovePack(final long packId, final boolean shouldDeleteFiles) {
        // Sends the pack id and the delete_samples flag to the provider's "delete_pack" method. A
        // null result or a missing "success" key counts as failure, and either outcome is shown as
        // a long toast.
        Runnable removePackRunnable = new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("delete_samples", shouldDeleteFiles);
                bundle.putLong("pack_id", packId);
                Bundle bundleFeedback = context.getContentResolver().call(RemixLiveDatabaseHelper.Packs.CONTENT_URI, "delete_pack", null, bundle);

                if (bundleFeedback != null && bundleFeedback.getBoolean("success", false))
                    sendToastMessage(R.string.success_delete_pack);
                else
                    sendToastMessage(R.string.issue_delete_pack);

            }
        };

        asyncWorkerHandler.post(removePackRunnable);
    }

    /**
     * Call the database to create a new blank PACK
     */
    public void launchAddNewPack() {
        Runnable addNewPackRunnable = new Runnable() {
            @Override
            public void run() {
                // Created on the import thread but bound to the main looper, so the toasts posted
                // below run on the UI thread.
                final Handler toastHandler = new Handler(Looper.getMainLooper());
                Resources resources = context.getResources();
                // The grid size comes from integer resources and is sent to "add_new_pack". The
                // provider replies with success and the pack name that fills the success toast.
                final int numRows = resources.getInteger(R.integer.numRows);
                final int numCols = resources.getInteger(R.integer.numCols);

                Bundle bundle = new Bundle();
                bundle.putInt("numRows", numRows);
                bundle.putInt("numCols", numCols);
                Bundle bundleResult = context.getContentResolver().call(
                        RemixLiveDatabaseHelper.Packs.CONTENT_URI, "add_new_pack", null, bundle);

                // A null result or a false "success" shows the error toast, and no listener is
                // involved.
                if (bundleResult != null &&
                        bundleResult.getBoolean("success")) {
                    final String packName = bundleResult.getString("packName");
                    //if all went good show a toast to tell to user everything is good
                    toastHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.success_create_pack, packName), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    //if something wrong, issues throw toast!

                    toastHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.error_create_new_pack), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };
        asyncWorkerHandler.post(addNewPackRunnable);
    }

    /**
     * Calls the database to duplicate the PACK passed in parameter
     * If everything is ok, a toast will show up saying it is duplicated, else a toast saying something has failed
     *
     * @param packToDuplicateId the pack to duplicate's ID
     * @param duplicateName     The name of the duplicated pack
     */
    public void launchDuplicatePack(final long packToDuplicateId, final String duplicateName) {
        // Only the source pack id is sent to "duplicate_pack". duplicateName is used just to fill
        // the success toast text and is never passed to the provider.
        Runnable duplicatePackRunnable = new Runnable() {

            @Override
            public void run() {

                Bundle bundle = new Bundle();
                bundle.putLong("pack_id", packToDuplicateId);
                Bundle bundleFeedback = context.getContentResolver().call(RemixLiveDatabaseHelper.Packs.CONTENT_URI, "duplicate_pack", null, bundle);
                if (bundleFeedback != null && bundleFeedback.getBoolean("success")) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.success_duplicate, duplicateName), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    sendToastMessage(R.string.issue_duplicate);

                }
            }
        };
        asyncWorkerHandler.post(duplicatePackRunnable);
    }

    /**
     * Posts a long toast of a string resource to the main looper, so it can be called from the
     * import thread.
     */
    private void sendToastMessage(final int stringResId) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, stringResId, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * @param packToResetId the pack that should be reset
     * @param absolutePath  the pack reset file absolute local path to extract
     */
    public void launchResetPack(final long packToResetId, final String absolutePath) {
        // The provider's "reset_pack" method is only called when the path is non-empty and the
        // file exists. Otherwise the task goes straight to the failure toast.
        Runnable resetPackRunnable = new Runnable() {
            @Override
            public void run() {

                // A one-element array lets the main-thread Runnable below read the result, because
                // an anonymous class can only capture effectively final locals.
                final boolean[] hasSucceded = new boolean[1];
                if (!TextUtils.isEmpty(absolutePath) && new File(absolutePath).exists()) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("pack_id", packToResetId);
                    bundle.putString("reset_file", absolutePath);

                    Bundle bundleResultReset = context.getContentResolver().call(RemixLiveDatabaseHelper.Packs.CONTENT_URI, "reset_pack", null, bundle);

                    if (bundleResultReset != null && bundleResultReset.getBoolean("success", false)) {
                        hasSucceded[0] = true;
                    }

                }
                final Handler stopDisableViewsHandler = new Handler(Looper.getMainLooper());
                final long packIdFinal = packToResetId;
                stopDisableViewsHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the main thread after the provider call has finished. If
                        // PackController has the reset pack loaded, that pack is loaded again so
                        // it shows the reset contents.
                        if (hasSucceded[0]) {
                            Toast.makeText(context, R.string.success_reset, Toast.LENGTH_LONG).show();

                            //look if the current loaded pack is the one reset
                            if (PackController.instance.packInfo != null && PackController.instance.packInfo.packId == packIdFinal) {
                                PackController.instance.loadPack(packIdFinal, true, null);
                            }
                        } else
                            Toast.makeText(context, context.getString(R.string.issue_reset_pack), Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        asyncWorkerHandler.post(resetPackRunnable);
    }

    /**
     * Unzip the given pack file into the packs directory and import it in the database.
     * Runs directly when called from the import thread, otherwise it is posted to it.
     *
     * @param zipFile        the pack file to import
     * @param importListener the listener notified when the import has finished
     * @param productId      the product id of the pack, may be null
     * @param folderName     the destination folder name, the zip file name is used if empty
     */
    public void launchImportZipFile(final File zipFile, final ImportListener importListener, final String productId, final String folderName) {
        // hasSucceeded becomes true only when the provider returns "success" true. The zip file is
        // deleted after the provider call whatever its result, but not when unzip throws, because
        // the exception skips straight to the catch.
        Runnable importZipRunnable = new Runnable() {
            @Override
            public void run() {
                File packsDirFile = RLEngine.getPacksDirFile(context);
                boolean hasSucceeded = false;
                if (packsDirFile == null) {
                    postTaskFinishedOnMainThread(importListener, false);
                    return;
                }
                try {
                    // A non-empty folderName becomes the destination directory; the download
                    // receiver passes the download title here.
                    File unzipFile = unzip(packsDirFile, zipFile, folderName);

                    Bundle bundleToSend = new Bundle();
                    bundleToSend.putString("unzipFile", unzipFile.getPath());
                    // productId may be null; the provider receives it together with the path of
                    // the unzipped directory.
                    bundleToSend.putString("productId", productId);
                    Bundle resultBundle = context.getContentResolver().call(RemixLiveDatabaseHelper.Packs.CONTENT_URI, "import_zip", null, bundleToSend);
                    zipFile.delete();
                    if (resultBundle != null && resultBundle.getBoolean("success"))
                        hasSucceeded = true;
                    if (hasSucceeded)
                        Log.i("Import", "Zip file : " + zipFile.getName() + " imported and deleted");
                } catch (ZipException |
                        IOException e) {
                    e.printStackTrace();
                }
                // The listener is always notified through the main looper, even when this Runnable
                // ran inline on the import thread.
                postTaskFinishedOnMainThread(importListener, hasSucceeded);
            }
        };

        //already on the import thread: run it synchronously
        if (Looper.myLooper() == asyncWorkerHandler.getLooper())
            importZipRunnable.run();
        else
            asyncWorkerHandler.post(importZipRunnable);
    }

    /**
     * Imports all the .rmxl pack files found in the public import directory.
     * The listener receives each file name, then a bundle holding the number of pack files and imported packs.
     *
     * @param importListener the listener taking care of the callbacks
     */
    public void launchImportManualPacks(final ImportListener importListener) {
        // Imports every .rmxl file in the public import directory, one at a time, on the import
        // thread. It reports each file name, then a summary bundle, then success.
        Runnable importManualPacksRunnable = new Runnable() {
            @Override
            public void run() {
                // A missing path, a missing directory or a null listing each end the task with
                // failure.
                String publicImportDir = RLEngine.getPublicImportDir(context);
                if (publicImportDir == null) {
                    postTaskFinishedOnMainThread(importListener, false);
                    return;
                }
                File importDir = new File(publicImportDir);
                if (!importDir.exists()) {
                    postTaskFinishedOnMainThread(importListener, false);
                    return;
                }

                File[] packFiles = importDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !pathname.isDirectory() && pathname.getPath().endsWith(".rmxl");
                    }
                });
                if (packFiles == null) {
                    postTaskFinishedOnMainThread(importListener, false);
                    return;
                }
                // An empty directory is not an error: the listener gets progress 0, then success.
                if (packFiles.length == 0) {
                    postTaskProgressOnMainThread(importListener, 0);
                    postTaskFinishedOnMainThread(importListener, true);
                    return;
                }

                // numPackFiles is fixed at the listing size, and numPacksImported is kept up to
                // date by countingListener.
                final Bundle resultBundle = new Bundle();
                resultBundle.putInt("numPacksImported", 0);
                resultBundle.putInt("numPackFiles", packFiles.length);
                // launchImportZipFile posts this listener's onTaskFinished to the main looper. All
                // those posts are queued before the summary post at the end of the loop, so the
                // bundle holds every count by the time the listener reads it. For example, 3 files
                // with 2 successes deliver numPackFiles 3 and numPacksImported 2.
                ImportListener countingListener = new ImportListener() {
                    int numPacksImported = 0;

                    @Override
                    public void onTaskFinished(boolean success) {
                        if (success)
                            numPacksImported++;
                        resultBundle.putInt("numPacksImported", numPacksImported);
                    }

                    @Override
                    public void onTaskProgressInfo(Object info) {

                    }
                };

                // The file name is posted first. launchImportZipFile then runs inline because this
                // Runnable is already on the import thread's looper, so each pack is unzipped and
                // registered before the next one starts.
                for (File packFile : packFiles) {
                    postTaskProgressOnMainThread(importListener, packFile.getName());
                    //runs synchronously since we are on the import thread
                    launchImportZipFile(packFile, countingListener, null, null);
                }

                postTaskProgressOnMainThread(importListener, resultBundle);
                postTaskFinishedOnMainThread(importListener, true);
            }
        };

        asyncWorkerHandler.post(importManualPacksRunnable);
    }

    /**
     * Without packName, the folder name is the text before the last dot. A name with no dot, or
     * only a leading dot (idx 0, as in ".rmxl"), is used whole. The directory is created if
     * missing, and FileNotFoundException is thrown if mkdirs fails. Files are extracted into an
     * existing directory without clearing it first.
     */
    private File unzip(File packsDirFile, File zipFile, String packName) throws IOException, ZipException {
        int idx = zipFile.getName().lastIndexOf('.');
        if (TextUtils.isEmpty(packName)) {
            if (idx > 0)
                packName = zipFile.getName().substring(0, idx);
            else
                packName = zipFile.getName();
        }

        File destPackDir = new File(packsDirFile, packName);

        if (!destPackDir.exists()) {
            boolean success = destPackDir.mkdirs();
            if (!success) throw new FileNotFoundException("Failed to ensure directory: " + destPackDir.getAbsolutePath());
        }

        // Opens the archive with a fixed password and UTF-8 entry names. Every entry path is
        // checked before anything is extracted, so a rejected entry stops extraction with nothing
        // written from this archive, though the directory may already exist.
        ZipFile zip = new ZipFile(zipFile);
        zip.setPassword("1HnFpLpMIX");
        zip.setFileNameCharset("UTF-8");//Potential conflict if not set
        ensureEntriesInsideDir(zip, destPackDir);
        zip.extractAll(destPackDir.getPath());
        return destPackDir;
    }

    /**
     * Resolves each entry against destDir with getCanonicalPath, which collapses ".." and follows
     * symlinks. It throws ZipException unless the result is destDir itself or lies under it. The
     * trailing separator blocks sibling matches: with dest /p/drums, the entry "../drums2/x"
     * resolves to /p/drums2/x, which starts with "/p/drums" but not with "/p/drums/", so it is
     * rejected.
     */
    private void ensureEntriesInsideDir(ZipFile zip, File destDir) throws IOException, ZipException {
        String destCanonicalPath = destDir.getCanonicalPath();
        String destPrefix = destCanonicalPath.endsWith(File.separator) ? destCanonicalPath : destCanonicalPath + File.separator;
        List fileHeaders = zip.getFileHeaders();
        // A null header list is treated as nothing to check.
        if (fileHeaders == null)
            return;
        for (Object header : fileHeaders) {
            String entryName = ((FileHeader) header).getFileName();
            String entryPath = new File(destDir, entryName).getCanonicalPath();
            if (!entryPath.equals(destCanonicalPath) && !entryPath.startsWith(destPrefix))
                throw new ZipException("Zip entry outside of the destination directory: " + entryName);
        }
    }

    public void launchExportPack(final ImportListener importListener, final PackWrapperInfo packToExport) {
        // Builds a temporary folder of JSON and sample files for the pack, zips it into
        // "<name>.rmxl" in the public export directory, then deletes the folder.
        Runnable exportPackRunnables = new Runnable() {
            @Override
            public void run() {
                // Maps sample id to exported file name. The map is shared by every pack exported
                // in this run, so a sample used by several pads or packs is copied only once.
                LongSparseArray<String> allSampleNameMapped = new LongSparseArray<>();//contains samples ids / samples name

                try {

                    String exportDirStr = RLEngine.getPublicExportDir(context);
                    // The temporary folder is named after the pack and rebuilt from scratch on
                    // every export; a failed mkdirs ends the task with failure.
                    File exportDirFile = new File(exportDirStr, packToExport.name);
                    if (exportDirFile.exists()) {
                        FileUtils.deleteDir(exportDirFile);
                    }
                    boolean dirCreated = exportDirFile.mkdirs();
                    if (!dirCreated) {
                        postTaskFinishedOnMainThread(importListener, false);
                        return;
                    }

                    String productId;
                    Cursor packCursor;
                    // Without a productId, the single pack is looked up by id and a product id is
                    // generated from its "name" column. With a productId, every pack row that
                    // shares it is exported into the same folder, each writing its own pack JSON.
                    if (TextUtils.isEmpty(packToExport.productId)) {
                        packCursor = context.getContentResolver().query(ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, packToExport.packId), null, null, null, null);
                        if (packCursor == null) {
                            postTaskFinishedOnMainThread(importListener, false);
                            return;
                        }

                        if (!packCursor.moveToFirst()) {
                            packCursor.close();
                            postTaskFinishedOnMainThread(importListener, false);
                            return;
                        }
                        String packName = packCursor.getString(packCursor.getColumnIndex("name"));
                        productId = RLUtils.generateProductID(packName);
                        try {
                            exportPackToJSON(packCursor, productId, allSampleNameMapped, exportDirFile);
                        } finally {
                            packCursor.close();
                        }
                    } else {
                        packCursor = context.getContentResolver().query(RemixLiveDatabaseHelper.Packs.CONTENT_URI, null, "productId =?",
                                new String[]{packToExport.productId}, null);
                        if (packCursor == null) {
                            postTaskFinishedOnMainThread(importListener, false);
                            return;
                        }

                        // No pack rows for the productId counts as failure; the cursor is closed
                        // first.
                        if (packCursor.getCount() <= 0) {
                            packCursor.close();
                            postTaskFinishedOnMainThread(importListener, false);
                            return;
                        }
                        //will export multiple pack if product id refer to many packs
                        try {
                            while (packCursor.moveToNext()) {
                                exportPackToJSON(packCursor, packToExport.productId, allSampleNameMapped, exportDirFile);
                            }
                        } finally {
                            packCursor.close();
                        }
                    }

                    //then export in rmxl format
                    File exportPackRmxl = new File(exportDirStr, packToExport.name + ".rmxl");
                    // An existing .rmxl with the same name is removed first. The whole folder is
                    // then zipped with default parameters and without splitting, and the folder is
                    // deleted.
                    if (exportPackRmxl.exists())
                        exportPackRmxl.delete();
                    ZipFile zip = new ZipFile(exportPackRmxl);
                    zip.createZipFileFromFolder(exportDirFile, new ZipParameters(), false, 0);

                    //delete the temporary export directory
                    FileUtils.deleteDir(exportDirFile);

                    //send result
                    postTaskFinishedOnMainThread(importListener, true);

                } catch (JSONException jsonExc) {
                    // Any JSON, IO or zip exception reports failure. The temporary export folder
                    // is left in place in that case.
                    jsonExc.printStackTrace();
                    postTaskFinishedOnMainThread(importListener, false);
                } catch (IOException ioExc) {
                    ioExc.printStackTrace();
                    postTaskFinishedOnMainThread(importListener, false);
                } catch (ZipException zipExc) {
                    zipExc.printStackTrace();
                    postTaskFinishedOnMainThread(importListener, false);
                }
            }
        };

        asyncWorkerHandler.post(exportPackRunnables);
    }

    /**
     * Writes a JSON file per session and a pack JSON named after displayName, and copies the
     * referenced samples with their own JSON under "samples". It returns without writing the pack
     * JSON if the samples directory cannot be created or the session query returns null.
     */
    private void exportPackToJSON(Cursor packCursor, String productId, LongSparseArray<String> allSampleNameMapped, File directory) throws JSONException, IOException {
        //get pack info
        File samplesDirectory = new File(directory, "samples");
        if (!samplesDirectory.exists() && !samplesDirectory.mkdirs()) {
            Log.w("Export", "Samples directory not created");
            return;
        }


        JSONObject packJsonObject = new JSONObject();
        // displayName is both the JSON "name" and the pack JSON file name, so two packs with the
        // same displayName under one productId write to the same file.
        String packName = packCursor.getString(packCursor.getColumnIndex("displayName"));
        packJsonObject.put("name", packName);
        packJsonObject.put("short_description", packCursor.getString(packCursor.getColumnIndex("shortDescription")));
        packJsonObject.put("long_description", packCursor.getString(packCursor.getColumnIndex("longDescription")));

        String authorName = "";
        String authorWebSiteUrl = "";
        // The author is looked up by id in Authors. A missing id or row leaves both author fields
        // as empty strings.
        String authorId = packCursor.getString(packCursor.getColumnIndex("authorId"));

        if (!TextUtils.isEmpty(authorId)) {
            Cursor authorCursor = context.getContentResolver().query(RemixLiveDatabaseHelper.Authors.CONTENT_URI,
                    new String[]{"name", "url"}, "_id =? ", new String[]{authorId}, null);
            if (authorCursor != null) {
                if (authorCursor.moveToFirst()) {
                    authorName = authorCursor.getString(0);
                    authorWebSiteUrl = authorCursor.getString(1);
                }
                authorCursor.close();
            }
        }
        packJsonObject.put("author", authorName);

        packJsonObject.put("copyright", packCursor.getString(packCursor.getColumnIndex("copyright")));
        packJsonObject.put("about_this_bank_url", packCursor.getString(packCursor.getColumnIndex("aboutUrl")));
        packJsonObject.put("author_url", authorWebSiteUrl);
        packJsonObject.put("video_preview_url", packCursor.getString(packCursor.getColumnIndex("videoPreviewUrl")));
        packJsonObject.put("audio_preview_url", packCursor.getString(packCursor.getColumnIndex("audioPreviewUrl")));
        packJsonObject.put("version", packCursor.getFloat(packCursor.getColumnIndex("version")));

        // keyId is an index into StandardKeys. Negative or out-of-range values export an empty
        // key, and exportSample applies the same rule.
        int keyId = packCursor.getInt(packCursor.getColumnIndex("keyId"));
        if (keyId >= 0 && keyId < KeyUtils.StandardKeys.size())
            packJsonObject.put("key", KeyUtils.StandardKeys.get(keyId));
        else
            packJsonObject.put("key", "");

        packJsonObject.put("bpm", packCursor.getFloat(packCursor.getColumnIndex("bpm")));
        packJsonObject.put("quantize", packCursor.getFloat(packCursor.getColumnIndex("quantize")));
        packJsonObject.put("user", packCursor.getInt(packCursor.getColumnIndex("isUser")));
        packJsonObject.put("productId", productId);
        // artworkId holds a file path or a URI string. An existing local file is read directly;
        // otherwise a string that passes URLUtil.isValidUrl is opened through the content
        // resolver. The bytes are Base64 encoded into "image", and anything missing or unreadable
        // leaves "".
        String artWorkUrl = packCursor.getString(packCursor.getColumnIndex("artworkId"));
        String encodedImage = "";
        if (!TextUtils.isEmpty(artWorkUrl)) {
            ByteArrayOutputStream baos;
            File artWorkFile;
            InputStream inputStream = null;
            try {
                baos = new ByteArrayOutputStream();
                artWorkFile = new File(artWorkUrl);
                byte[] buffer = new byte[1024 * 8];
                if (!artWorkFile.exists()) {
                    if (URLUtil.isValidUrl(artWorkUrl))
                        try {
                            inputStream = context.getContentResolver().openInputStream(Uri.parse(artWorkUrl));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                } else {
                    inputStream = new FileInputStream(artWorkFile);
                }

                if (inputStream != null) {
                    int read;
                    // All bytes read so far are encoded again after each 8 KB chunk, so after the
                    // last read encodedImage covers the whole file.
                    while ((read = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, read);
                        byte[] imageAsByte = baos.toByteArray();
                        encodedImage = Base64.encode(imageAsByte);
                    }
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        packJsonObject.put("image", encodedImage);

        //get Session
        JSONArray sessionJsonArray = new JSONArray();

        // Sessions are fetched by the pack's own _id, even when the pack was found by productId.
        long packId = packCursor.getLong(packCursor.getColumnIndex("_id"));
        Cursor sessionCursor = context.getContentResolver().query(RemixLiveDatabaseHelper.Sessions.sessionsByPack(packId), null, null, null, null);
        if (sessionCursor == null) {
            Toast.makeText(context, context.getString(R.string.issue_export_pack), Toast.LENGTH_LONG).show();
            return;
        }

        while (sessionCursor.moveToNext()) {

            JSONObject sessionJSON = new JSONObject();
            // The column and row counts are exported as-is and also name the session file written
            // below.
            int columnCount = sessionCursor.getInt(sessionCursor.getColumnIndex("columnCount"));
            int rowCount = sessionCursor.getInt(sessionCursor.getColumnIndex("rowCount"));

            int effectId = sessionCursor.getInt(sessionCursor.getColumnIndex("effectId"));
            // effectId is an index into Fx_Type.values(); an index at or past the enum's length
            // exports an empty effect name. Tracks use the same rule.
            if (effectId < RLEngine.Fx_Type.values().length)
                sessionJSON.put("effect_name", FXUtils.getStringNameFromFxType(RLEngine.Fx_Type.values()[effectId]));
            else
                sessionJSON.put("effect_name", "");
            sessionJSON.put("effect_x", sessionCursor.getFloat(sessionCursor.getColumnIndex("effectXParam")));
            sessionJSON.put("effect_y", sessionCursor.getFloat(sessionCursor.getColumnIndex("effectYParam")));

            // Stored as an int and exported as a boolean: any value above 0 becomes true.
            sessionJSON.put("effect_lock", sessionCursor.getInt(sessionCursor.getColumnIndex("effectLockParam")) > 0);
            sessionJSON.put("column_number", columnCount);
            sessionJSON.put("row_number", rowCount);

            //get tracks
            long sessionId = sessionCursor.getLong(sessionCursor.getColumnIndex("_id"));
            JSONArray trackJsonArray = new JSONArray();
            // Tracks are ordered by columnNo, and the projection order sets the indices read
            // below, from 0 for columnNo to 9 for eqTreb.
            Cursor tracksCursor = context.getContentResolver().query(RemixLiveDatabaseHelper.Tracks.tracksFromSessionUri(sessionId), new String[]{
                    "columnNo", "level", "effectXParam", "effectYParam", "effectId", "effectLockParam", "filter", "eqBass", "eqMid", "eqTreb"
            }, null, null, "columnNo");
            if (tracksCursor != null) {
                while (tracksCursor.moveToNext()) {
                    //create the json track
                    JSONObject trackJSON = new JSONObject();
                    trackJSON.put("col", tracksCursor.getInt(0));
                    trackJSON.put("level", tracksCursor.getFloat(1));
                    trackJSON.put("effect_x", tracksCursor.getFloat(2));
                    trackJSON.put("effect_y", tracksCursor.getFloat(3));
                    //index of the fx type
                    int effectTypeId = tracksCursor.getInt(4);
                    if (effectTypeId < RLEngine.Fx_Type.values().length)
                        trackJSON.put("effect_name", FXUtils.getStringNameFromFxType(RLEngine.Fx_Type.values()[effectTypeId]));
                    else
                        trackJSON.put("effect_name", "");
                    trackJSON.put("effect_lock", tracksCursor.getInt(5) > 0);
                    trackJSON.put("filter", tracksCursor.getFloat(6));
                    trackJSON.put("eq_bass", tracksCursor.getFloat(7));
                    trackJSON.put("eq_mid", tracksCursor.getFloat(8));
                    trackJSON.put("eq_treb", tracksCursor.getFloat(9));

                    trackJsonArray.put(trackJSON);
                }

                tracksCursor.close();
            }

            sessionJSON.put("tracks", trackJsonArray);

            //get grid
            JSONArray gridJsonArray = new JSONArray();

            // Each grid becomes one JSON object holding its type and its pads, with pads ordered
            // by row and then by column.
            Cursor gridCursor = context.getContentResolver().query(RemixLiveDatabaseHelper.Grids.gridsFromSessionUri(sessionId), new String[]{
                    "_id", "gridType"
            }, null, null, null);

            if (gridCursor != null) {
                while (gridCursor.moveToNext()) {
                    JSONObject gridJSON = new JSONObject();

                    long gridId = gridCursor.getLong(0);

                    //put the grid type
                    gridJSON.put("grid_type", gridCursor.getInt(1));

                    //get pads
                    JSONArray padsJsonArray = new JSONArray();

                    // The projection order sets the indices read below, from 0 for columnNo to 10
                    // for sampleTrackId.
                    Cursor padCursor = context.getContentResolver().query(RemixLiveDatabaseHelper.Pads.padsFromGridUri(gridId), new String[]{
                            "columnNo", "rowNo", "gain", "playModeId", "quantize", "repeat", "reverse", "pan", "pitch", "mixerChannel", "sampleTrackId"}, null, null,
                            "rowNo, columnNo");
                    if (padCursor != null) {
                        while (padCursor.moveToNext()) {
                            JSONObject padJSON = new JSONObject();

                            padJSON.put("col", padCursor.getInt(0));
                            padJSON.put("line", padCursor.getInt(1));
                            padJSON.put("gain", padCursor.getFloat(2));
                            padJSON.put("playMode", padCursor.getInt(3));
                            padJSON.put("quantize", padCursor.getFloat(4));
                            padJSON.put("repeat", padCursor.getFloat(5));
                            padJSON.put("reverse", padCursor.getInt(6));
                            padJSON.put("pan", padCursor.getFloat(7));
                            padJSON.put("pitch", padCursor.getInt(8));
                            padJSON.put("mixerChannel", padCursor.getInt(9));

                            // Links the pad to a Samples row. The map is checked first. If the
                            // sample is not exported yet and the id is non-negative, exportSample
                            // copies it and records it, so later pads reuse the name. A missing
                            // row or a skipped export leaves the pad with "".
                            long sampleTrackId = padCursor.getLong(10);

                            // LongSparseArray.get with a default returns "" for absent keys, and
                            // the empty check below relies on that.
                            String sampleName = allSampleNameMapped.get(sampleTrackId, "");//return default value is there's no entry
                            if (TextUtils.isEmpty(sampleName) && sampleTrackId >= 0) {
                                Cursor sampleCursor = context.getContentResolver().query(ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, sampleTrackId),
                                        new String[]{"name", "duration", "bpm", "typeId",
                                                "beats_float", "instrumentId", "keyId", "start", "end",
                                                "attack", "decay", "sustain", "release", "filePath", "_id"}, null, null, null);
                                if (sampleCursor != null) {
                                    if (sampleCursor.moveToFirst()) {
                                        sampleName = exportSample(allSampleNameMapped, sampleCursor, samplesDirectory);
                                    }
                                    sampleCursor.close();
                                }
                            }
                            padJSON.put("sampleName", sampleName);

                            padsJsonArray.put(padJSON);
                        }
                        padCursor.close();
                    }

                    gridJSON.put("pads", padsJsonArray);
                    gridJsonArray.put(gridJSON);
                }
                gridCursor.close();
            }

            sessionJSON.put("grids", gridJsonArray);
            // The file is named from the grid size, so 4 columns and 6 rows give
            // "Session4x6.json". The pack JSON lists these file names, not the session objects.
            String backSessionFile = "Session" + columnCount + "x" + rowCount + ".json";
            writeJsonFile(directory, backSessionFile, sessionJSON);

            //then add value to sessionJsonArray
            sessionJsonArray.put(backSessionFile);

        }
        sessionCursor.close();
        //and extract samples names
        JSONArray sampleJsonArray = new JSONArray();
        // The sample list starts from everything in the shared map, which can already hold samples
        // exported for earlier packs in the same run.
        int size = allSampleNameMapped.size();

        for (int i = 0; i < size; i++) {
            sampleJsonArray.put(allSampleNameMapped.valueAt(i));
        }
        //export the remaining samples found next to the reset file
        String resetFilePath = packCursor.getString(packCursor.getColumnIndex("resetFile"));


        // The samples folder sits next to the reset file: "/data/packs/drums/drums.json" gives
        // "/data/packs/drums/samples". Paths starting with "OBB:" are passed on even though no
        // such file exists, because they point into the expansion zip.
        if (!TextUtils.isEmpty(resetFilePath)) {
            int lastIndexOfSlash = resetFilePath.lastIndexOf("/");
            String relativeResNoslash = resetFilePath.substring(0, lastIndexOfSlash);
            File dirPacks = new File(relativeResNoslash, "samples");
            if (dirPacks.exists() || relativeResNoslash.startsWith("OBB:")) {
                exportRemainingSamplesFromPackFolder(dirPacks.getPath(), allSampleNameMapped, sampleJsonArray, samplesDirectory);
            }
        }

        //finish the pack object
        packJsonObject.put("samples", sampleJsonArray);
        packJsonObject.put("sessions", sessionJsonArray);

        // The pack JSON is written last, once the sample and session lists are complete.
        writeJsonFile(directory, packName + ".json", packJsonObject);


    }

    //contains the sample json array for the pack and must have for each pad the sample name exported

    @NonNull
    private String exportSample(LongSparseArray<String> allSampleNameMapped, Cursor sampleCursor, File samplesDirectory) throws JSONException, IOException {
        // Column indices follow the projection every caller uses, from 0 for name to 13 for
        // filePath and 14 for _id. Only a file that exists, or a path starting with "OBB:", is
        // exported; otherwise it returns "" and leaves the map unchanged.
        JSONObject sampleJSON = new JSONObject();

        String filePath = sampleCursor.getString(13);

        if (!TextUtils.isEmpty(filePath)) {
            File wavFile = new File(filePath);
            if (wavFile.exists() || filePath.startsWith("OBB:")) {
                //store the sample name with the associated sample id
                //then copy the sample store in database into the pack folder
                //then create a json with same name with .wav suffixed replace with .json


                String sampleFileName = wavFile.getName();
                // The name is recorded before the copy, so pads reference it even when the copy
                // below is skipped.
                allSampleNameMapped.put(sampleCursor.getLong(14), sampleFileName);
                sampleJSON.put("displayName", sampleCursor.getString(0));
                sampleJSON.put("name", sampleFileName);
                sampleJSON.put("duration", sampleCursor.getFloat(1));
                sampleJSON.put("bpm", sampleCursor.getFloat(2));
                sampleJSON.put("type", ParamConverterUtils.getTypeStrFromId(sampleCursor.getInt(3)));

                sampleJSON.put("beats", sampleCursor.getFloat(4));
                sampleJSON.put("style", "");//not supported for now
                sampleJSON.put("instrumentId", sampleCursor.getInt(5));

                int keyId = sampleCursor.getInt(6);
                if (keyId >= 0 && keyId < KeyUtils.StandardKeys.size())
                    sampleJSON.put("key", KeyUtils.StandardKeys.get(keyId));
                else
                    sampleJSON.put("key", "");

                sampleJSON.put("start", sampleCursor.getFloat(7));
                sampleJSON.put("end", sampleCursor.getFloat(8));

                sampleJSON.put("attack", sampleCursor.getFloat(9));
                sampleJSON.put("decay", sampleCursor.getFloat(10));
                sampleJSON.put("sustain", sampleCursor.getFloat(11));
                sampleJSON.put("releas", sampleCursor.getFloat(12));

                // The JSON name replaces everything after the last dot, so "kick.wav" gives
                // "kick.json".
                String sampleJsonFileName = sampleFileName.substring(0, sampleFileName.lastIndexOf(".")) + ".json";
                //copy the sample file


                InputStream input = null;
                FileOutputStream copyOutStream = null;
                try {
                    File newFile = new File(samplesDirectory, sampleFileName);
                    // createNewFile returns false when a file of that name is already in the
                    // samples folder. Two different samples with the same file name therefore
                    // share the first copy, and the second one gets no JSON of its own.
                    if (!newFile.createNewFile())
                        return sampleFileName;//return the computed name anyway since JSONObject creation can't fail

                    // After the four-character "OBB:" prefix, the rest is an entry path inside the
                    // APK expansion zip: "OBB:packs/a/kick.wav" reads "packs/a/kick.wav". If the
                    // expansion file is unavailable, the empty file created above stays and the
                    // name is returned without a sample JSON.
                    if (filePath.startsWith("OBB:")) {
                        String zipPath = filePath.substring(4, filePath.length());

                        ZipResourceFile apkExpansionZipFile = APKExpansionSupport.getAPKExpansionZipFile(context.getApplicationContext(), APKExpansionSupport.MAIN_VERSION_EXTENSION, APKExpansionSupport.PATCH_VERSION_EXTENSION);
                        if (apkExpansionZipFile == null)
                            return sampleFileName;

                        input = apkExpansionZipFile.getInputStream(zipPath);
                    } else {
                        input = new FileInputStream(wavFile);
                    }

                    copyOutStream = new FileOutputStream(newFile);
                    byte[] buffer = new byte[4096];
                    int count;
                    // Copies in 4 KB chunks until read returns 0 or -1.
                    while ((count = input.read(buffer)) > 0) {
                        copyOutStream.write(buffer, 0, count);
                    }

                } finally {
                    if (copyOutStream != null) {
                        try {
                            copyOutStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //create the json file
                writeJsonFile(samplesDirectory, sampleJsonFileName, sampleJSON);
                // The file name returned here is what pads and the pack's sample list refer to.
                return sampleFileName;
            }
        }
        return "";
    }

    /**
     * Adds samples from the pack's samples folder that no pad referenced. For an "OBB:" path it
     * scans expansion zip entries under that folder; otherwise it lists disk files that have a
     * sibling .json.
     */
    private void exportRemainingSamplesFromPackFolder(@NonNull String resetPackPath, final LongSparseArray<String> allSampleNameMapped, JSONArray sampleJSONArray, File samplesDirectory) throws IOException, JSONException {
        if (resetPackPath.startsWith("OBB:")) {
            String zipPath = resetPackPath.substring(4, resetPackPath.length());

            ZipResourceFile apkExpansionZipFile = APKExpansionSupport.getAPKExpansionZipFile(context.getApplicationContext(), APKExpansionSupport.MAIN_VERSION_EXTENSION, APKExpansionSupport.PATCH_VERSION_EXTENSION);
            if (apkExpansionZipFile == null) return;

            // Only entries under the folder path followed by "/" are listed, and .json entries are
            // skipped.
            ZipResourceFile.ZipEntryRO[] allZipEntry = apkExpansionZipFile.getEntriesAt(zipPath + "/");
            // The size is read once, so each entry is compared only against names that were
            // exported before this scan began.
            int sizeAllSampleNameMapped = allSampleNameMapped.size();

            for (ZipResourceFile.ZipEntryRO zipEntry : allZipEntry) {
                if (zipEntry.mFileName.endsWith(".json"))//not exporting the pack sessions
                    continue;
                //check if the file doesn't exists in the allSampleNameMapped
                String sampleName = zipEntry.mFileName.replace(zipPath + "/", "");
                boolean isIn = false;
                for (int i = 0; i < sizeAllSampleNameMapped; i++) {
                    if (TextUtils.equals(allSampleNameMapped.valueAt(i), sampleName)) {
                        isIn = true;
                        break;
                    }
                }
                if (isIn)
                    continue;

                //try to get the sample alone in the database, if it exists, so it may not have been in the session file
                Cursor sampleByPath = context.getContentResolver().query(RemixLiveDatabaseHelper.Samples.CONTENT_URI, new String[]{
                        "name", "duration", "bpm",
                        "typeId", "beats_float", "instrumentId", "keyId",
                        "start", "end", "attack", "decay", "sustain", "release",
                        "filePath", "_id"}, "filePath = ?", new String[]{"OBB:" + zipEntry.mFileName}, null);

                // The sample is first looked up by its "OBB:" path. If no row is found, it is
                // looked up again by the same relative path under the packs directory on disk,
                // where the sample may have been extracted.
                if (sampleByPath != null) {
                    boolean sampleFound = false;
                    if (sampleByPath.moveToFirst()) {
                        String exportedSampleName = exportSample(allSampleNameMapped, sampleByPath, samplesDirectory);
                        sampleJSONArray.put(exportedSampleName);
                        sampleFound = true;
                    }
                    sampleByPath.close();

                    if (!sampleFound) {
                        File packsDirectory = RLEngine.getPacksDirFile(context.getApplicationContext());

                        //we don't know the pack name it could be from any pack or it is a user sample
                        File packWavFile = new File(packsDirectory, zipEntry.mFileName);
                        if (packWavFile.exists()) {
                            sampleByPath = context.getContentResolver().query(RemixLiveDatabaseHelper.Samples.CONTENT_URI, new String[]{
                                            "name", "duration", "bpm",
                                            "typeId", "beats_float", "instrumentId", "keyId",
                                            "start", "end", "attack", "decay", "sustain", "release",
                                            "filePath", "_id"}, "filePath = ?",
                                    new String[]{packWavFile.getPath()}, null);

                            if (sampleByPath != null) {
                                if (sampleByPath.moveToFirst()) {
                                    String exportedSampleName = exportSample(allSampleNameMapped, sampleByPath, samplesDirectory);
                                    sampleJSONArray.put(exportedSampleName);
                                }
                                sampleByPath.close();
                            }
                        }

                    }
                }
            }

        } else {

            // A file qualifies only if it is not a directory, not a .json, not already exported
            // under the same name, and has a same-named .json beside it, as kick.wav does with
            // kick.json.
            File[] remainingSamples = new File(resetPackPath).listFiles(new java.io.FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname == null || pathname.isDirectory())
                        return false;

                    //exclude json since we don't want it to be searched in the database
                    if (pathname.getPath().endsWith(".json")) {
                        return false;
                    }

                    //exclude exported samples
                    String fullPath = pathname.getPath();
                    String fileName = pathname.getName();
                    int sizeAllSampleNameMapped = allSampleNameMapped.size();
                    for (int i = 0; i < sizeAllSampleNameMapped; i++) {
                        if (TextUtils.equals(allSampleNameMapped.valueAt(i), fileName)) {
                            return false;
                        }
                    }

                    String jsonSample = fullPath.substring(0, fullPath.lastIndexOf(".")) + ".json";
                    File fileJson = new File(jsonSample);
                    if (fileJson.exists())
                        return true;//trying to find a json sample when all round is not a good practice
                    //but needed to avoid some directory being detected as sample
                    return false;
                }
            });


            // Each candidate is matched to a Samples row by its full path; files with no row are
            // skipped.
            for (File file : remainingSamples) {
                Cursor allSamples = context.getContentResolver().query(RemixLiveDatabaseHelper.Samples.CONTENT_URI, new String[]{
                        "name", "duration", "bpm",
                        "typeId", "beats_float", "instrumentId", "keyId",
                        "start", "end", "attack", "decay", "sustain", "release",
                        "filePath", "_id"}, "filePath = ?", new String[]{file.getPath()}, null);

                if (allSamples != null) {
                    if (allSamples.moveToFirst()) {
                        String exportedSampleName = exportSample(allSampleNameMapped, allSamples, samplesDirectory);
                        sampleJSONArray.put(exportedSampleName);
                    }
                    allSamples.close();
                }
            }

        }
    }

    /**
     * Creates the file if needed, or overwrites it, with toString(4) indentation in the platform
     * default charset. If the file neither exists nor can be created, nothing is written and no
     * exception is thrown.
     */
    private void writeJsonFile(File directory, String fileName, JSONObject jsonObject) throws IOException, JSONException {
        File jsonFile = new File(directory, fileName);
        FileOutputStream outPutStream = null;
        try {
            if (jsonFile.exists() || jsonFile.createNewFile()) {
                outPutStream = new FileOutputStream(jsonFile);
                outPutStream.write(jsonObject.toString(4).getBytes());
            }
        } finally {
            if (outPutStream != null) {
                try {
                    outPutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the names to "import_free_packs". On success with a positive packToLoad, the id is
     * stored under "pack_id_key" in the default shared preferences with a synchronous commit
     * before success is reported.
     */
    public void importFreePacks(final ImportListener importListener, final String[] packFileNames) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Bundle bundleToSend = new Bundle();
                bundleToSend.putStringArray("pack_names", packFileNames);
                Bundle bundleResult = context.getContentResolver().call(RemixLiveDatabaseHelper.Packs.CONTENT_URI, "import_free_packs", null, bundleToSend);
                if (bundleResult != null && bundleResult.getBoolean("success", false)) {
                    //try loading the first inserted pack; important for the free main pack
                    //to be imported

                    long toLoad = bundleResult.getLong("packToLoad", -1);
                    if (toLoad > 0) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        prefs.getLong("pack_id_key", -1L);
                        prefs.edit().putLong("pack_id_key", toLoad).commit();
                    }
                    postTaskFinishedOnMainThread(importListener, true);
                } else {
                    postTaskFinishedOnMainThread(importListener, false);
                }
            }
        };

        asyncWorkerHandler.post(runnable);
    }


    /**
     * A null listener is ignored. Posting to the main looper makes callbacks run on the UI thread
     * in the order they were posted.
     */
    private void postTaskFinishedOnMainThread(final ImportListener importListener, final boolean hasSucceded) {
        if (importListener == null)
            return;
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                importListener.onTaskFinished(hasSucceded);
            }
        });
    }

    /**
     * Same as postTaskFinishedOnMainThread, but for progress info.
     */
    private void postTaskProgressOnMainThread(final ImportListener importListener, final Object progressInfo) {
        if (importListener == null)
            return;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                importListener.onTaskProgressInfo(progressInfo);
            }
        });
    }


    /**
     * Contains the currently downloading pack lists.
     * It is updated when a new PACK is downloading and a pack left downloads;
     * Maps the download IDs to the product SKUs.
     */
    private LongSparseArray<String> packDownloadArray = new LongSparseArray<>();

    /**
     * Returns a clone made under the lock, so callers can iterate without holding the lock while
     * the receiver changes the map.
     */
    public synchronized LongSparseArray<String> getCopyPackDownloadsArray() {
        return packDownloadArray.clone();
    }

    /**
     * Method to call when a new download is being performed
     *
     * @param downloadId the download ID returned by the DownloadManager
     * @param sku        the product SKU involved in the download; will be mapped with the downloadID.
     */
    public synchronized void putNewDownload(long downloadId, String sku) {
        // The receiver is registered when the map goes from empty to non-empty and unregistered
        // when removeDownload empties it. Adding another id while the map is non-empty does not
        // register again.
        if (packDownloadArray.size() == 0)
            context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        packDownloadArray.put(downloadId, sku);

    }

    /**
     * Will remove the download if the key corresponds to downloadId has been found
     *
     * @param downloadId the download identifier
     */
    public synchronized void removeDownload(long downloadId) {
        // Removing the last tracked id unregisters the receiver; it is registered again by the
        // next putNewDownload.
        packDownloadArray.remove(downloadId);
        if (packDownloadArray.size() == 0)
            context.unregisterReceiver(downloadReceiver);
    }

    public synchronized String getSkuFromDownloadId(long downloadId) {
        return packDownloadArray.get(downloadId);
    }

    /**
     * Scans a copy for the first matching sku and returns -1 when none matches. LongSparseArray
     * keeps keys in ascending order, so if one sku maps to ids 5 and 9, id 5 is returned.
     */
    public long getDownloadIDFromSku(String sku) {
        LongSparseArray<String> copyArray = getCopyPackDownloadsArray();
        int packDownloadSize = copyArray.size();
        for (int i = 0; i < packDownloadSize; i++) {
            if (TextUtils.equals(sku, copyArray.valueAt(i)))
                return copyArray.keyAt(i);
        }

        return -1;
    }


    /**
     * On each completion broadcast it looks up the sku, stops tracking the id (which may
     * unregister this receiver), then asks DownloadManager for the title, local URI and status.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is used when the broadcast carries no id; such an id maps to no sku.
            final long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            final String sku = getSkuFromDownloadId(downloadID);
            removeDownload(downloadID);
            DownloadManager.Query downQuery = new DownloadManager.Query();
            downQuery.setFilterById(downloadID);

            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor downCursor = manager.query(downQuery);
            String _dName = null;
            String localUri = null;
            boolean isZipIncrementStatusOk = true;
            if (downCursor != null) {

                if (downCursor.moveToFirst()) {
                    _dName = downCursor.getString(downCursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    localUri = downCursor.getString(downCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    //check if the download have true status
                    int downloadStatus = downCursor.getInt(downCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // A failed status shows a toast for the listed reasons (other reasons show
                    // none) and notifies every listener with false. The status is only checked
                    // when the query returned a cursor.
                    if (downloadStatus == DownloadManager.STATUS_FAILED) {
                        isZipIncrementStatusOk = false;
                        int errorCode = downCursor.getInt(downCursor.getColumnIndex(DownloadManager.COLUMN_REASON));

                        switch (errorCode) {
                            case DownloadManager.ERROR_CANNOT_RESUME:
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            case DownloadManager.ERROR_FILE_ERROR:
                            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            case DownloadManager.ERROR_UNKNOWN:
                                Toast.makeText(context, context.getString(R.string.error_download_try_again, _dName), Toast.LENGTH_LONG).show();
                                break;
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                Toast.makeText(context, context.getString(R.string.error_download_space), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                }
                downCursor.close();

                if (!isZipIncrementStatusOk) {
                    for (DownloadListener downloadListener : downloadListeners)
                        downloadListener.onDownloadDone(downloadID, sku, false);
                    return;
                }
            }

            // A download with no URI for a downloaded file is reported to the listeners as failed.
            Uri fileUri = manager.getUriForDownloadedFile(downloadID);
            if (fileUri == null) {
                for (DownloadListener downloadListener : downloadListeners)
                    downloadListener.onDownloadDone(downloadID, sku, false);
                return;
            }

            final String dName = _dName;
            // With no local URI, only an error toast is shown, and the download listeners are not
            // notified.
            if (localUri == null) {
                Toast.makeText(context, context.getString(R.string.error_pack_install, dName), Toast.LENGTH_LONG).show();
            } else {
                //possible IO issue with the path?
                File zipFile = new File(Uri.parse(localUri).getPath());

                // The title becomes the destination folder name and the sku the productId, and
                // toasts appear only when the title is non-empty. The receiver runs on the main
                // thread, so the import is posted to the worker, and the listeners below get true
                // as soon as it is queued, before it finishes.
                launchImportZipFile(zipFile, new ImportListener() {
                    @Override
                    public void onTaskFinished(boolean success) {
                        if (!TextUtils.isEmpty(dName)) {
                            if (success)
                                Toast.makeText(context, context.getString(R.string.pack_success, dName), Toast.LENGTH_LONG).show();
                            else {
                                Toast.makeText(context, context.getString(R.string.error_pack_install, dName), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onTaskProgressInfo(Object info) {

                    }
                }, sku, _dName);

                //then dispatch the download done
                for (DownloadListener downloadListener : downloadListeners)
                    downloadListener.onDownloadDone(downloadID, sku, true);
            }


        }
    };
    /**
     * A plain HashSet with no lock; the receiver iterates it on the thread that delivers the
     * broadcast.
     */
    private Set<DownloadListener> downloadListeners = new HashSet<>();

    public void registerDownloadListener(DownloadListener listener) {
        downloadListeners.add(listener);
    }

    public void unRegisterDownloadListener(DownloadListener listener) {
        downloadListeners.remove(listener);
    }

    /**
     * The way the downloading callback systems works, it needs to check the system download history;
     * If we don't have it available when the activity is destroyed we may miss some download callback.
     */
    private void retrieveDownloadsIfAny() {
        // Fetches the in-app catalogue JSON and maps each resource link to its inapplink,
        // preferring resourcelink_fd. It then scans the system download history for those URIs
        // that are not finished yet, and adds their ids to packDownloadArray with the inapplink as
        // the sku.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, RLUtils.URL_JSON_INAPP, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject jsonResult) {


                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONArray inappArray = jsonResult.getJSONArray("inapp");

                                    //match all links having the getResource link to compare
                                    //with what is inside downloadservice of the system

                                    int inappLength = inappArray.length();
                                    Map<String, String> allResourceLinksToInappLinks = new HashMap<>();
                                    for (int i = 0; i < inappLength; i++) {
                                        JSONObject inAppJSONObject = inappArray.getJSONObject(i);

                                        if (!inAppJSONObject.has("inapplink"))
                                            continue;

                                        String inappLink = inAppJSONObject.getString("inapplink");

                                        // Spaces are encoded so links compare equal to the URI
                                        // string DownloadManager stores: "My Pack.zip" becomes
                                        // "My%20Pack.zip".
                                        if (inAppJSONObject.has("resourcelink_fd"))
                                            allResourceLinksToInappLinks.put(inAppJSONObject.getString("resourcelink_fd").replace(" ", "%20"), inappLink);
                                        else if (inAppJSONObject.has("resourcelink"))
                                            allResourceLinksToInappLinks.put(inAppJSONObject.getString("resourcelink").replace(" ", "%20"), inappLink);
                                    }

                                    final DownloadManager systemDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                    final Cursor downloadCursor = systemDownloadManager.query(new DownloadManager.Query());
                                    if (downloadCursor == null)
                                        return;
                                    final LongSparseArray<String> allDownloadsFound = new LongSparseArray<>();
                                    while (downloadCursor.moveToNext()) {
                                        String uriStr = downloadCursor.getString(downloadCursor.getColumnIndex(DownloadManager.COLUMN_URI));
                                        long downloadId = downloadCursor.getLong(downloadCursor.getColumnIndex(DownloadManager.COLUMN_ID));
                                        int downloadStatus = downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));


                                        // DownloadManager status constants are bit values: pending
                                        // 1, running 2, paused 4, successful 8, failed 16. Values
                                        // below 8 keep pending, running and paused downloads and
                                        // leave out successful and failed ones.
                                        if (allResourceLinksToInappLinks.containsKey(uriStr) && downloadStatus < DownloadManager.STATUS_SUCCESSFUL) {
                                            Log.i("RLDownload", "Found id : " + downloadId + " for : " + uriStr);
                                            allDownloadsFound.put(downloadId, allResourceLinksToInappLinks.get(uriStr));
                                        }
                                    }

                                    downloadCursor.close();


                                    final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                                    mainThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Merged on the main thread into the map with what the
                                            // system still reports as in progress. The receiver is
                                            // registered only when the map goes from empty to
                                            // non-empty here.
                                            synchronized (ImportManager.this) {
                                                // Registers the receiver only when this merge turns
                                                // an empty map into a non-empty one, the same rule
                                                // putNewDownload follows, so it is never registered
                                                // twice.
                                                boolean wasEmpty = packDownloadArray.size() == 0;
                                                for (int i = 0; i < allDownloadsFound.size(); i++)
                                                    packDownloadArray.put(allDownloadsFound.keyAt(i), allDownloadsFound.valueAt(i));
                                                Log.i("RLDownload", "Pack Dowloads length : " + packDownloadArray.size());
                                                if (wasEmpty && packDownloadArray.size() > 0) {
                                                    context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                                }
                                            }
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // Parsing and the history query run on the import thread, queued behind
                        // any import already running there.
                        asyncWorkerHandler.post(task);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is only logged, so no earlier downloads are tracked
                        // again in that case.
                        error.printStackTrace();
                    }
                });

        requestQueue.add(jsObjRequest);
    }

}
