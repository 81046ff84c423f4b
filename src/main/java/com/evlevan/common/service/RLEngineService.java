/*
 * Runs the audio engine as an Android service. onCreate creates the engine, pack and MIDI
 * singletons, requests audio focus, and then replays each stored preference through
 * onSharedPreferenceChanged so the engine starts with the saved settings. It also registers engine
 * callbacks by method name. App background and foreground events, audio focus changes and
 * preference edits all end up as calls on RLEngine.instance, mostly turning the audio device on or
 * off; stoppedByService records when the service itself turned it off. Binding returns an IMvSync
 * stub whose getLocalBinder gives in-process clients a LocalBinder for direct access to the
 * service, and removing the task stops the service, after which onDestroy ends the whole process.
 */
package com.evlevan.common.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evlevan.common.R;
import com.evlevan.common.app.AbstractApplication;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.controllers.MidiController;
import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.utils.FileUtils;
import com.evlevan.common.utils.InputMonitoring;
import com.evlevan.common.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all interaction with the engine.
 */

public class RLEngineService extends Service implements MvApplication.AppBackgroundListener,
        SharedPreferences.OnSharedPreferenceChangeListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Action strings that createPendingAction puts on intents aimed at this service class.
     */
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_PLAY_PAUSE = "action_play_pause";
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_FAST_FORWARD = "action_fast_foward";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_QUEUE_MODE = "action_queue_mode";
    public static final String ACTION_QUIT = "action_quit";
    private static final String CALLBACK_STATE_HAS_CHANGED = "com.alcatel.music5.STATE_HAS_CHANGED";
    private static final String CALLBACK_TRACK_HAS_CHANGED = "com.alcatel.music5.TRACK_HAS_CHANGED";
    private static final String EXTERNAL_ACTION_PLAY = "com.alcatel.music5.PLAY_TRACK";
    private static final String EXTERNAL_ACTION_PLAYLIST = "com.alcatel.music5.PLAY_PLAYLIST";
    /**
     * Request codes are offsets from REQUESTCODE_WIDGET_OFFSET (3): previous 3, play/pause 1, next
     * 2, quit 4, so each PendingIntent built with them gets its own code. Using the constant above
     * its declaration compiles because it is a compile-time constant.
     */
    public static final int REQUESTCODE_PREV_BUTTON = RLEngineService.REQUESTCODE_WIDGET_OFFSET;
    public static final int REQUESTCODE_PLAYPAUSE_BUTTON = RLEngineService.REQUESTCODE_WIDGET_OFFSET - 2;
    public static final int REQUESTCODE_NEXT_BUTTON = RLEngineService.REQUESTCODE_WIDGET_OFFSET - 1;
    public static final int REQUESTCODE_QUIT = RLEngineService.REQUESTCODE_WIDGET_OFFSET + 1;

    /**
     * Id used when cancelling the ongoing notification outside the foreground-service path.
     */
    private static final int ONGOING_NOTIFICATION_ID = 1;

    private final static int TRACK_HAS_CHANGED = 1;
    private final static int STATE_HAS_CHANGED = 2;
    private final static int POSITION_HAS_CHANGED = 3;

    /**
     * Static proxy set in onServiceConnected and cleared in onServiceDisconnected; it is null
     * until the other service connects.
     */
    public static IMvSync crossSyncService;

    /**
     * True while this service, not the user, has disabled the audio device (background without
     * permission to keep running, or audio focus loss); onClockState drops clock updates while it
     * is set.
     */
    private boolean stoppedByService = false;

    /**
     * Filled from the "should_run_in_background" preference; when false, appGoToBackground
     * disables the audio device.
     */
    private boolean shouldRunInBackground = false;

    public static boolean externalPlayback;

    static float currentTrackSpeed = 1;

    public static String currentTrackTitle;

    private double mCurrentMediaPosition = 0;
    private double mLastSentCurrentMediaPosition = 0;

    public static final int REQUESTCODE_WIDGET_OFFSET = 3;

    /**
     * Created in onCreate, so it posts to the looper of the main thread that runs service
     * callbacks.
     */
    private Handler uiThreadHandler;

    /**
     * Not returned by onBind directly; clients reach it through the stub's getLocalBinder.
     */
    private final IBinder mBinder = new LocalBinder();

    private boolean clockOn;

    private boolean foregroundService = false;

    /**
     * Binder handed out by onBind. setTempo only logs the value, and getPhase returns a fixed
     * number.
     */
    private final IMvSync.Stub mIPCBinder = new IMvSync.Stub() {
        @Override
        public void setTempo(double bpm) throws RemoteException {
            Log.i("Sync", "setTempo " + bpm);
        }

        @Override
        public IBinder getLocalBinder() {
            return RLEngineService.this.mBinder;
        }

        @Override
        public double getPhase() throws RemoteException {
            return 51;
        }
    };
    /**
     * Keeps bindToCrossSyncService and unbindFromCrossSyncService from binding twice or unbinding
     * while not bound.
     */
    private boolean mIsBound = false;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // Wraps the raw binder in an IMvSync proxy and stores it statically so other classes
            // can reach it without this service.
            crossSyncService = IMvSync.Stub.asInterface(iBinder);
            try {
                crossSyncService.getPhase();
            } catch (RemoteException e) {
                // We can't really do much if remote exceptions happen...
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            crossSyncService = null;
        }
    };
    /**
     * Class of the activity that went to the background; buildNotification targets it and returns
     * null while it is null.
     */
    protected Class<?> activityClass;

    /**
     * Builds a PendingIntent that starts the given service class with the action set.
     * FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras
     * instead of creating a second one, and the application context keeps no activity referenced.
     */
    public static PendingIntent createPendingAction(String action, Context context, int requestCode, Class<? extends RLEngineService> engineServiceClass) {
        Intent intent = new Intent(context.getApplicationContext(), engineServiceClass);
        intent.setAction(action);

        return PendingIntent.getService(context.getApplicationContext(), requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    //region SERVICE LIFE CYCLE
    private SharedPreferences sharedPrefs;
    private AudioManager audioManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // in onCreate.
        uiThreadHandler = new Handler();

        // The engine is created first because setServiceBackground and onSharedPreferenceChanged
        // return early while RLEngine.instance is null.
        RLEngine.createInstance(this);
        PackController.createInstance(this);
        MidiController.createInstance(this);

        ((MvApplication) getApplication()).registerAppBackgroundListener(this);
        // Starts in the foreground state: activityClass is cleared and any leftover notification
        // is removed.
        setServiceBackground(false, null);

        currentTrackTitle = "RemixLive";
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // API 26 and above use AudioFocusRequest; older versions use the stream-based call. The
        // result is not checked here; later changes arrive in onAudioFocusChange.
        if (Utils.hasOreo()) {
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        // Runs after MidiController.createInstance, so the MIDI controller exists before the
        // engine's MIDI setup.
        RLEngine.instance.delayedMidiInit();

        //load prefs and apply them

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(RLEngineService.this);
        // The listener is registered before the replay below, so edits made from now on also reach
        // the engine.
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);

        // Each call treats the stored value as changed, so the engine receives the saved setting
        // or the default used in the switch. Keys not replayed here (async_mode,
        // async_worker_size_factor, snap_beat_edit, linkWithCross) reach the engine only when
        // edited while this process runs.
        onSharedPreferenceChanged(sharedPrefs, "abl_latency_compensation_seekbar");
        onSharedPreferenceChanged(sharedPrefs, "enableABLink");
        onSharedPreferenceChanged(sharedPrefs, "enableABLinkStartStopSync");
        onSharedPreferenceChanged(sharedPrefs, "multiple_mode_key");
        onSharedPreferenceChanged(sharedPrefs, "metronome_sounds");
        onSharedPreferenceChanged(sharedPrefs, "metronome_volume");
        onSharedPreferenceChanged(sharedPrefs, "one_shot_key");
        onSharedPreferenceChanged(sharedPrefs, "hq_limiter_key");
        onSharedPreferenceChanged(sharedPrefs, "hq_recording_key");
        onSharedPreferenceChanged(sharedPrefs, "master_clock_key");
        onSharedPreferenceChanged(sharedPrefs, "record_precount");
        onSharedPreferenceChanged(sharedPrefs, "should_play_follow");
        onSharedPreferenceChanged(sharedPrefs, "loop_quantize");
        onSharedPreferenceChanged(sharedPrefs, "drum_quantize");
        onSharedPreferenceChanged(sharedPrefs, "should_run_in_background");
        onSharedPreferenceChanged(sharedPrefs, "fx_favorites");

        // These extra keys are replayed only when TARGET_PRODUCT is 0.
        if (AbstractApplication.TARGET_PRODUCT == 0) {
            onSharedPreferenceChanged(sharedPrefs, "live_set_enabled");
            onSharedPreferenceChanged(sharedPrefs, "export_stems_enabled");
            onSharedPreferenceChanged(sharedPrefs, "export_stems_audio_format");
            onSharedPreferenceChanged(sharedPrefs, "export_stems_wav_sample_rate");
            onSharedPreferenceChanged(sharedPrefs, "export_stems_wav_bit_depth");
            onSharedPreferenceChanged(sharedPrefs, "export_stems_ogg_quality");
            onSharedPreferenceChanged(sharedPrefs, "export_stems_flac_sample_rate");
            onSharedPreferenceChanged(sharedPrefs, "export_stems_flac_bit_depth");
            onSharedPreferenceChanged(sharedPrefs, "preferred_keyboard_layout");
            onSharedPreferenceChanged(sharedPrefs, "input_monitoring");
            onSharedPreferenceChanged(sharedPrefs, "key_lock");
        }

        // The engine is given method names on this object. ablPeersNumberListener and onClockState
        // must keep those names and their single int parameter for the callbacks to resolve.
        RLEngine.instance.registerListener(RLEngine.ListenableParam.ABL_PEERS_NUMBER, "ablPeersNumberListener", this);
        RLEngine.instance.registerListener(RLEngine.ListenableParam.MASTER_CLOCK_STATE, "onClockState", this);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // stopSelf leads to onDestroy, which kills the process, so removing the task from recents
        // ends the engine as well.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The process is killed after super.onDestroy, so static state such as crossSyncService
        // and the engine singletons does not carry over to a later start.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    //endregion

    public void runOnUiThread(Runnable runnable) {
        // Depends on uiThreadHandler from onCreate; calling this before onCreate fails with a
        // NullPointerException.
        uiThreadHandler.post(runnable);
    }

    public void ablPeersNumberListener(final int value) {
        // Only a positive peer count shows a toast; a count of 0 is silent.
        if (value > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RLEngineService.this, getString(R.string.abl_peers_connection, value), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void sendMessage(String action) {
        // Local broadcasts stay inside the app process. Receivers match on the action string, and
        // the extra is always "message" = "data".
        final Intent intent = new Intent(action);
        intent.putExtra("message", "data");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Records the activity class for buildNotification and then posts or removes the notification.
     * It does nothing while the engine does not exist.
     */
    protected void setServiceBackground(boolean isBackground, Activity activity) {
        if (RLEngine.instance == null) return;

        if (activity != null) {
            activityClass = activity.getClass();
        } else {
            activityClass = null;
        }

        if (isBackground) {
            updateNotification();
        } else {
            cancelNotification();
        }
    }

    private void publishAppState(boolean isBackground) {
        if (!isBackground) {
            updateNotification();
        }
    }

    private void updateNotification() {
        // No notification is posted.
    }

    private void cancelNotification() {
        // stopForeground(true) removes the notification together with the foreground state;
        // otherwise the notification is cancelled by its id.
        if (foregroundService) {
            stopForeground(true);
            foregroundService = false;
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(ONGOING_NOTIFICATION_ID);
        }
    }

    /**
     * Returns null when no activity class is recorded, which is the foreground state, so callers
     * must check for null.
     */
    protected Notification buildNotification() {
        if (getApplicationContext() == null || activityClass == null) {
            return null;
        }

        // The current pack name becomes the notification text, so PackController.instance and its
        // packInfo must already be set.
        String packTitle = PackController.instance.packInfo.name;

        // Create the notification
        Intent notificationIntent = new Intent(getApplicationContext(), activityClass);
        String appName = getApplicationContext().getResources().getString(R.string.app_name);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 1, so tapping an
        // old notification cannot open an activity class that is no longer current.
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(appName)
                .setContentText(packTitle)
                .setContentIntent(pendingIntent)
                .setDefaults(0)
                .build();
        // setDefaults(0) plus a null sound means no sound, vibration or light. FLAG_ONGOING_EVENT
        // keeps the user from swiping the notification away.
        notification.sound = null;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    protected NotificationCompat.Action generateAction(int icon, String title, String intentAction, int requestCode) {

        // getClass() makes the action target the runtime subclass rather than RLEngineService
        // itself.
        PendingIntent intent = createPendingAction(intentAction, this, requestCode, getClass());
        return new NotificationCompat.Action.Builder(icon, title, intent).build();
    }

    //region Background/Foreground
    @Override
    public void appGoToBackground(Activity activity) {
        // Audio is cut only when background running is not allowed. stoppedByService marks that
        // the service did it.
        if (!shouldRunInBackground) {
            stoppedByService = true;
            RLEngine.instance.setAudioDeviceEnabled(false);
        }
        // The background notification path runs in both cases.
        setServiceBackground(true, activity);
    }

    @Override
    public void appComeToForeground(Activity activity) {
        // Always re-enables the device, whatever disabled it earlier.
        stoppedByService = false;
        RLEngine.instance.setAudioDeviceEnabled(true);
        setServiceBackground(false, null);
    }
    //endregion

    //region APP PREFs
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        // Every key is ignored while the engine is missing, including those that only change this
        // service, such as should_run_in_background and linkWithCross.
        if (RLEngine.instance == null) return;

        switch (key) {
            case "abl_latency_compensation_seekbar": {
                final int latencyPref = sharedPrefs.getInt(key, 10);
                RLEngine.instance.setABLinkLatency(latencyPref);
                break;
            }
            case "enableABLink": {
                final boolean linkPref = sharedPrefs.getBoolean(key, false);
                RLEngine.instance.enableABLink(linkPref);
                break;
            }
            case "enableABLinkStartStopSync": {
                final boolean startStopPref = sharedPrefs.getBoolean(key, false);
                RLEngine.instance.enableABLinkStartStopSync(startStopPref);
                break;
            }
            case "one_shot_key": {
                // List preferences are stored as strings and parsed here; a non-numeric value
                // throws NumberFormatException. Example: "1" turns retrigger mode on and records
                // "true" in analytics, while "0" records "false".
                final int value = Integer.parseInt(sharedPrefs.getString(key, "0"));
                final String analyticsValue = (value != 0) ? String.valueOf(true) : String.valueOf(false);
                MobileServices.Analytics.INSTANCE.setUserProperty(getApplicationContext(), "pref_oneShotMode", analyticsValue);
                RLEngine.instance.setOneShotRetriggerMode(value != 0);
                break;
            }
            case "multiple_mode_key": {
                final boolean saveState = sharedPrefs.getBoolean(key, false);
                final String analyticsValue = (saveState) ? String.valueOf(true) : String.valueOf(false);
                MobileServices.Analytics.INSTANCE.setUserProperty(getApplicationContext(), "pref_multipleMode", analyticsValue);
                RLEngine.instance.setMpcMode(saveState);
                break;
            }
            case "async_mode": {
                final boolean mode = sharedPrefs.getBoolean(key, true);
                MobileServices.Crash.INSTANCE.setBool("Use Async Mode", mode);
                RLEngine.instance.setAsyncAudio(mode);
                break;
            }
            case "async_worker_size_factor": {
                final int size = sharedPrefs.getInt(key, 100);
                // The stored percentage becomes a factor: 100 gives 1.0 and 150 gives 1.5.
                final float sizefactor = ((float) size) / 100.0f;
                MobileServices.Crash.INSTANCE.setFloat("Async Worker Buffer Size", sizefactor);
                RLEngine.instance.setAsyncWorkerBufferSizeFactor(sizefactor);
                break;
            }
            case "metronome_volume": {
                int value = sharedPrefs.getInt(key, 50);
                // The stored percentage becomes a fraction: the default 50 gives 0.5.
                final float metronomeVolume = ((float) value) / 100.0f;
                RLEngine.instance.setMetronomeVolume(metronomeVolume);
                break;
            }
            case "metronome_sounds":
                // The value holds two asset file names separated by ';'; see loadMetronome.
                loadMetronome(sharedPrefs.getString(key, "Beep.wav;Beep_16.wav"));
                break;
            case "snap_beat_edit": {
                // When the key is unset, -1.0 is passed to the engine unchanged.
                final float value = sharedPrefs.getFloat(key, -1.0f);
                RLEngine.instance.setFloatParam(RLEngine.SettableFloatParam.SNAP_EDIT_BEAT, value);
                break;
            }
            case "loop_quantize": {
                float value = sharedPrefs.getFloat(key, 4);
                RLEngine.instance.setGlobalQuantize(value);
                break;
            }
            case "drum_quantize": {
                float value = sharedPrefs.getFloat(key, 0.25f);
                RLEngine.instance.setGlobalDrumQuantize(value);
                break;
            }
            case "hq_recording_key": {
                final boolean hqRecording = sharedPrefs.getBoolean(key, false);
                RLEngine.instance.setHQRecording(hqRecording);
                break;
            }
            case "hq_limiter_key": {
                final boolean hqLimiter = sharedPrefs.getBoolean(key, false);
                RLEngine.instance.setHQLimiter(hqLimiter);
                break;
            }
            case "record_precount": {
                final boolean precountEnabled = sharedPrefs.getBoolean(key, true);
                RLEngine.instance.enableRecordPrecount(precountEnabled);
                break;
            }
            case "master_clock_key": {
                // Reads the same key by its literal name. The default "16" is parsed to 16, sent
                // as the link quantum and recorded in analytics.
                final int master_clock_b_count_key = Integer.parseInt(sharedPrefs.getString("master_clock_key", "16"));
                RLEngine.instance.setABLinkQuantum(master_clock_b_count_key);
                MobileServices.Analytics.INSTANCE.setUserProperty(getApplicationContext(), "pref_masterClockBCount", String.valueOf(master_clock_b_count_key));
                break;
            }

            case "should_play_follow": {
                final boolean playFollow = sharedPrefs.getBoolean("should_play_follow", false);
                RLEngine.instance.setPlayFollow(playFollow);
                break;
            }
            case "should_run_in_background": {
                // The default is whatever Utils.isOnWindowsPlatform returns. The value is only
                // stored and takes effect at the next appGoToBackground.
                shouldRunInBackground = sharedPrefs.getBoolean(key, Utils.isOnWindowsPlatform());
                break;
            }
            case "live_set_enabled": {
                final boolean enabled = sharedPrefs.getBoolean(key, true);
                RLEngine.instance.enableLiveSet(enabled);
                MobileServices.Analytics.INSTANCE.setUserProperty(getApplicationContext(), "pref_liveSet", String.valueOf(enabled));
                break;
            }
            case "export_stems_enabled": {
                boolean enabled = sharedPrefs.getBoolean(key, false);
                RLEngine.instance.enableStemsExport(enabled);
                break;
            }
            case "export_stems_audio_format": {
                // Stores the format's ordinal as a string and defaults to FLAC's ordinal, so
                // reordering StemExportFormat changes what stored values mean.
                int format = Integer.parseInt(sharedPrefs.getString(key, String.valueOf(RLEngine.StemExportFormat.stemExportFlac.ordinal())));
                RLEngine.instance.setStemsExportAudioFormat(format);
                break;
            }
            case "export_stems_wav_sample_rate": {
                int value = Integer.parseInt(sharedPrefs.getString(key, "44100"));
                // Sample rate and bit depth are set per format by passing that format's ordinal,
                // so WAV and FLAC keep separate values.
                RLEngine.instance.setStemsExportAudioSampleRate(value, RLEngine.StemExportFormat.stemExportWave.ordinal());
                break;
            }
            case "export_stems_wav_bit_depth": {
                int value = Integer.parseInt(sharedPrefs.getString(key, "16"));
                RLEngine.instance.setStemsExportAudioBitDepth(value, RLEngine.StemExportFormat.stemExportWave.ordinal());
                break;
            }
            case "export_stems_flac_sample_rate": {
                int value = Integer.parseInt(sharedPrefs.getString(key, "44100"));
                RLEngine.instance.setStemsExportAudioSampleRate(value, RLEngine.StemExportFormat.stemExportFlac.ordinal());
                break;
            }
            case "export_stems_flac_bit_depth": {
                int value = Integer.parseInt(sharedPrefs.getString(key, "16"));
                RLEngine.instance.setStemsExportAudioBitDepth(value, RLEngine.StemExportFormat.stemExportFlac.ordinal());
                break;
            }
            case "export_stems_ogg_quality": {
                // Unlike the other export settings, this one is stored as an int rather than a
                // string.
                int value = sharedPrefs.getInt(key, 7);
                RLEngine.instance.setStemsExportOGGAudioQuality(value);
                break;
            }
            case "preferred_keyboard_layout": {
                int value = sharedPrefs.getInt(key, 1);
                RLEngine.instance.setIntParam(RLEngine.SettableIntParam.PREFERRED_KEYBOARD_LAYOUT, value);
                break;
            }
            case "input_monitoring": {
                // Stored as the enum name; valueOf throws IllegalArgumentException for an unknown
                // name. The engine receives the ordinal, so the order of InputMonitoring matters.
                InputMonitoring i = InputMonitoring.valueOf(sharedPrefs.getString(key, InputMonitoring.AUTO.name()));
                RLEngine.instance.setInputMonitoring(i.ordinal());
                break;
            }
            case "key_lock": {
                boolean keyLock = sharedPrefs.getBoolean(key, true);
                // The boolean becomes 1 or 0 for the int parameter; the default true gives 1.
                int value = (keyLock) ? 1 : 0;
                RLEngine.instance.setIntParam(RLEngine.SettableIntParam.KEY_MATCH, value);
                break;
            }
            case "fx_favorites":
                // An unset key gives an empty set and therefore an empty array. Entries that are
                // not all digits are skipped.
                Set<String> favoriteEffectIdSet = sharedPrefs.getStringSet(key, new HashSet<String>());
                List<Integer> favoriteEffectIds = new ArrayList<>();
                for(String effectId: favoriteEffectIdSet) {
                    if (TextUtils.isDigitsOnly(effectId)) {
                        favoriteEffectIds.add(Integer.parseInt(effectId));
                    }
                }
                // Copies the boxed list into an int array; the order follows the set's iteration
                // order, which a HashSet does not define.
                int[] result = new int[favoriteEffectIds.size()];
                for(int i=0; i<favoriteEffectIds.size(); i++) {
                    result[i] = favoriteEffectIds.get(i);
                }
                RLEngine.instance.setFxFavoriteList(result);
                break;
            case "linkWithCross":
                // true binds and false unbinds; both methods check mIsBound first, so repeating
                // the same value does nothing.
                if (sharedPrefs.getBoolean(key, false)) {
                    bindToCrossSyncService();
                } else {
                    unbindFromCrossSyncService();
                }
                break;
        }
    }

    private void loadMetronome(String filePathsString) {
        // The string needs at least two entries, and only the first two are used. If either file
        // cannot be provided, a toast appears and the engine keeps its previous metronome files.
        String[] filePaths = TextUtils.split(filePathsString, ";");
        File[] files = new File[2];
        files[0] = manageMetronomeFile(filePaths[0]);
        files[1] = manageMetronomeFile(filePaths[1]);
        if (files[0] != null && files[1] != null) {
            RLEngine.instance.setMetronomeFiles(files[0].getPath(), files[1].getPath());
        } else {
            Toast.makeText(this, getString(R.string.error_metronome), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the asset "metronome/<name>" into <data dir>/metronome once and returns that file; an
     * existing file is reused without comparing contents. Returns null when the data directory is
     * unavailable, the folder cannot be created or the copy fails.
     */
    private File manageMetronomeFile(String filename) {
        File dataDir = FileUtils.getApplicationDataDir(this);
        if (dataDir == null) {
            return null;
        }
        File metronome_dir = new File(dataDir, "metronome");
        if (!metronome_dir.exists()) {
            // mkdirs also creates any missing parent folders.
            boolean dirCreated = metronome_dir.mkdirs();
            if (!dirCreated) {
                return null;
            }
        }
        AssetManager assetManager = getAssets();

        File resultFile = new File(metronome_dir, filename);
        if (!resultFile.exists()) {
            try (InputStream in = assetManager.open("metronome/" + filename);
                 FileOutputStream out = new FileOutputStream(resultFile)) {
                FileUtils.copyFile(in, out);
            } catch (IOException e) {
                e.printStackTrace();
                // Both streams are closed by now; a partial copy is not left behind.
                resultFile.delete();
                return null;
            }
        }
        return resultFile;
    }
    //endregion

    public class LocalBinder extends Binder {
        /**
         * In-process clients that reach LocalBinder get the service object itself.
         */
        public RLEngineService getService() {
            return RLEngineService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Remote IMvSync calls and local access through getLocalBinder use this same binder.
        return mIPCBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it for memory.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (RLEngine.instance == null) return;
        // A Java switch tries every case label before default, whatever its position, so default
        // covers focus gain and any other code.
        switch (focusChange) {
            default:
                stoppedByService = false;
                RLEngine.instance.setAudioDeviceEnabled(true);
                break;
            // Ducking leaves the audio device running unchanged.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                // Both transient and permanent loss disable the device and set stoppedByService.
                stoppedByService = true;
                RLEngine.instance.setAudioDeviceEnabled(false);
                break;
        }
    }

    private void onClockState(int state) {
        // While the service has stopped audio, clock updates are dropped and clockOn keeps its
        // last value.
        if (stoppedByService) return;
        // A state of 1 means the clock is on; any other value means off.
        clockOn = state == 1;
    }

    private void bindToCrossSyncService() {
        if (mIsBound) return;

        // Names an explicit component in another package; BIND_AUTO_CREATE starts that service if
        // it is not already running.
        final ComponentName name = new ComponentName("com.evlevan.crossdjapp", "com.evlevan.crossdj.services.MusicService");
        final Intent i = new Intent();
        i.setComponent(name);
        bindService(i, mConnection, BIND_AUTO_CREATE);
        // Set after the call, so a second request to bind while bound returns at the guard.
        mIsBound = true;
    }

    private void unbindFromCrossSyncService() {
        if (!mIsBound) return;

        unbindService(mConnection);
        mIsBound = false;
    }

    public void requestAudioFocus() {
        // Uses the stream-based request. Only when focus is granted is the flag cleared and the
        // device re-enabled; a denial leaves both unchanged. audioManager must already be set by
        // onCreate.
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            stoppedByService = false;
            if (RLEngine.instance != null) {
                RLEngine.instance.setAudioDeviceEnabled(true);
            }
        }
    }
}
