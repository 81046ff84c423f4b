/*
 * Runs the startup gate before the main screen. Once the pack controller reports it exists, the
 * activity makes sure storage permission is granted. It then checks both expansion files and
 * either starts their download or imports any packs whose stored version is stale. The remaining
 * steps run as a chain of callbacks: import, load the last pack, import from the zip directory,
 * then wait for the in-app billing query. Only after that does it open MainActivity, passing on
 * the "sub_intent_key" extra it received, and finish itself.
 */
package com.evlevan.remixlive.app;

import android.Manifest;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.remixlive.MainActivity;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.controllers.PackController;
import com.evlevan.remixlive.database.ImportManager;
import com.evlevan.remixlive.service.RLEngineActivity;
import com.evlevan.remixlive.vending.IabManager;
import com.evlevan.remixlive.vending.RLDownloaderService;
import com.evlevan.remixlive.vending.expansion.downloader.DownloadProgressInfo;
import com.evlevan.remixlive.vending.expansion.downloader.DownloaderClientMarshaller;
import com.evlevan.remixlive.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.evlevan.remixlive.vending.expansion.downloader.Helpers;
import com.evlevan.remixlive.vending.expansion.downloader.IDownloaderClient;
import com.evlevan.remixlive.vending.expansion.downloader.IDownloaderService;
import com.evlevan.remixlive.vending.expansion.downloader.IStub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends RLEngineActivity implements PackController.Listener, PackController.LastPackLoadedListener, IDownloaderClient {
    /**
     * Request code for the storage permission, used both by the unlock button and by
     * packControllerCreated, and matched again in onRequestPermissionsResult.
     */
    private static int REQUEST_STORAGE = 10;
    /**
     * Held from the launch intent only so that it can be forwarded unchanged to MainActivity in
     * launchIABManager.
     */
    private Intent subIntent;


    private ProgressBar downloadProgress;
    /**
     * Stays null until onServiceConnected builds the proxy from the service's messenger.
     */
    private IDownloaderService mRemoteService;
    private IStub mDownloaderClientStub;
    private TextView importTextView;
    private Button unlockPermissionBtn;
    private Button cellularBtn;
    private TextView cellularMsg;
    /**
     * Set to true once both expansion files exist or the download reports state 5. While it is
     * true, onDownloadStateChanged ignores further events, so a late event cannot start a second
     * import.
     */
    private boolean obbUpToDate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stub is created before the views so that onStart can connect it. onStop disconnects
        // it.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, RLDownloaderService.class);

        setContentView(R.layout.activity_splash_screen);

        subIntent = getIntent().getParcelableExtra("sub_intent_key");

        downloadProgress = (ProgressBar) findViewById(R.id.obb_download_progress);
        importTextView = (TextView) findViewById(R.id.import_text_view);
        unlockPermissionBtn = (Button) findViewById(R.id.unlock_permission_btn);
        // Shown again by displayPermissionDenialInfos after a denial, so the user can ask for the
        // permission a second time.
        unlockPermissionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            }
        });
        cellularMsg = (TextView) findViewById(R.id.message_cellular);
        cellularBtn = (Button) findViewById(R.id.unlock_cellular_btn);
        // This button is made visible only from onDownloadStateChanged (states 8 and 9), which is
        // where the downloader reports a pause.
        cellularBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                builder.setMessage(R.string.message_download_cellular);
                builder.setPositiveButton(getString(R.string.download_cellular_connection), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
						/* User confirmed, set the flag. */
                        mRemoteService.setDownloadFlags(1);
						/* Resume the download with the new flag. */
                        mRemoteService.requestContinueDownload();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();


            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != mDownloaderClientStub)
            mDownloaderClientStub.connect(this);

        // Registering here is what later triggers packControllerCreated, which starts the whole
        // launch chain. onStop removes the registration.
        PackController.addListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            if (permissions.length > 0) {
                // Only the first result is read, since each request made by this activity asks for
                // a single permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)//granted
                {
                    unlockPermissionBtn.setVisibility(View.GONE);
                    checkLaunchActions();
                } else {
                    boolean shouldask = ActivityCompat.shouldShowRequestPermissionRationale(SplashScreenActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    displayPermissionDenialInfos();
                    // When no rationale should be shown after a denial, the system will not show
                    // the dialog again, so the app's details settings page is opened instead.
                    if (!shouldask) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            }

        } else if (requestCode == REQUEST_RECORD) {
            if (permissions.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {//denied
                    Toast.makeText(SplashScreenActivity.this, R.string.record_permission_explain_detailed, Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Undoes onStart in the same two parts: the controller listener and the downloader stub
        // connection.
        PackController.removeListener(this);
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }


    @Override
    public void onLastPackLoaded(boolean pack_controller_loaded) {

        ImportManager.getInstance(this).launchImportFromZipDir(new ImportManager.ImportListener() {
            @Override
            public void onTaskProgressInfo(Object progressInfo) {
            }

            @Override
            public void onTaskFinished(boolean success) {
                launchIABManager();
            }
        });
    }


    @Override
    public void packControllerCreated() {
        // Without write access to external storage the expansion files cannot be checked, so the
        // launch chain waits until onRequestPermissionsResult reports a grant.
        int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkSelfPermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else
            checkLaunchActions();

    }

    /**
     * Takes one of two paths. If either expansion file is missing, it records that and starts the
     * downloader. If both are present, it imports stale packs or goes straight to loading the last
     * pack.
     */
    private void checkLaunchActions() {
        // Build the full path to the app's expansion files
        String mainFileName = Helpers.getExpansionAPKFileName(this, true, 44);
        String extensionFileName = Helpers.getExpansionAPKFileName(this, false, 36);
        File mainObbFile = new File(Helpers.generateSaveFileName(this, mainFileName));
        File patchObbFile = new File(Helpers.generateSaveFileName(this, extensionFileName));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Check that expansion files are present
        if (!mainObbFile.exists() || !patchObbFile.exists()) {

            obbUpToDate = false;
            SharedPreferences.Editor editor = sp.edit();

            // Setting the version to -1 for a missing file makes retrievePacksToImport list its
            // packs once the download completes. For example, if only the patch file is missing,
            // expansion_packs_version becomes -1 and the two FD packs get imported.
            if (!mainObbFile.exists())
                editor.putInt("free_packs_version", -1);

            if (!patchObbFile.exists())
                editor.putInt("expansion_packs_version", -1);

            editor.apply();

            launchLVLDownloadService();

        } else {
            obbUpToDate = true;

            String[] packsToImport = retrievePacksToImport();

            if (packsToImport.length > 0) {
                importFreePacks(packsToImport);
            } else {
                // The listener is set before loadLastPack, so that onLastPackLoaded is in place
                // for the callback.
                PackController.instance.setLastPackLoadedListener(this);
                PackController.instance.loadLastPack();
            }
        }
    }

    /**
     * Compares each stored version with the required one, 44 for the free packs and 36 for the
     * expansion packs. An absent key reads as -1, so a fresh install returns all four folders.
     * With free_packs_version at 44 and expansion_packs_version at 30, only "DeepHouseFD/" and
     * "NeoSoulFD/" are returned. The result is empty when both versions are current.
     */
    private String[] retrievePacksToImport() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        List<String> packsToImport = new ArrayList<>();

        if (sp.getInt("free_packs_version", -1) < 44) {
            packsToImport.add("Dubstep/");
            packsToImport.add("Hip-Hop/");
        }

        if (sp.getInt("expansion_packs_version", -1) < 36) {
            packsToImport.add("DeepHouseFD/");
            packsToImport.add("NeoSoulFD/");
        }
        return packsToImport.toArray(new String[packsToImport.size()]);

    }

    private void launchLVLDownloadService() {
        Intent launchIntent = getIntent();

        // The notification intent copies the launch intent's action and categories so that it
        // reopens this same activity. CLEAR_TOP brings an existing instance forward rather than
        // stacking a new one.
        Intent intentTOLaunchThisActivityFromNotification = new Intent(this, getClass());
        intentTOLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentTOLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
        if (launchIntent.getCategories() != null) {
            for (String category : launchIntent.getCategories()) {
                intentTOLaunchThisActivityFromNotification.addCategory(category);
            }
        }
        // Build PendingIntent used to open this activity from Notification
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        this, 0, intentTOLaunchThisActivityFromNotification,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // Request to start the download
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
                    RLDownloaderService.class);

            // A result of 0 means the downloader started nothing, so the packs are imported from
            // what is already on the device, after a toast.
            if (startResult == 0) {
                // No download was started: import the packs directly
                Toast.makeText(getApplicationContext(), R.string.error_lvl_check, Toast.LENGTH_SHORT).show();
                importFreePacks(retrievePacksToImport());
            }
            Log.i("OBB", "DownloaderService, start result : " + startResult);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package name cannot be found, the exception is only logged. No import or
            // download is started from here.
            e.printStackTrace();
        }

    }

    /**
     * The final step of the chain. The callback runs whether or not the billing query succeeded.
     * MainActivity is started and this activity is finished in both cases, and a toast follows
     * only on failure.
     */
    private void launchIABManager() {
        IabManager iabManager = ((RemixLiveApplication) getApplicationContext()).iabManager;
        iabManager.registerOrCallFirstQueryInAppListener(new IabManager.QueryInAppBillingListener() {
            @Override
            public void onQueryDone(boolean success) {
                Intent mainActIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                mainActIntent.putExtra("sub_intent_key", subIntent);
                startActivity(mainActIntent);
                finish();
                if (!success) {
                    Toast.makeText(getApplicationContext(), getString(R.string.issue_query_inv), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Shows a waiting message and imports the given pack folders. On success, both stored versions
     * are raised to 44 and 36 together, whichever packs were actually listed. On failure, a toast
     * is shown, but the chain still goes on to loadLastPack, so startup is never blocked by a
     * failed import.
     */
    private void importFreePacks(String[] packFileNamesToImport) {

        importTextView.setVisibility(View.VISIBLE);
        importTextView.setText(R.string.wait_install_free_packs);

        ImportManager importManager = ImportManager.getInstance(SplashScreenActivity.this);
        importManager.importFreePacks(new ImportManager.ImportListener() {
            @Override
            public void onTaskProgressInfo(Object progressInfo) {
            }

            @Override
            public void onTaskFinished(boolean hasSucceded) {
                if (hasSucceded) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this);
                    sp.edit().putInt("free_packs_version", 44).apply();
                    sp.edit().putInt("expansion_packs_version", 36).apply();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.error_import_free_packs, Toast.LENGTH_LONG).show();
                }
                PackController.instance.loadLastPack();
                PackController.instance.setLastPackLoadedListener(SplashScreenActivity.this);
            }
        }, packFileNamesToImport);
    }


    @Override
    public void packControllerWillBeDestroyed() {
        // Detaches this activity as the last-pack listener when the controller reports that it
        // will be destroyed.
        PackController.instance.setLastPackLoadedListener(null);

    }

    @Override
    public void onServiceConnected(Messenger messenger) {
        // Builds the proxy used by the cellular dialog. It then hands the service this client's
        // messenger, which is how state and progress callbacks reach this activity.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        Log.i("OBB", "Download Service Connected");
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        Log.i("OBB", "Download State Changed : " + newState);
        // Each accepted event first resets the screen to its downloading layout: bar and text
        // shown, permission and cellular controls hidden. The individual cases then adjust that
        // layout.
        if (!obbUpToDate) {
            downloadProgress.setVisibility(View.VISIBLE);
            unlockPermissionBtn.setVisibility(View.GONE);
            importTextView.setVisibility(View.VISIBLE);
            cellularMsg.setVisibility(View.GONE);
            cellularBtn.setVisibility(View.GONE);
            boolean indeterminate = false;
            // States 1 to 3 show an indeterminate bar with the downloading message. State 4 and
            // unlisted states use a determinate bar that is filled by onDownloadProgress.
            switch (newState) {
                case 1:
                case 2:
                case 3:
                    importTextView.setText(R.string.downloading_free_packs);
                    indeterminate = true;
                    break;
                case 4:
                    indeterminate = false;
                    break;
                case 5:
                    // Download finished: import the packs
                    obbUpToDate = true;
                    downloadProgress.setVisibility(View.GONE);
                    // The file versions were reset to -1 in checkLaunchActions, so this call lists
                    // the packs from the newly downloaded files.
                    importFreePacks(retrievePacksToImport());
                    break;
                case 8:
                case 9:
                    // Download paused: ask the user to allow the cellular connection
                    downloadProgress.setVisibility(View.GONE);
                    unlockPermissionBtn.setVisibility(View.GONE);
                    importTextView.setVisibility(View.GONE);
                    cellularMsg.setVisibility(View.VISIBLE);
                    cellularBtn.setVisibility(View.VISIBLE);
                    break;
                default:
                    indeterminate = false;
                    break;
            }
            downloadProgress.setIndeterminate(indeterminate);
        }

    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo downloadProgressInfo) {
        // Both values are shifted right by 8, dividing them by 256, so that long byte counts fit
        // in an int without changing their ratio. For example, a total of 300,000,000 becomes
        // 1,171,875, which the plain int cast would not distort.
        downloadProgress.setMax((int) (downloadProgressInfo.mOverallTotal >> 8));
        downloadProgress.setProgress((int) (downloadProgressInfo.mOverallProgress >> 8));
    }

    /**
     * Replaces the import message with an explanation of why storage access is needed, and shows
     * the button that asks for the permission again.
     */
    private void displayPermissionDenialInfos() {
        importTextView.setVisibility(View.VISIBLE);
        importTextView.setText(R.string.access_storage_infos);
        unlockPermissionBtn.setVisibility(View.VISIBLE);
    }

}
