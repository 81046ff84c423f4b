/*
 * Runs the app's pack library work on one background HandlerThread. It imports packs from zip or
 * .rmxl archives, finished downloads, document URIs and loose audio samples, and it creates,
 * duplicates, resets and removes packs. It also exports a pack as JSON files plus copied samples
 * and zips them into an .rmxl archive. Most database work goes through ContentResolver.call on
 * Packs.CONTENT_URI with a method name and a Bundle, and success is read from a "success" flag.
 * Public launch methods post a Runnable to the single worker handler, so tasks run one at a time
 * in posting order. Results reach callers on the main thread through PacksTaskListener, LiveData
 * or toasts.
 */
package com.evlevan.common.database;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.collection.LongSparseArray;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evlevan.common.R;
import com.evlevan.common.billing.PricingType;
import com.evlevan.common.controllers.AbstractResourcesDownloadManager;
import com.evlevan.common.controllers.DownloadWrapper;
import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Authors;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Grids;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Packs;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Pads;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Sessions;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Tracks;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.objects.ImportMediaDesc;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.common.objects.PackWrapperInfo;
import com.evlevan.common.utils.FXUtils;
import com.evlevan.common.utils.FileUtils;
import com.evlevan.common.utils.GenreUtils;
import com.evlevan.common.utils.KeyUtils;
import com.evlevan.common.utils.ParamConverterUtils;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.common.utils.StorageUtils;
import com.evlevan.common.utils.StoreJSON;
import com.evlevan.common.vending.licensing.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;
import net.lingala.zip4j.model.ZipParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Every asynchronous operation here shares the one worker handler, so an
 * import, an export and a removal never overlap; a later request waits until the earlier ones
 * finish.
 */
public final class PacksManager extends AbstractResourcesDownloadManager {

    /**
     * Created on the first getInstance call and then returned for every later call, whatever
     * context those calls pass.
     */
    private static PacksManager instance;
    /**
     * Started in the constructor before its looper is read; its looper backs asyncWorkerHandler,
     * so all posted work runs on this one thread.
     */
    private HandlerThread asyncImportThread;

    public static final String MAIN_PACKS_IMPORTED_KEY = "free_asset_packs_version";
    public static final String LEGACY_MAIN_PACKS_IMPORTED_KEY = "free_packs_version";
    public static final String LEGACY_EXPANSION_PACKS_IMPORTED_KEY = "expansion_packs_version";

    private Set<AbstractResourcesDownloadManager.DownloadListener> downloadListeners = new HashSet<>();
    /**
     * Keyed by product sku; getCurrentDownloadProgress turns a missing entry into -1.
     */
    private Map<String, Integer> downloadProgressMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnPackCreatedCallback {
        void onPackCreated(long packID);
    }

    /**
     * Lazily builds the singleton; only the first caller's context is used, and only its
     * application context is kept, so passing an Activity does not keep that Activity alive.
     */
    public static PacksManager getInstance(Context context) {

        if (instance == null) {
            instance = new PacksManager(context);
        }

        return instance;
    }

    private Context context;

    // we need an async handler to run library update operations

    /**
     * Those handlers needs to be executed on their respective thread
     * And only one thread needs to execute at a time while other's needs to wait for their turn
     */
    private WorkerHandler asyncWorkerHandler = null;

    /**
     * The HandlerThread must be started before getLooper is called, otherwise there is no looper
     * to build WorkerHandler on. Download recovery runs last, once the handler and context fields
     * are set.
     */
    private PacksManager(Context context) {
        super(context.getApplicationContext());
        this.context = context.getApplicationContext();

        asyncImportThread = new HandlerThread("ImportThread");
        asyncImportThread.start();

        asyncWorkerHandler = new WorkerHandler(asyncImportThread.getLooper());
        //Retrieve download
        retrieveDownloadsIfAny();
    }

    /**
     * Synchronized so the read matches the map's state at one moment; returns the stored
     * percentage for the sku, or -1 when that sku has no entry.
     */
    public synchronized int getCurrentDownloadProgress(String sku) {
        return downloadProgressMap.get(sku) != null ? downloadProgressMap.get(sku).intValue() : -1;
    }

    // Asynchronously imports all zipped pack files in the import folder

    public void launchImportFromZipDir(final PacksTaskListener packsTaskListener) {
        // Unzips every .zip or .rmxl file in the private import folder into the packs directory
        // and asks the provider to import each result. Files are handled one after another on the
        // worker thread.
        Runnable importPacksRunnable = new Runnable() {
            @Override
            public void run() {

                File packsDirFile;
                // does import directory exist ?
                String importFolderPath = StorageUtils.getPrivateImportDir(context);

                // do we have a import folder configured ?
                if (TextUtils.isEmpty(importFolderPath)) {
                    // With no private import folder configured there is nothing to scan, so the
                    // listener gets a failure and no file is touched.
                    postTaskFinishedOnMainThread(packsTaskListener, false);
                    // there is no import folder set yet !!
                    return;
                }

                File directoryFile = new File(importFolderPath);

                // does import directory contains file ?
                File[] listFiles = directoryFile.listFiles(new ZipFileFilter());

                // Destination root for unzipped packs; each archive gets its own subfolder named
                // after the archive file.
                packsDirFile = StorageUtils.getPacksDirFile(context);

                // listFiles returns null when the import folder does not exist or is not a
                // directory; that case reports failure. An empty folder still reports success.
                if (packsDirFile != null && listFiles != null) {
                    long time = SystemClock.elapsedRealtime();
                    for (File file : listFiles) {
                        try {
                            // A null name override makes unzip name the folder after the file,
                            // e.g. "Drums.rmxl" becomes the folder "Drums".
                            File unzipResultFile = unzip(packsDirFile, file, null);
                            Bundle bundle = new Bundle();
                            bundle.putString("unzipFile", unzipResultFile.getPath());
                            // The provider's "import_zip" method reads the unzipped folder path
                            // from the "unzipFile" key; its result Bundle is not checked here.
                            context.getContentResolver().call(Packs.CONTENT_URI, "import_zip", null, bundle);
                            // The archive is deleted once the provider call returns; if unzip
                            // throws an IOException the delete is skipped and the file stays for a
                            // later scan.
                            file.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // time is taken once before the loop, so the logged value is the total
                        // elapsed time so far, not the time for this one file.
                        long timePassed = SystemClock.elapsedRealtime() - time;
                        Log.w("Import", "Time passed importing " + file.getName() + " : " + timePassed);
                    }
                    // Reports true once the loop ends, even when single archives failed to unzip.
                    postTaskFinishedOnMainThread(packsTaskListener, true);
                } else {
                    // user didn't define any import directory
                    postTaskFinishedOnMainThread(packsTaskListener, false);
                }
            }
        };
        asyncWorkerHandler.post(importPacksRunnable);
    }

    /**
     * Removes a user project: no sku is sent and its samples are kept.
     */
    public LiveData<Boolean> removeProjectAsync(long projectId) {
        return removePackOrTemplateAsync(projectId, null, false);
    }

    /**
     * Runs removePackOrTemplate on the worker thread. postValue makes LiveData observers receive
     * the result on the main thread.
     */
    public LiveData<Boolean> removePackOrTemplateAsync(long projectId, String sku, boolean deleteSamples) {
        MutableLiveData<Boolean> completionResult = new MutableLiveData<>();

        Runnable removePackRunnable = () -> {
            completionResult.postValue(removePackOrTemplate(projectId, sku, deleteSamples));
        };

        asyncWorkerHandler.post(removePackRunnable);

        return completionResult;
    }

    /**
     * Blocks the calling thread on the provider's "delete_pack" method. deleteSamples and the
     * optional original sku are passed as Bundle extras; a null result Bundle counts as failure.
     */
    public boolean removePackOrTemplate(long projectId, String sku, boolean deleteSamples) {
        Bundle arg = new Bundle();
        arg.putBoolean("delete_samples", deleteSamples);
        arg.putLong("pack_id", projectId);
        arg.putString("original_sku_id", sku);
        Bundle bundle = context.getContentResolver().call(Packs.CONTENT_URI, "delete_pack", null, arg);
        return bundle != null && bundle.getBoolean("success", false);
    }

    /**
     * Rebuilds a pack from its reset file (the provider's reset_pack) on the import thread; the
     * LiveData gets whether it succeeded.
     */
    public LiveData<Boolean> resetPackAsync(long packId, String resetFile) {
        MutableLiveData<Boolean> completionResult = new MutableLiveData<>();
        asyncWorkerHandler.post(() -> {
            Bundle arg = new Bundle();
            arg.putLong("pack_id", packId);
            arg.putString("reset_file", resetFile);
            Bundle bundle = context.getContentResolver().call(Packs.CONTENT_URI, "reset_pack", null, arg);
            completionResult.postValue(bundle != null && bundle.getBoolean("success", false));
        });
        return completionResult;
    }

    /**
     * Asks the provider to create an empty pack whose grid size comes from the numRows and numCols
     * integer resources, then reports back on the main thread.
     */
    public void launchAddNewPack(final OnPackCreatedCallback onPackCreatedCallback) {
        Runnable addNewPackAsyncRunnable = new Runnable() {
            @Override
            public void run() {
                final Handler uiHandler = new Handler(Looper.getMainLooper());

                // Read on the worker thread so the provider receives a grid size that matches this
                // device's layout resources.
                final int numRows = context.getResources().getInteger(R.integer.numRows);
                final int numCols = context.getResources().getInteger(R.integer.numCols);

                Bundle bundle = new Bundle();
                bundle.putInt("numRows", numRows);
                bundle.putInt("numCols", numCols);
                Bundle addPackResult = context.getContentResolver().call(Packs.CONTENT_URI, "add_new_pack", null, bundle);
                // getBoolean defaults to false, so a result without a "success" key counts as
                // failure and shows the error toast.
                if (addPackResult != null && addPackResult.getBoolean("success")) {
                    String name = addPackResult.getString("packName");

                    // -1 is passed to the callback if the provider did not return a pack id.
                    final long projectId = addPackResult.getLong("pack_id", -1);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback runs before the toast and may be null; the pack name in
                            // the toast comes from the provider's "packName" value.
                            if (onPackCreatedCallback != null)
                                onPackCreatedCallback.onPackCreated(projectId);

                            Toast.makeText(context, context.getString(R.string.success_create_pack, name), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.error_create_new_pack), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };

        asyncWorkerHandler.post(addNewPackAsyncRunnable);
    }

    public void launchNeedsRL5Conversion(final PacksTaskListener packsTaskListener) {
        Runnable checkConversionAsync = () -> {
            // Asks the provider to check whether a database conversion or upgrade is needed; the
            // returned Bundle is not read here.
            context.getContentResolver().call(Packs.CONTENT_URI, "check_db_conversion_upgrade",
                    null, null);

            if (packsTaskListener != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                });
            }
        };
        asyncWorkerHandler.post(checkConversionAsync);
    }

    public void launchProjectUpgradeIfNeeded(final PacksTaskListener packsTaskListener) {

        // The provider answers with a "conversion_method". "rl5_conversion" converts old packs to
        // projects, "embedded_pack_8x6_duplicate" duplicates one built-in pack, and any other
        // value, including null, means nothing to do.
        Runnable checkAppUpgradeAsync = () -> {

            // Same application context as the field, captured once for use inside the lambda.
            Context context = this.context;

            Bundle upgradeInfo = context.getContentResolver().call(Packs.CONTENT_URI, "check_db_conversion_upgrade",
                    null, null);

            String conversionMethod = null;
            if (upgradeInfo != null) {
                conversionMethod = upgradeInfo.getString("conversion_method");
            }

            // Conversion runs inline on the worker thread; the listener hears the provider's
            // success flag on the main thread.
            if (TextUtils.equals(conversionMethod, "rl5_conversion")) {
                Bundle result = context.getContentResolver().call(Packs.CONTENT_URI, "convert_packs_to_rl5_projects",
                        null, null);

                boolean isSuccess = result != null && result.getBoolean("success", false);

                if (packsTaskListener != null) {
                    boolean finalIsSuccess = isSuccess;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            packsTaskListener.onTaskFinished(finalIsSuccess);
                        }
                    });
                }
            } else if (TextUtils.equals(conversionMethod, "embedded_pack_8x6_duplicate")) {
                // Product id of the single built-in pack that this upgrade path duplicates.
                String productId = "com.evlevan.livepad.massivebass";
                // isUser = "0" limits the match to the built-in copy, not user copies that share
                // its product id.
                Cursor result = context.getContentResolver().query(Packs.CONTENT_URI, new String[]{"_id", "displayName"},
                        "productId= ? AND isUser = ?", new String[]{productId, "0"}, null);

                if (result != null) {
                    if (result.moveToFirst()) {
                        long packID = result.getLong(0);
                        String name = result.getString(1);
                        // Duplicate the embedded pack and select the copy
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // Started from the main thread because observeForever may only be
                            // called there. launchDuplicatePack then posts to the worker queue, so
                            // the copy runs after this upgrade task has returned.
                            launchDuplicatePack(packID, name, false)
                                    .observeForever(newPackID -> {
                                        // The listener is called only when a non-null id arrives;
                                        // -1 from a failed duplicate reports false, and any id
                                        // above zero reports true.
                                        boolean isSuccess = false;
                                        if (newPackID != null) {
                                            if (newPackID > 0) {
                                                isSuccess = true;

                                                // Stores the copy's id under "pack_id", the same
                                                // preference key importFreePacks writes.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                        .putLong("pack_id", newPackID).apply();
                                            }

                                            if (packsTaskListener != null) {
                                                packsTaskListener.onTaskFinished(isSuccess);
                                            }
                                        }
                                    });
                        });
                    } else {
                        // When no built-in row exists there is nothing to duplicate, and the
                        // upgrade still counts as successful.
                        if (packsTaskListener != null) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                packsTaskListener.onTaskFinished(true);
                            });
                        }
                    }
                    // Safe to close now because packID and name were already copied into locals
                    // used by the posted lambda.
                    result.close();
                } else {
                    if (packsTaskListener != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            packsTaskListener.onTaskFinished(true);
                        });
                    }
                }
            } else {
                // No conversion method means the database is current, which counts as success.
                if (packsTaskListener != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        packsTaskListener.onTaskFinished(true);
                    });
                }
            }
        };

        asyncWorkerHandler.post(checkAppUpgradeAsync);
    }

    /**
     * Asks the provider to copy a pack. The LiveData carries the new pack id, or -1 on failure.
     * Toasts appear only when displayToast is true.
     */
    public LiveData<Long> launchDuplicatePack(long packId, String name, boolean displayToast) {
        MutableLiveData<Long> duplicationResultLiveData = new MutableLiveData<>();
        Runnable duplicatePackRunnable = () -> {

            Bundle bundle = new Bundle();
            bundle.putLong("pack_id", packId);
            Bundle duplicatePackBundle = context.getContentResolver().call(Packs.CONTENT_URI, "duplicate_pack", null, bundle);
            if (duplicatePackBundle != null && duplicatePackBundle.getBoolean("success")) {
                // getLong defaults to 0 if the provider omits the id; callers such as the upgrade
                // path treat only values above zero as success.
                duplicationResultLiveData.postValue(duplicatePackBundle.getLong("pack_id"));

                Handler uiHandler = new Handler(Looper.getMainLooper());
                if (displayToast) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.success_duplicate, name), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                // -1 is the failure marker that observers check for.
                duplicationResultLiveData.postValue(-1L);
                if (displayToast) sendToastMessage(R.string.issue_duplicate);
            }
        };
        // Already on the worker thread, the duplicate runs at once instead of queueing behind the
        // task that called it; the value still reaches observers through postValue.
        if (Looper.myLooper() == asyncWorkerHandler.getLooper()) {
            duplicatePackRunnable.run();
        } else {
            asyncWorkerHandler.post(duplicatePackRunnable);
        }

        return duplicationResultLiveData;
    }

    /**
     * Shows a resource-based toast from any thread by posting to a fresh main-looper handler.
     */
    private void sendToastMessage(final int messageId) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void launchImportSample(final ArrayList<ImportMediaDesc> importMediaDescs, final int bpmSuggested, final PacksTaskListener packsTaskListener) {
        // Analyses and registers each picked audio file as a user sample. Duplicates and failures
        // are skipped, with a toast each, and the overall flag ends false if any file failed.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Without the audio engine no analysis is possible; the task then ends without
                // calling the listener at all.
                if (RLEngine.instance == null)
                    return;

                // Shared output buffer refilled by analyseSample for each file: index 0 is bpm, 1
                // is beats, 2 is duration in seconds.
                float[] sampleInfo = new float[5];
                ContentResolver contentResolver = context.getContentResolver();
                boolean newImportSuccess = true;
                boolean importedALoop = false;
                // Counts files from 1 so each progress value is the number of files handled so
                // far, e.g. 3 after the third file.
                int numSampleImportDone = 1;

                for (ImportMediaDesc importMediaDesc : importMediaDescs) {

                    boolean fileExist = false;

                    // An existing Samples row with the same filePath means the file was imported
                    // before; it is skipped and counts as a failure.
                    Cursor query = contentResolver.query(Samples.CONTENT_URI, new String[]{"_id"},
                            "filePath = ?", new String[]{importMediaDesc.filePath}, null);
                    if (query != null) {
                        fileExist = query.moveToFirst();
                        query.close();
                    }

                    if (fileExist) {
                        // this sample is already imported !!
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,
                                        context.getString(R.string.error_import_sample_already_exist,
                                                importMediaDesc.displayName),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        newImportSuccess = false;
                        continue;
                    }

                    // The engine analyses the file using the suggested tempo and writes its
                    // results into sampleInfo.
                    boolean isImportOk = RLEngine.instance.players.analyseSample(importMediaDesc.filePath, bpmSuggested, sampleInfo);
                    if (!isImportOk) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String errorMsg = context.getString(R.string.error_import_sample, importMediaDesc.displayName);
                                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        newImportSuccess = false;
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("typeId", 0);
                        // typeId 0 and isUser 1 mark the row as a user-imported audio sample.
                        values.put("isUser", 1);
                        values.put("filePath", importMediaDesc.filePath);
                        values.put("name", importMediaDesc.displayName);
                        // analysis results: 0 - bpm, 1 - beats, 2 - duration in seconds
                        values.put("bpm", sampleInfo[0]);
                        values.put("beats_float", sampleInfo[1]);
                        // Converts seconds to milliseconds, e.g. 2.5 s is stored as 2500.
                        values.put("duration", sampleInfo[2] * 1000);
                        values.put("mediaTypeId", Samples.MediaType.Audio.ordinal());
                        // Overwritten for every analysed file, so the value passed on at the end
                        // reflects the last analysed file only; 32 beats counts as a loop.
                        importedALoop = sampleInfo[1] == 32;

                        Uri insert = contentResolver.insert(Samples.CONTENT_URI, values);

                        // A valid insert returns a URI ending in the numeric row id; a null URI or
                        // a non-numeric last segment is treated as a failed insert.
                        if (insert == null || !TextUtils.isDigitsOnly(insert.getLastPathSegment())) {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String errorMsg = context.getResources().getString(R.string.error_import_sample, importMediaDesc.displayName);
                                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                            newImportSuccess = false;
                        }
                    }

                    // Progress carries the running file count, so a listener can show "n of total"
                    // against importMediaDescs.size().
                    if (packsTaskListener != null) {
                        final int currentImportNum = numSampleImportDone;
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                packsTaskListener.onTaskProgressInfo(currentImportNum);
                            }
                        });
                    }

                    numSampleImportDone++;
                }

                // Unlike the per-file progress, these two calls run directly on the worker thread,
                // so the listener must tolerate being called off the main thread. The progress
                // value here is the Boolean loop flag.
                if (packsTaskListener != null) {
                    packsTaskListener.onTaskProgressInfo(importedALoop);
                    packsTaskListener.onTaskFinished(newImportSuccess);
                }
            }
        };

        asyncWorkerHandler.post(r);
    }

    /**
     * Method that will asynchronously unzip and import directly the zip file given as first parameter
     * to this method
     *
     * @param packsTaskListener PacksTaskListener type, it can be null
     * @param zipFile           the zip file we need to import
     */
    public void launchImportZipFile(final File zipFile, final PacksTaskListener packsTaskListener,
                                    final String productId, final int genreId, final String packName,
                                    final boolean trackManualImport) {
        // Unzips one archive into the packs directory and imports it through the provider's
        // "import_zip" method, optionally tagging it with product and genre and logging a
        // manual-import event.
        Runnable importPacksRunnable = new Runnable() {
            @Override
            public void run() {
                File packsDirFile;

                boolean success = false;

                // No packs directory means there is nowhere to unzip, so the task fails before
                // reading the archive.
                packsDirFile = StorageUtils.getPacksDirFile(context);

                if (packsDirFile == null) {
                    // user didn't define any import directory
                    postTaskFinishedOnMainThread(packsTaskListener, false);
                    return;
                }
                try {
                    // A non-empty packName names the destination folder; otherwise the archive's
                    // base name is used.
                    File unzipResultFile = unzip(packsDirFile, zipFile, packName);

                    Bundle bundle = new Bundle();
                    bundle.putString("unzipFile", unzipResultFile.getPath());
                    bundle.putString("productId", productId);
                    bundle.putInt("genreId", genreId);
                    // productId and genreId go to the provider with the folder path; callers that
                    // pass none send null and 0.
                    Bundle legacyResult = context.getContentResolver().call(Packs.CONTENT_URI,
                            "import_zip", null, bundle);

                    // The archive is removed after the provider call whatever its result; it stays
                    // only when unzip throws.
                    zipFile.delete();

                    if (legacyResult != null && legacyResult.getBoolean("success")) {
                        success = true;
                    }

                    // Analytics are logged only for manual imports; an empty product id from the
                    // provider is sent as "BLANK".
                    if (success && trackManualImport) {

                        String putProductIdParam = legacyResult.getString("product_id");
                        putProductIdParam = TextUtils.isEmpty(putProductIdParam) ? "BLANK" : putProductIdParam;

                        Bundle bundleAnalytics = new Bundle();
                        bundleAnalytics.putString(MobileServices.Analytics.StandardParams.INSTANCE.getItemID(), putProductIdParam);

                        MobileServices.Analytics.INSTANCE.logEvent(context, "packImport", bundleAnalytics);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
                postTaskFinishedOnMainThread(packsTaskListener, success);
            }
        };
        // On the worker thread the import runs inline, which lets launchImportManualPacks import
        // its files one by one within its own task; from any other thread it is queued.
        if (Looper.myLooper() == asyncWorkerHandler.getLooper()) {
            importPacksRunnable.run();
        } else {
            asyncWorkerHandler.post(importPacksRunnable);
        }
    }

    /**
     * Method that will import all packs in manual import folder
     *
     * @param packsTaskListener a {@link PacksTaskListener} reference that listen to the import process
     */
    public void launchImportManualPacks(final PacksTaskListener packsTaskListener) {
        // Imports every .rmxl file in the public import folder, reporting each file name, then a
        // summary Bundle with numPacksImported and numPackFiles, then completion.
        Runnable importPacksRunnable = () -> {
            String importFolderPathString = StorageUtils.getPublicImportDir(context);
            // A missing public import folder path or folder ends the task with failure before any
            // file is read.
            if (importFolderPathString == null) {
                postTaskFinishedOnMainThread(packsTaskListener, false);
                return;
            }

            File importFolder = new File(importFolderPathString);
            if (!importFolder.exists()) {
                postTaskFinishedOnMainThread(packsTaskListener, false);
                return;
            }

            // Only regular files whose path ends in ".rmxl" are taken; .zip files here are
            // ignored.
            File[] rmxlFiles = importFolder.listFiles(value -> !value.isDirectory() && value.getPath().endsWith(".rmxl"));
            if (rmxlFiles == null) {
                postTaskFinishedOnMainThread(packsTaskListener, false);
                return;
            }
            // An empty folder is not an error: progress 0 is posted, then success.
            if (rmxlFiles.length == 0) {
                postTaskProgressOnMainThread(packsTaskListener, 0);
                postTaskFinishedOnMainThread(packsTaskListener, true);
                return;
            }

            // The same Bundle object is handed to the outer listener at the end, so counts written
            // into it later are visible when that listener reads it.
            Bundle totalNumberOfPackImportedBundle = new Bundle();
            totalNumberOfPackImportedBundle.putInt("numPacksImported", 0);
            totalNumberOfPackImportedBundle.putInt("numPackFiles", rmxlFiles.length);

            // Counts successes. Its onTaskFinished runs on the main thread because
            // launchImportZipFile reports through postTaskFinishedOnMainThread; each of those
            // posts is queued before the summary post at the end, so the main thread updates
            // numPacksImported before the outer listener reads the Bundle.
            PacksTaskListener taskListener = new PacksTaskListener() {
                int numPacksImported = 0;

                @Override
                public void onTaskFinished(boolean success) {
                    if (success) {
                        numPacksImported++;
                    }
                    totalNumberOfPackImportedBundle.putInt("numPacksImported", numPacksImported);
                }

                @Override
                public void onTaskProgressInfo(Object progressInfo) {

                }
            };

            for (File rmxlFile : rmxlFiles) {
                String fileToImport = rmxlFile.getName();
                // The file name is posted before the import starts, so the UI can show which pack
                // is in progress.
                postTaskProgressOnMainThread(packsTaskListener, fileToImport);
                // Runs inline because this task is on the worker looper. Null product and name
                // make the folder name come from the file name, and the import is tracked as
                // manual.
                launchImportZipFile(rmxlFile, taskListener, null, 0, null, true);
            }

            postTaskProgressOnMainThread(packsTaskListener, totalNumberOfPackImportedBundle);
            postTaskFinishedOnMainThread(packsTaskListener, true);
        };

        asyncWorkerHandler.post(importPacksRunnable);
    }

    /**
     * Method that will import the pack located at the given document uri
     */
    public void launchImportPackFromSpecificUri(Uri packUri, final PacksTaskListener packsTaskListener) {

        // Wrapped on the calling thread; the file is read later on the worker thread through this
        // same DocumentFile.
        DocumentFile packFile = DocumentFile.fromSingleUri(context, packUri);

        Runnable importPackRunnable = () -> {

            boolean success = false;

            // A document that no longer exists ends with failure without touching the packs
            // directory.
            if (packFile.exists()) {

                // The document's display name is sent as progress before unzipping.
                postTaskProgressOnMainThread(packsTaskListener, packFile.getName());

                File packsDirFile = StorageUtils.getPacksDirFile(context);

                if (packsDirFile == null) {
                    postTaskFinishedOnMainThread(packsTaskListener, false);
                    return;
                }
                try {

                    // The DocumentFile overload streams the content through the ContentResolver,
                    // since the URI may not map to a file path.
                    File unzipResultFile = unzip(packsDirFile, packFile, null);

                    Bundle bundle = new Bundle();
                    bundle.putString("unzipFile", unzipResultFile.getPath());
                    Bundle legacyResult = context.getContentResolver().call(Packs.CONTENT_URI,
                            "import_zip", null, bundle);

                    if (legacyResult != null && legacyResult.getBoolean("success")) {
                        success = true;
                    }
                } catch (Exception e) {
                    // Any exception, not only IOException, turns into a failed import here; the
                    // source document is never deleted by this path.
                    e.printStackTrace();
                    success = false;
                }
            }
            postTaskFinishedOnMainThread(packsTaskListener, success);
        };

        asyncWorkerHandler.post(importPackRunnable);
    }

    /**
     * This function creates a copy the pack in the export folder
     *
     * @param exportDocumentFile if not null then it will copy the export pack to the user desired location
     */
    public void launchExportPack(final PacksTaskListener packsTaskListener, final PackWrapperInfo packWrapperInfo,
                                 final DocumentFile exportDocumentFile) {
        // Builds a temporary folder named after the pack in the public export dir, writes JSON and
        // sample files into it, zips it into an .rmxl archive, deletes the folder and logs an
        // export event.
        Runnable runnable = () -> {
            String productId = null;
            Cursor query = null;
            String jsonFileName;

            // Maps sample row id to exported file name across the whole export, so a sample used
            // by several pads or packs is copied only once.
            LongSparseArray<String> exportedSamples = new LongSparseArray<>();

            String publicExportDir = StorageUtils.getPublicExportDir(context);
            // An old folder of the same name is deleted first so stale files from an earlier
            // export are not zipped.
            File packDir = new File(publicExportDir, packWrapperInfo.name);
            if (packDir.exists()) {
                FileUtils.deleteDir(packDir);
            }
            // mkdirs returns false when the folder could not be created, and then the export
            // fails.
            boolean isPackDirCreated = packDir.mkdirs();

            if (isPackDirCreated) {

                try {
                    // Without a product id, the single pack row with packId is exported, and its
                    // JSON file is named by a product id generated from the pack name.
                    if (TextUtils.isEmpty(packWrapperInfo.productId)) {

                        query = context.getContentResolver().query(ContentUris.withAppendedId(Packs.CONTENT_URI, packWrapperInfo.packId), null, null, null, null);

                        if (query == null) {
                            postTaskFinishedOnMainThread(packsTaskListener, false);
                            return;
                        } else if (query.moveToFirst()) {

                            String name = query.getString(query.getColumnIndexOrThrow("name"));

                            jsonFileName = RLUtils.generateProductID(name);
                            exportPackToJSON(query, jsonFileName, exportedSamples, packDir);
                            productId = query.getString(query.getColumnIndexOrThrow("original_store_sk_productid"));
                            query.close();
                        } else {
                            query.close();
                            postTaskFinishedOnMainThread(packsTaskListener, false);
                            return;
                        }
                    } else {
                        // With a product id, every pack row sharing it is exported into the same
                        // folder. The analytics product id comes from the last row read.
                        query = context.getContentResolver().query(Packs.CONTENT_URI, null, "productId =?", new String[]{packWrapperInfo.productId}, null);
                        if (query == null) {
                            postTaskFinishedOnMainThread(packsTaskListener, false);
                            return;
                        } else if (query.getCount() <= 0) {
                            query.close();
                            postTaskFinishedOnMainThread(packsTaskListener, false);
                            return;
                        } else {
                            // Each row writes its sessions and a "<displayName>.json" bank file;
                            // exportedSamples spans all rows, so shared samples are written once.
                            while (query.moveToNext()) {
                                jsonFileName = packWrapperInfo.productId;
                                exportPackToJSON(query, jsonFileName, exportedSamples, packDir);
                                productId = query.getString(query.getColumnIndexOrThrow("original_store_sk_productid"));
                            }
                            query.close();
                        }
                    }

                    // With no user-chosen target, the archive is written next to the folder as
                    // "<name>.rmxl", replacing any older file.
                    if (exportDocumentFile == null) {
                        File zipPackFile = new File(publicExportDir, packWrapperInfo.name + ".rmxl");
                        if (zipPackFile.exists()) {
                            zipPackFile.delete();
                        }
                        ZipFile zipFile = new ZipFile(zipPackFile);

                        ZipParameters zipParameters = new ZipParameters();
                        // Leaves the pack folder itself out of entry paths, so the archive's top
                        // level holds the JSON files and the samples folder.
                        zipParameters.setIncludeRootFolder(false);
                        zipFile.createSplitZipFileFromFolder(packDir, zipParameters, false, 0);
                    } else {
                        DocumentFile targetDocumentFile = exportDocumentFile;
                        String documentName = exportDocumentFile.getName();
                        // If the chosen document lacks the .rmxl extension, a rename is tried; if
                        // the rename fails or returns null, the original document is written as
                        // is.
                        if (!documentName.endsWith(".rmxl")) {
                            Uri renamedZiPUri = null;
                            try {
                                renamedZiPUri = DocumentsContract.renameDocument(context.getContentResolver(), exportDocumentFile.getUri(), documentName + ".rmxl");
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            if (renamedZiPUri != null) {
                                targetDocumentFile = DocumentFile.fromSingleUri(context, renamedZiPUri);
                            }
                        }

                        try (OutputStream exportOutputStream = context.getContentResolver().openOutputStream(targetDocumentFile.getUri());
                             ZipOutputStream zipOutputStream = new ZipOutputStream(exportOutputStream)) {

                            // Writes entries relative to packDir through a plain ZipOutputStream;
                            // try-with-resources closes both streams.
                            zipFolder(packDir, packDir, zipOutputStream);
                        }
                    }

                    // The temporary folder is removed only after the archive is written; on an
                    // exception the task jumps to the catch and the folder stays.
                    FileUtils.deleteDir(packDir);

                    String putProductIdParam = TextUtils.isEmpty(productId) ? "BLANK" : productId;

                    Bundle bundle = new Bundle();
                    bundle.putString(MobileServices.Analytics.StandardParams.INSTANCE.getItemID(), putProductIdParam);

                    MobileServices.Analytics.INSTANCE.logEvent(context, "packExport", bundle);

                    postTaskFinishedOnMainThread(packsTaskListener, true);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // The cursor may already be closed when the exception comes from a later step;
                    // this closes it if the failure happened while it was still in use.
                    if (query != null) query.close();
                    postTaskFinishedOnMainThread(packsTaskListener, false);
                }
            } else {
                postTaskFinishedOnMainThread(packsTaskListener, false);
            }
        };
        asyncWorkerHandler.post(runnable);
    }

    private void zipFolder(File directory, File sourceFolder, ZipOutputStream zipOutputStream) throws IOException {

        for (File file : directory.listFiles()) {
            if (file.isDirectory()) {
                zipOutputStream.putNextEntry(new ZipEntry(file.getPath().replace(sourceFolder.getPath(), "") + "/"));
                zipFolder(file, sourceFolder, zipOutputStream);
            } else {
                zipOutputStream.putNextEntry(new ZipEntry(file.getPath().replace(sourceFolder.getPath(), "")));
                FileInputStream fileInputStream = new FileInputStream(file);
                FileUtils.copyFile(fileInputStream, zipOutputStream);
            }
        }
    }

    /**
     * Writes one pack's bank JSON and one JSON file per session into packDir, copying each
     * referenced sample into packDir/samples through exportSample.
     */
    private void exportPackToJSON(Cursor packQueryCursor, String productId, LongSparseArray<String> exportedSamples, File packDir) throws JSONException, IOException {
        // creates JSON object to export it to a file

        File samplesFolder = new File(packDir, "samples");

        // Without a samples folder nothing can be copied, so the pack is skipped and no JSON file
        // is written for it.
        if (!samplesFolder.exists()) {
            boolean isSamplesDirCreated = samplesFolder.mkdirs();
            if (!isSamplesDirCreated) {
                Log.w("Export", "Samples directory not created");
                return;
            }
        }

        JSONObject bank = new JSONObject();

        String packName = packQueryCursor.getString(packQueryCursor.getColumnIndexOrThrow("displayName"));

        bank.put("name", packName);
        bank.put("short_description", packQueryCursor.getString(packQueryCursor.getColumnIndexOrThrow("shortDescription")));
        bank.put("long_description", packQueryCursor.getString(packQueryCursor.getColumnIndexOrThrow("longDescription")));
        String authorName = "";
        String authorURL = "";

        // The author's name and URL are looked up by id; a missing id or row leaves both as empty
        // strings.
        String authorID = packQueryCursor.getString(packQueryCursor.getColumnIndexOrThrow("authorId"));

        if (!TextUtils.isEmpty(authorID)) {
            Cursor authorQuery = context.getContentResolver().query(Authors.CONTENT_URI, new String[]{"name", "url"},
                    "_id =? ", new String[]{authorID}, null);
            if (authorQuery != null) {
                if (authorQuery.moveToFirst()) {
                    authorName = authorQuery.getString(0);
                    authorURL = authorQuery.getString(1);
                }
                authorQuery.close();
            }
        }

        bank.put("author", authorName);
        bank.put("copyright", packQueryCursor.getString(packQueryCursor.getColumnIndexOrThrow("copyright")));
        bank.put("about_this_bank_url", packQueryCursor.getString(packQueryCursor.getColumnIndexOrThrow("aboutUrl")));
        bank.put("author_url", authorURL);
        bank.put("genreId", packQueryCursor.getInt(packQueryCursor.getColumnIndexOrThrow("genreId")));
        bank.put("video_preview_url", packQueryCursor.getString(packQueryCursor.getColumnIndexOrThrow("videoPreviewUrl")));
        bank.put("audio_preview_url", packQueryCursor.getString(packQueryCursor.getColumnIndexOrThrow("audioPreviewUrl")));
        bank.put("version", packQueryCursor.getFloat(packQueryCursor.getColumnIndexOrThrow("version")));

        int keyID = packQueryCursor.getInt(packQueryCursor.getColumnIndexOrThrow("keyId"));
        // keyId indexes KeyUtils.StandardKeys; any id outside the list, negative ones included, is
        // written as an empty key.
        if (keyID >= 0 && keyID < KeyUtils.StandardKeys.size()) {
            bank.put("key", KeyUtils.StandardKeys.get(keyID));
        } else {
            bank.put("key", "");
        }

        bank.put("bpm", packQueryCursor.getFloat(packQueryCursor.getColumnIndexOrThrow("bpm")));
        bank.put("quantize", packQueryCursor.getFloat(packQueryCursor.getColumnIndexOrThrow("quantize")));
        bank.put("user", packQueryCursor.getInt(packQueryCursor.getColumnIndexOrThrow("isUser")));
        bank.put("productId", productId);

        String image = "";
        // embed the artwork image if it exists
        String artworkIdPath = packQueryCursor.getString(packQueryCursor.getColumnIndexOrThrow("artworkId"));
        if (!TextUtils.isEmpty(artworkIdPath)) {
            InputStream fis = null;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];

                File file = new File(artworkIdPath);
                if (file.exists()) {
                    fis = new FileInputStream(file);
                } else if (URLUtil.isValidUrl(artworkIdPath)) {
                    try {
                        fis = context.getContentResolver().openInputStream(Uri.parse(artworkIdPath));
                    } catch (SecurityException se) {
                        se.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    // we have a file stream ready to read !
                    int readCount;
                    // Reads 8 KB chunks into bos, and image is encoded from all bytes gathered so
                    // far, so after the last chunk it holds the whole file.
                    while ((readCount = fis.read(buf)) != -1) {
                        bos.write(buf, 0, readCount);
                        image = Base64.encode(bos.toByteArray());
                    }

                }
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        bank.put("image", image);

        JSONArray sessionList = new JSONArray();

        long packID = packQueryCursor.getLong(packQueryCursor.getColumnIndexOrThrow("_id"));
        Uri uri = Sessions.sessionsByPack(packID);
        // Lists the pack's sessions through the sessionsByPack URI.
        Cursor sessionCursor = context.getContentResolver().query(uri, null, null, null, null);
        // If the sessions query fails, a toast is shown and the method returns before the bank
        // JSON for this pack is written.
        if (sessionCursor == null) {
            Toast.makeText(context, context.getString(R.string.issue_export_pack), Toast.LENGTH_LONG).show();
            return;
        }

        // Each session is written to its own JSON file with its tracks, grids and pads
        while (sessionCursor.moveToNext()) {
            JSONObject session = new JSONObject();
            // Grid size of the session; it is stored in the JSON and also names the session file.
            int columnNo = sessionCursor.getInt(sessionCursor.getColumnIndexOrThrow("columnCount"));
            int lineNo = sessionCursor.getInt(sessionCursor.getColumnIndexOrThrow("rowCount"));
            int effectId = sessionCursor.getInt(sessionCursor.getColumnIndexOrThrow("effectId"));
            // effectId indexes RLEngine.Fx_Type's values; an id past the end is written as an
            // empty effect name.
            if (effectId < RLEngine.Fx_Type.values().length) {
                // we have a valid effect type
                session.put("effect_name", FXUtils.getStringNameFromFxType(RLEngine.Fx_Type.values()[effectId]));
            } else {
                session.put("effect_name", "");
            }
            session.put("effect_x", sessionCursor.getFloat(sessionCursor.getColumnIndexOrThrow("effectXParam")));
            session.put("effect_y", sessionCursor.getFloat(sessionCursor.getColumnIndexOrThrow("effectYParam")));
            // The lock flag is stored as an int column and exported as a JSON boolean.
            session.put("effect_lock", sessionCursor.getInt(sessionCursor.getColumnIndexOrThrow("effectLockParam")) > 0);
            session.put("column_number", columnNo);
            session.put("row_number", lineNo);

            long sessionId = sessionCursor.getLong(sessionCursor.getColumnIndexOrThrow("_id"));
            JSONArray tracks = new JSONArray();

            // Tracks come back ordered by columnNo, and the getters below read by projection
            // index, so this column list and those indices must change together.
            Cursor tracksCursor = context.getContentResolver().query(Tracks.tracksFromSessionUri(sessionId),
                    new String[]{"columnNo", "level", "effectXParam",
                            "effectYParam", "effectId", "effectLockParam",
                            "filter", "eqBass", "eqMid", "eqTreb"}, null, null, "columnNo");
            if (tracksCursor != null) {
                while (tracksCursor.moveToNext()) {
                    JSONObject track = new JSONObject();
                    track.put("col", tracksCursor.getInt(0));
                    track.put("level", tracksCursor.getFloat(1));
                    track.put("effect_x", tracksCursor.getFloat(2));
                    track.put("effect_y", tracksCursor.getFloat(3));
                    int effectIdTrack = tracksCursor.getInt(4);
                    if (effectIdTrack < RLEngine.Fx_Type.values().length) {
                        // we have a valid effect type
                        track.put("effect_name", FXUtils.getStringNameFromFxType(RLEngine.Fx_Type.values()[effectIdTrack]));
                    } else {
                        track.put("effect_name", "");
                    }
                    track.put("effect_lock", tracksCursor.getInt(5) > 0);
                    track.put("filter", tracksCursor.getFloat(6));
                    track.put("eq_bass", tracksCursor.getFloat(7));
                    track.put("eq_mid", tracksCursor.getFloat(8));
                    track.put("eq_treb", tracksCursor.getFloat(9));

                    tracks.put(track);
                }
                tracksCursor.close();
            }
            session.put("tracks", tracks);

            JSONArray grids = new JSONArray();

            // Each grid of the session is exported with its type and its pads.
            Cursor gridsCursor = context.getContentResolver().query(Grids.gridsFromSessionUri(sessionId),
                    new String[]{"_id", "gridType"}, null, null, null);
            if (gridsCursor != null) {
                while (gridsCursor.moveToNext()) {
                    JSONObject grid = new JSONObject();
                    long gridId = gridsCursor.getLong(0);
                    grid.put("grid_type", gridsCursor.getInt(1));

                    JSONArray pads = new JSONArray();

                    // Pads come back ordered by row, then column; getters read by the projection's
                    // index order.
                    Cursor padsCursor = context.getContentResolver().query(Pads.padsFromGridUri(gridId),
                            new String[]{"columnNo", "rowNo",
                                    "gain", "playModeId", "quantize",
                                    "repeat", "reverse",
                                    "pan", "pitch",
                                    "mixerChannel", "sampleTrackId"},
                            null, null, "rowNo, columnNo");
                    if (padsCursor != null) {
                        while (padsCursor.moveToNext()) {
                            JSONObject pad = new JSONObject();
                            pad.put("col", padsCursor.getInt(0));
                            pad.put("line", padsCursor.getInt(1));
                            pad.put("gain", padsCursor.getFloat(2));
                            pad.put("playMode", padsCursor.getInt(3));
                            pad.put("quantize", padsCursor.getFloat(4));
                            pad.put("repeat", padsCursor.getFloat(5));
                            pad.put("reverse", padsCursor.getInt(6));
                            pad.put("pan", padsCursor.getFloat(7));
                            pad.put("pitch", padsCursor.getInt(8));
                            pad.put("mixerChannel", padsCursor.getInt(9));

                            // Cached names are reused; only a sample id of 0 or above that has not
                            // been exported yet triggers a lookup and copy.
                            long sampleTrackId = padsCursor.getLong(10);

                            String sampleName = exportedSamples.get(sampleTrackId, "");
                            if (TextUtils.isEmpty(sampleName) && sampleTrackId >= 0) {
                                Cursor sampleCursor = context.getContentResolver().query(ContentUris.withAppendedId(Samples.CONTENT_URI, sampleTrackId),
                                        new String[]{"name", "duration", "bpm",
                                                "typeId", "beats_float",
                                                "instrumentId", "keyId",
                                                "start", "end", "attack",
                                                "decay", "sustain", "release",
                                                "filePath", "_id"}, null, null, null);
                                if (sampleCursor != null) {
                                    if (sampleCursor.moveToFirst()) {
                                        // exportSample copies the file and its JSON, records the
                                        // id in exportedSamples and returns the file name.
                                        sampleName = exportSample(exportedSamples, sampleCursor, samplesFolder);
                                    }
                                    sampleCursor.close();
                                }
                            }
                            // A pad whose sample could not be exported, or has none, gets an empty
                            // sample name.
                            pad.put("sampleName", sampleName);

                            pads.put(pad);
                        }
                        padsCursor.close();
                    }

                    grid.put("pads", pads);

                    grids.put(grid);
                }
                gridsCursor.close();
            }

            session.put("grids", grids);

            long songId = sessionCursor.getLong(sessionCursor.getColumnIndexOrThrow("songSequenceId"));

            // Only a positive songSequenceId refers to a song sample to copy.
            if (songId > 0) {
                exportSongSequence(songId, samplesFolder, session);
            }

            // e.g. an 8-column, 6-row session is written as "Session8x6.json", and that name is
            // listed under the bank's "sessions".
            String fileName = "Session" + columnNo + "x" + lineNo + ".json";
            writeJsonFile(packDir, fileName, session);
            sessionList.put(fileName);
        }
        sessionCursor.close();

        JSONArray samples = new JSONArray();

        // The bank's "samples" list starts with every file copied so far during this export.
        for (int i = 0, size = exportedSamples.size(); i < size; i++) {

            samples.put(exportedSamples.valueAt(i));
        }

        // resetFile points into the pack's original folder; files there that no pad uses are
        // exported as well.
        String resetFile = packQueryCursor.getString(packQueryCursor.getColumnIndexOrThrow("resetFile"));
        if (!TextUtils.isEmpty(resetFile)) {
            // e.g. "/data/packs/Drums/Drums.json" gives the audio folder
            // "/data/packs/Drums/samples".
            String audioDir = resetFile.substring(0, resetFile.lastIndexOf("/"));
            File audioFolder = new File(audioDir, "samples");
            // Paths with the "OBB:" prefix point into the app's assets rather than the file
            // system, so the existence check is skipped for them.
            if (audioFolder.exists() || audioDir.startsWith("OBB:")) {
                exportRemainingSamplesFromPackFolder(audioFolder.getPath(), exportedSamples, samples, samplesFolder);
            }
        }

        bank.put("samples", samples);

        // Session file names collected above are listed under "sessions"; the bank file itself is
        // written as "<displayName>.json".
        bank.put("sessions", sessionList);

        // write the pack file
        writeJsonFile(packDir, packName + ".json", bank);
    }

    /**
     * Exports the song browser file if there is any
     *
     * @param songId         Id of the song used in the browser
     * @param samplesFolder  the folder where the song file is copied
     * @param sessionWrapper the {@link JSONObject} that wraps the session properties
     */
    private void exportSongSequence(long songId, File samplesFolder, JSONObject sessionWrapper) throws JSONException {
        // The song file is stored as a Samples row, so its path is found by id.
        String [] projection = new String[]{"filePath"};
        String selectionClause = "_id = ?";
        String [] selectionArgs = new String[]{String.valueOf(songId)};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Samples.CONTENT_URI, projection, selectionClause, selectionArgs, null);
        if(cursor == null) return;
        if(cursor.moveToFirst()){
            String sequenceSamplePath = cursor.getString(0);
            // The path is copied before closing, so the cursor can be closed early and every path
            // below returns without leaking it.
            cursor.close();

            if(TextUtils.isEmpty(sequenceSamplePath)) return;

            File songFile = new File(sequenceSamplePath);
            // A missing or empty song path leaves the session without a "song" entry.
            if(!songFile.exists()) return;

            // now lets export the song
            JSONObject sequence = new JSONObject();
            // The session JSON records only the file name; the file itself is copied into the
            // samples folder beside the other samples.
            String fileName = songFile.getName();
            sequence.put("sampleName", fileName);
            try{
                FileInputStream songInputStream = new FileInputStream(songFile);
                // Copy file
                File outputFile = new File(samplesFolder, fileName);
                try (FileOutputStream songOutputStream = new FileOutputStream(outputFile)) {
                    FileUtils.copyFile(songInputStream, songOutputStream);
                }
                // "song" is added only after the copy succeeded, so the JSON never points at a
                // file the archive lacks.
                sessionWrapper.put("song", sequence);
            }catch(IOException e){
                e.printStackTrace();
            }
        } else {
            cursor.close();
        }
    }

    private String exportSample(LongSparseArray<String> exportedSamples, Cursor cursor, File samplesFolder) throws JSONException, IOException {
        // 0 - name, 1 - duration, 2 - bpm, 3 type, 4 beats, 5 instrument,
        // 6 key, 7 start, 8 end, 9 attack, 10 decay, 11 sustain, 12 release, 13 filepath,
        // 14 sample id

        JSONObject sampleInfo = new JSONObject();

        // Column 13 is filePath in the projection all callers use; the column numbers listed above
        // must match that projection.
        String resetSamplePath = cursor.getString(13);
        String sampleInternalName = "";
        boolean isEmptySample = TextUtils.isEmpty(resetSamplePath);
        if (!isEmptySample) {
            if (resetSamplePath.endsWith(".song")) {
                Log.i("Test","Export there");
            }

            File resetSample = new File(resetSamplePath);
            // For an "OBB:" path, File.getName still yields the part after the last slash, e.g.
            // "OBB:packs/Drums/kick.ogg" gives "kick.ogg".
            if (resetSample.exists() || resetSamplePath.startsWith("OBB:")) {

                sampleInternalName = resetSample.getName();

                // Recorded before copying, so later pads that use this sample reuse the name even
                // if the copy below stops early.
                exportedSamples.put(cursor.getLong(14), sampleInternalName);

                sampleInfo.put("displayName", cursor.getString(0));
                sampleInfo.put("name", sampleInternalName);
                sampleInfo.put("duration", cursor.getFloat(1));
                sampleInfo.put("bpm", cursor.getFloat(2));
                // The numeric type id is converted to the type string the pack format uses.
                sampleInfo.put("type", ParamConverterUtils.getTypeStrFromId(cursor.getInt(3)));
                sampleInfo.put("beats", cursor.getFloat(4));
                sampleInfo.put("style", "");
                sampleInfo.put("instrumentId", cursor.getInt(5));
                int keyId = cursor.getInt(6);
                if (keyId >= 0 && keyId < KeyUtils.StandardKeys.size()) {
                    sampleInfo.put("key", KeyUtils.StandardKeys.get(keyId));
                } else {
                    sampleInfo.put("key", "");
                }
                sampleInfo.put("start", cursor.getFloat(7));
                sampleInfo.put("end", cursor.getFloat(8));
                sampleInfo.put("attack", cursor.getFloat(9));
                sampleInfo.put("decay", cursor.getFloat(10));
                sampleInfo.put("sustain", cursor.getFloat(11));
                sampleInfo.put("releas", cursor.getFloat(12));

                // e.g. "kick.ogg" gives "kick.json" as the settings file name.
                String jsonName = sampleInternalName.substring(0, sampleInternalName.lastIndexOf(".")) + ".json";

                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    File sampleInfoFile = new File(samplesFolder, sampleInternalName);

                    // createNewFile returns false when a file of this name already exists in
                    // samplesFolder; that file is kept, and neither audio nor JSON is written
                    // again.
                    boolean isFileCreated = sampleInfoFile.createNewFile();

                    if (!isFileCreated) {
                        return sampleInternalName;
                    }

                    byte data[] = new byte[4096];
                    int count;
                    // handles OBB sample export
                    if (resetSamplePath.startsWith("OBB:")) {
                        // Removes the 4-character "OBB:" prefix so the rest opens as an asset
                        // path, e.g. "OBB:packs/a.ogg" opens "packs/a.ogg".
                        String samplePath = resetSamplePath.substring(4);
                        is = context.getAssets().open(samplePath);
                    } else {
                        is = new FileInputStream(resetSample);
                    }
                    if (is == null) return sampleInternalName;
                    fos = new FileOutputStream(sampleInfoFile);
                    // Copies in 4 KB chunks until read returns no more bytes.
                    while ((count = is.read(data)) > 0) {
                        fos.write(data, 0, count);
                    }

                } finally {
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    if (is != null)
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }

                // The settings JSON is written only after the audio copy has finished.
                writeJsonFile(samplesFolder, jsonName, sampleInfo);
            }
        }

        return sampleInternalName;
    }

    /**
     * Exports pack-folder samples that no pad referenced, so the archive still holds the pack's
     * full sample set. Names already in sampleNameMapped are skipped.
     */
    private void exportRemainingSamplesFromPackFolder(String path, LongSparseArray<String> sampleNameMapped,
                                                      JSONArray samples, File samplesFolder) throws IOException, JSONException {
        // Asset-backed pack: the folder is listed from assets, and each file is matched to its
        // Samples row by its "OBB:"-prefixed path.
        if (path.startsWith("OBB:")) {
            String assetsPath = path.substring(4);
            String[] list = context.getAssets().list(assetsPath);
            int size = sampleNameMapped.size();
            for (String s : list) {
                // JSON settings files and song files are not samples in this listing.
                if (s.endsWith(".json") || s.endsWith(".song")) continue;
                String sampleName = s.replace(assetsPath + "/", "");
                boolean exportSample = true;
                // Matches by file name against names already exported, so a sample used by a pad
                // is not copied twice.
                for (int i = 0; i < size; i++) {
                    // check if sample is already exported or not !
                    if (TextUtils.equals(sampleNameMapped.valueAt(i), sampleName)) {
                        exportSample = false;
                        break;
                    }
                }

                if (exportSample) {
                    Cursor query = context.getContentResolver().query(Samples.CONTENT_URI, new String[]{"name", "duration",
                            "bpm", "typeId", "beats_float", "instrumentId",
                            "keyId", "start", "end", "attack",
                            "decay", "sustain", "release", "filePath", "_id"},
                            "filePath = ?", new String[]{"OBB:" + assetsPath + "/" + s}, null);
                    if (query != null) {
                        boolean sampleExportDone = false;
                        if (query.moveToFirst()) {
                            String name = exportSample(sampleNameMapped, query, samplesFolder);
                            samples.put(name);
                            sampleExportDone = true;
                        }
                        query.close();

                        // If no row has the asset path, the same relative path is tried under the
                        // packs directory on disk, matched by that file's path.
                        if (!sampleExportDone) {
                            File packsFolder = StorageUtils.getPacksDirFile(context.getApplicationContext());
                            File packSample = new File(packsFolder, assetsPath + "/" + s);
                            if (packSample.exists()) {
                                Cursor oldObb = context.getContentResolver().query(Samples.CONTENT_URI, new String[]{"name", "duration",
                                        "bpm", "typeId", "beats_float", "instrumentId",
                                        "keyId", "start", "end", "attack",
                                        "decay", "sustain", "release", "filePath", "_id"},
                                        "filePath = ?", new String[]{packSample.getPath()}, null);
                                if (oldObb != null) {
                                    if (oldObb.moveToFirst()) {
                                        String name = exportSample(sampleNameMapped, oldObb, samplesFolder);
                                        samples.put(name);
                                    }
                                    oldObb.close();
                                }
                            }
                        }
                    }
                }
            }
        } else {
            File audioFolder = new File(path);
            // On-disk folder: only regular, non-JSON files that were not exported yet and that
            // have a sibling settings file pass the filter, e.g. "kick.wav" needs "kick.json"
            // beside it.
            File[] audios = audioFolder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {

                    if (pathname == null || pathname.isDirectory()) return false;
                    else if (pathname.getPath().endsWith(".json")) return false;
                    else {
                        String pathNameString = pathname.getPath();
                        String pathNameFileName = pathname.getName();
                        for (int i = 0, size = sampleNameMapped.size(); i < size; i++) {
                            if (TextUtils.equals(sampleNameMapped.valueAt(i), pathNameFileName)) {
                                return false;
                            }
                        }

                        // check if an json file is linked to this
                        String jsonSamplePath = pathNameString.substring(0, pathNameString.lastIndexOf(".")) + ".json";
                        File jsonSampleFile = new File(jsonSamplePath);
                        return jsonSampleFile.exists();
                    }
                }
            });
            // Each accepted file is exported only if a Samples row has exactly its path.
            for (File file : audios) {

                Cursor query = context.getContentResolver().query(Samples.CONTENT_URI, new String[]{"name", "duration",
                        "bpm", "typeId", "beats_float", "instrumentId",
                        "keyId", "start", "end", "attack",
                        "decay", "sustain", "release", "filePath", "_id"},
                        "filePath = ?", new String[]{file.getPath()}, null);
                if (query != null) {
                    if (query.moveToFirst()) {
                        String name = exportSample(sampleNameMapped, query, samplesFolder);
                        samples.put(name);
                    }
                    query.close();
                }
            }
        }
    }

    /**
     * Creates or overwrites dir/jsonFilename with content printed at an indent of 4 spaces. The
     * bytes come from String.getBytes() in the platform's default charset.
     */
    private void writeJsonFile(File dir, String jsonFilename, JSONObject content) throws IOException, JSONException {
        File sampleInfoFile = new File(dir, jsonFilename);
        FileOutputStream fos = null;
        try {
            if (!sampleInfoFile.exists()) {
                boolean isFileCreated = sampleInfoFile.createNewFile();
                if (!isFileCreated) {
                    return;
                }
            }

            fos = new FileOutputStream(sampleInfoFile);

            fos.write((content.toString(4)).getBytes());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the provider to import the bundled free packs by file name. When it names a pack to
     * open, that id is stored as the selected "pack_id" before success is reported.
     */
    public void importFreePacks(final PacksTaskListener packsTaskListener, final String[] packFileNames) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putStringArray("pack_names", packFileNames);
                Bundle unzipResultMethodName = context.getContentResolver().call(Packs.CONTENT_URI, "import_free_packs", null, bundle);

                if (unzipResultMethodName != null && unzipResultMethodName.getBoolean("success", false)) {

                    long packToLoadId = unzipResultMethodName.getLong("packToLoad", -1);
                    // Only a positive id is stored; the default of -1 leaves the current selection
                    // as it is.
                    if (packToLoadId > 0) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        preferences.getLong("pack_id", -1);
                        // commit writes synchronously on the worker thread, so the new selection
                        // is saved before the listener hears of success.
                        preferences.edit().putLong("pack_id", packToLoadId).commit();
                    }

                    // everything is ok here.
                    postTaskFinishedOnMainThread(packsTaskListener, true);
                } else {
                    postTaskFinishedOnMainThread(packsTaskListener, false);
                }
            }
        };
        asyncWorkerHandler.post(r);
    }

    /**
     * A null listener is allowed and ignored; otherwise the result is delivered on the main
     * thread.
     */
    private void postTaskFinishedOnMainThread(final PacksTaskListener packsTaskListener, final boolean hasSucceded) {
        if (packsTaskListener == null) return;

        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                packsTaskListener.onTaskFinished(hasSucceded);
            }
        });
    }

    /**
     * Same as postTaskFinishedOnMainThread but for progress values; progressInfo may be a count, a
     * file name or a Bundle, depending on the caller.
     */
    private void postTaskProgressOnMainThread(final PacksTaskListener packsTaskListener, final Object progressInfo) {
        if (packsTaskListener == null) return;

        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                packsTaskListener.onTaskProgressInfo(progressInfo);
            }
        });
    }

    /**
     * Un-archive a zipped pack file and returns the destination file
     *
     * @param packFile         the DocumentFile pack to be unzipped
     * @param packNameOverride a pack name that can be forced to this value and will replace the packFile file name
     * @return a {@link File} attached to the directory where the pack files have been un-archived
     */
    private File unzip(File packDirectory, DocumentFile packFile, String packNameOverride) throws IOException {

        // Folder name rule: the text before the last dot, e.g. "Drums.rmxl" gives "Drums". A name
        // whose only dot is its first character, such as ".rmxl", is kept whole.
        int packOriginalNameIdentifier = packFile.getName().lastIndexOf('.');
        if (TextUtils.isEmpty(packNameOverride)) {
            if (packOriginalNameIdentifier > 0) {
                packNameOverride = packFile.getName().substring(0, packOriginalNameIdentifier);
            } else {
                packNameOverride = packFile.getName();
            }
        }

        File destinationDir = new File(packDirectory, packNameOverride);

        // An existing folder is reused, and extracted files overwrite files of the same name
        // inside it.
        if (!destinationDir.exists() && !destinationDir.mkdirs()) {
            throw new FileNotFoundException("Failed to ensure directory: " + destinationDir.getAbsolutePath());
        }

        // The trailing separator makes the prefix test below exact, so "/packs/Drums2/x" does not
        // pass as inside "/packs/Drums".
        String destinationDirPath = destinationDir.getCanonicalPath() + File.separator;

        try (InputStream packInputStream = context.getContentResolver().openInputStream(packFile.getUri());
             ZipInputStream zipInputStream = new ZipInputStream(packInputStream, "1HnFpLpMIX".toCharArray())) {

            LocalFileHeader packZipEntry;
            while ((packZipEntry = zipInputStream.getNextEntry()) != null) {
                File zipEntryFile = new File(destinationDir, packZipEntry.getFileName());
                // skip entries that would be written outside of the destination directory
                if (!zipEntryFile.getCanonicalPath().startsWith(destinationDirPath)) {
                    continue;
                }
                if (packZipEntry.isDirectory()) {
                    zipEntryFile.mkdirs();
                } else {
                    final int BUFFER = 512;
                    byte[] data = new byte[BUFFER];
                    int count;
                    String fileName = packZipEntry.getFileName();
                    // When the entry has parent folders, they are created first, and fileName is
                    // cut down to the last segment, e.g. "samples/kick.ogg" gives "kick.ogg".
                    int lastSlash = fileName.lastIndexOf("/");
                    if (lastSlash > 0) {
                        fileName = fileName.substring(lastSlash);
                        fileName = fileName.replaceFirst("/", "");
                        String foldersPath = packZipEntry.getFileName().substring(0, lastSlash);
                        File directories = new File(destinationDir, foldersPath);
                        directories.mkdirs();
                    }
                    // Entries whose file name starts with a dot, such as "samples/.hidden", are
                    // not written.
                    if (fileName.startsWith(".")) {
                        continue;
                    }
                    try (OutputStream fos = new FileOutputStream(zipEntryFile)) {
                        // read returns -1 at the end of the current entry, so this copies exactly
                        // one entry.
                        while ((count = zipInputStream.read(data)) != -1) {
                            fos.write(data, 0, count);
                        }
                    }
                }
            }
        }
        return destinationDir;
    }

    /**
     * Un-archive a zipped pack file and returns the destination file
     *
     * @param packNameOverride   a pack name that can be forced to this value and will replace the packFile file name
     * @return a {@link File} attached to the directory where the pack files have been un-archived
     */
    private File unzip(File packDirectory, File zipPackFileToUnzip, String packNameOverride) throws ZipException, IOException {


        // Names the destination folder by the same rule as the DocumentFile overload, e.g.
        // "Drums.zip" gives "Drums".
        int packOriginalNameIdentifier = zipPackFileToUnzip.getName().lastIndexOf('.');
        if (TextUtils.isEmpty(packNameOverride)) {
            if (packOriginalNameIdentifier > 0) {
                packNameOverride = zipPackFileToUnzip.getName().substring(0, packOriginalNameIdentifier);
            } else {
                packNameOverride = zipPackFileToUnzip.getName();
            }
        }

        File destinationDir = new File(packDirectory, packNameOverride);

        if (!destinationDir.exists() && !destinationDir.mkdirs()) {
            throw new FileNotFoundException("Failed to ensure directory: " + destinationDir.getAbsolutePath());
        }

        // zip4j extracts the whole archive at once with the fixed password and UTF-8 entry names;
        // this overload has no per-entry path or dot-file filter.
        ZipFile unzipFile = new ZipFile(zipPackFileToUnzip);
        unzipFile.setPassword("1HnFpLpMIX".toCharArray());
        unzipFile.setCharset(Charset.forName("UTF-8"));
        unzipFile.extractAll(destinationDir.getPath());

        return destinationDir;
    }

    /**
     * Enqueues a system download of a store pack into the private import folder, records its
     * pricing type, logs an analytics event and registers the download for tracking. Returns false
     * when nothing was enqueued.
     */
    public boolean downloadPack(InAppDesc inAppDesc, Activity activity, View view) {

        String urlToDownload = "";
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        // The "download_quality" preference is stored as a string: "0" picks the Ogg URL, any
        // other number picks the FLAC URL.
        int audioSettings = Integer.parseInt(preferences.getString("download_quality", String.valueOf(0)));
        if (audioSettings == 0) {
            urlToDownload = inAppDesc.downloadURLOgg;
        } else {
            urlToDownload = inAppDesc.downloadURLFlac;
        }

        if (TextUtils.isEmpty(urlToDownload)) {
            return false;
        }

        // prepareRequest comes from the base class; null means the request could not be prepared,
        // and nothing is enqueued.
        DownloadManager.Request request = prepareRequest(view, urlToDownload);

        if (request == null) {
            return false;
        }

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        request.setTitle(inAppDesc.title);

        MobileServices.Crash.INSTANCE.setString("Pack to download", inAppDesc.title);

        // Used as the sub-path inside the app's external files directory, the same place
        // launchImportFromZipDir scans.
        String path = StorageUtils.getPrivateImportDir(activity);

        if (TextUtils.isEmpty(path)) {
            Toast.makeText(activity, R.string.error_download_dir, Toast.LENGTH_LONG).show();
            return false;
        }

        try {
            // The downloaded file is named after the URL's last path segment, e.g. ".../Drums.zip"
            // saves "Drums.zip".
            request.setDestinationInExternalFilesDir(activity, path, Uri.parse(urlToDownload).getLastPathSegment());

            long downloadId = downloadManager.enqueue(request);

            int pricingType = 0;
            // A discount of 100 or more counts as a free pack; anything lower counts as premium.
            if (inAppDesc.discount >= 100) {
                //isFree
                pricingType = PricingType.FREE.ordinal();
            } else {
                pricingType = PricingType.PREMIUM.ordinal();
            }

            // Stored per sku under "pricingType_<sku>" as the PricingType ordinal.
            preferences.edit().putInt("pricingType_" + inAppDesc.sku, pricingType).apply();

            Bundle objectParams = new Bundle();
            objectParams.putString(MobileServices.Analytics.StandardParams.INSTANCE.getItemCategory(), context.getString(GenreUtils.getGenreResFromID(inAppDesc.categoryID)));
            objectParams.putString(MobileServices.Analytics.StandardParams.INSTANCE.getItemName(), inAppDesc.title);
            objectParams.putString(MobileServices.Analytics.StandardParams.INSTANCE.getItemID(), inAppDesc.sku);
            objectParams.putString(MobileServices.Analytics.StandardParams.INSTANCE.getGroupdId(), pricingType == PricingType.FREE.ordinal() ? "Free" : "Premium");

            MobileServices.Analytics.INSTANCE.logEvent(context, "packDownload", objectParams);

            // we need some kinda of way to track what happen to the current download and update UI and DB consequently
            putNewDownload(downloadId, inAppDesc.title, inAppDesc.sku, inAppDesc.categoryID);

            return true;
        } catch (IllegalStateException ise) {
            MobileServices.Crash.INSTANCE.logException(ise);
            Toast.makeText(context.getApplicationContext(), R.string.issue_find_download_dir, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    protected void onDownloadComplete(DownloadWrapper downloadWrapper, String uri) {
        File zipFile = new File(Uri.parse(uri).getPath());

        final String downloadName = downloadWrapper.getDownloadName();

        launchImportZipFile(zipFile, new PacksTaskListener() {
            @Override
            public void onTaskFinished(boolean hasSucceded) {
                // Downloads without a name finish silently; the others show a success or
                // install-error toast.
                if (TextUtils.isEmpty(downloadName)) return;

                if (hasSucceded) {
                    Toast.makeText(context, context.getString(R.string.pack_success, downloadName), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.error_pack_install, downloadName), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onTaskProgressInfo(Object progressInfo) {

            }
        }, downloadWrapper.getProductId(), downloadWrapper.getGenreId(), downloadName, false);
    }

    @Override
    protected void onDownloadFailed(int reason, String downloadName) {
        // Connection and file errors ask the user to retry; lack of space gets its own message;
        // other reasons show nothing.
        switch (reason) {
            case DownloadManager.ERROR_CANNOT_RESUME:
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
            case DownloadManager.ERROR_UNKNOWN:
            case DownloadManager.ERROR_FILE_ERROR:
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                Toast.makeText(context, context.getString(R.string.error_download_try_again, downloadName), Toast.LENGTH_LONG).show();
                break;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                Toast.makeText(context, context.getString(R.string.error_download_space), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * Matches downloads still held by DownloadManager against the store's in-app list, so
     * downloads started in an earlier run are tracked again after a restart.
     */
    private void retrieveDownloadsIfAny() {
        //Get json store
        StoreJSON storeJSONInstance = StoreJSON.Companion.getInstance();
        if (storeJSONInstance == null) {
            return;
        }
        // The callback's return value is not used; every path returns null.
        storeJSONInstance.requestJSONStore(jsonObject -> {
            if (jsonObject == null) {
                return null;
            }

            try {
                JSONArray inAppList = jsonObject.getJSONArray("inapp");
                String serverBaseUrl = StoreJSON.Companion.getResourceServerBaseUrl();
                if (serverBaseUrl == null) {
                    serverBaseUrl = "";
                }
                JSONObject inAppObject;

                int inAppListLength = inAppList.length();

                String currentResourceLink;
                String currentInAppLink;
                Map<String, DownloadWrapper> keyUrl = new HashMap<>();

                for (int i = 0; i < inAppListLength; i++) {
                    inAppObject = inAppList.getJSONObject(i);

                    if (!inAppObject.has("inapplink")) {
                        continue;
                    }
                    currentInAppLink = inAppObject.getString("inapplink");
                    // Link priority is resourcelink_seq, then resourcelink_fd, then resourcelink.
                    // Spaces become %20 so the URL matches DownloadManager's stored URI, e.g.
                    // "packs/My Pack.zip" becomes "packs/My%20Pack.zip".
                    if (inAppObject.has("resourcelink_seq")) {
                        currentResourceLink = serverBaseUrl + inAppObject.getString("resourcelink_seq").replace(" ", "%20");
                    } else if (inAppObject.has("resourcelink_fd")) {
                        currentResourceLink = serverBaseUrl + inAppObject.getString("resourcelink_fd").replace(" ", "%20");
                    } else if (inAppObject.has("resourcelink")) {
                        currentResourceLink = serverBaseUrl + inAppObject.getString("resourcelink").replace(" ", "%20");
                    } else {
                        continue;
                    }

                    // Keyed by full URL; if two entries share a URL, the later one wins.
                    keyUrl.put(currentResourceLink,
                            new DownloadWrapper(currentInAppLink,
                                    inAppObject.optString("name", "none"),
                                    inAppObject.optInt("category", 0)));
                }

                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                DownloadManager.Query query = new DownloadManager.Query();
                Cursor downloadCursor = null;
                try {
                    // A query with no filter lists every download this app made; if the query
                    // throws, the recovery is dropped.
                    downloadCursor = downloadManager.query(query);
                } catch (IllegalArgumentException e) {
                    return null;
                } catch (IllegalStateException ilse) {
                    return null;
                }

                if (downloadCursor == null) {
                    return null;
                }

                LongSparseArray<DownloadWrapper> idKey = new LongSparseArray<>();

                String currentDownloadUrl;
                long currentDownloadId;

                int status;

                while (downloadCursor.moveToNext()) {
                    currentDownloadUrl = downloadCursor.getString(downloadCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
                    currentDownloadId = downloadCursor.getLong(downloadCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                    status = downloadCursor.getInt(downloadCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));

                    // DownloadManager status values below STATUS_SUCCESSFUL are pending, running
                    // and paused, so only unfinished downloads of known packs are tracked again.
                    if (keyUrl.containsKey(currentDownloadUrl) && status < DownloadManager.STATUS_SUCCESSFUL) {
                        Log.i("RLDownload", "Found id : " + currentDownloadId + " for : " + currentDownloadUrl);
                        // There is a download for this key !
                        idKey.put(currentDownloadId, keyUrl.get(currentDownloadUrl));
                    }
                }

                downloadCursor.close();
                Handler handler = new Handler(Looper.getMainLooper());
                // Tracking is registered on the main thread in one batch after the cursor is
                // closed.
                handler.post(() -> {
                    // Update cache to start monitoring some ids
                    for (int i = 0; i < idKey.size(); i++) {
                        DownloadWrapper downloadWrapper = idKey.valueAt(i);
                        long downloadId = idKey.keyAt(i);
                        putNewDownload(downloadId, downloadWrapper.getDownloadName(), downloadWrapper.getProductId(),
                                downloadWrapper.getGenreId());
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        });
    }

    /**
     * Handles a finished system download: it stops tracking the id, reads its status, shows a
     * toast for known failure reasons, and tells each download listener whether the file is
     * usable.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The sku is looked up before removeDownload, while the id is still tracked.
            String sku = getSkuFromDownloadId(id);

            removeDownload(id, sku);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = dm.query(query);
            boolean fileExists = true;
            String name = null;
            String title = null;
            if (c != null) {
                if (c.moveToFirst()) {
                    title = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
                    name = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                    int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    // A failed download counts as having no file; listeners get false after the
                    // cursor is closed.
                    if (status == DownloadManager.STATUS_FAILED) {
                        fileExists = false;

                        int reason = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
                        switch (reason) {
                            case DownloadManager.ERROR_CANNOT_RESUME:
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            case DownloadManager.ERROR_UNKNOWN:
                            case DownloadManager.ERROR_FILE_ERROR:
                            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                Toast.makeText(context, context.getString(R.string.error_download_try_again, title), Toast.LENGTH_LONG).show();
                                break;
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                Toast.makeText(context, context.getString(R.string.error_download_space), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                }
                c.close();
                if (!fileExists) {
                    for (DownloadListener downloadListener : downloadListeners) {
                        downloadListener.onDownloadDone(id, sku, false);
                    }
                    return;
                }
            }

            // A null URI means DownloadManager has no usable file for this id, which is also
            // reported as a failure.
            Uri uri = dm.getUriForDownloadedFile(id);

            if (uri == null) {
                for (DownloadListener downloadListener : downloadListeners) {
                    downloadListener.onDownloadDone(id, sku, false);
                }
                return;
            }

            // Without a local URI an install-error toast is shown, and the listeners are not
            // notified.
            if (name == null) {
                Toast.makeText(context, context.getString(R.string.error_pack_install, title), Toast.LENGTH_LONG).show();

                return;
            }

            for (DownloadListener downloadListener : downloadListeners) {
                downloadListener.onDownloadDone(id, sku, true);
            }
        }
    };

    /**
     * Accepts regular files ending in ".zip" or ".rmxl"; folders are rejected even when their
     * names match.
     */
    private static class ZipFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) return false;
            return (pathname.getPath().endsWith(".zip") || pathname.getPath().endsWith(".rmxl"));
        }
    }

    /**
     * A pack task listener can be linked to a packs action and be notified by importing packs and be
     * notified of any progress about importing packs.
     */
    public interface PacksTaskListener {

        /**
         * This method is called when a packs import task is finished.
         * At this point of the method, the database is filled with the imported packs
         *
         * @param hasSucceded returns true if the Import went well with no errors, false otherwise
         */
        public void onTaskFinished(boolean hasSucceded);

        /**
         * This method is called when a packs import has made progress between filling the database and
         * reaching the end of the import task.
         */
        public void onTaskProgressInfo(Object progressInfo);
    }

    /**
     * A plain Handler on the import thread; work arrives only through post, so Runnables run one
     * at a time in posting order.
     */
    private class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
