/*
 * Holds the single audio engine instance and the Java side of its native library. Creating it
 * reads the device's output sample rate and buffer size, sizes the player grid from resources,
 * starts the native engine, then prepares preferences, folders and the recorder. Lifecycle
 * listeners in a static set hear engineDidStart after creation and engineWillStop before shutdown,
 * late joiners included. Parameter listeners are registered straight with the native
 * NotificationCenter methods, using the signature picked by the parameter's ordinal. It also
 * offers folder helpers, collects timed sequence events that native code reports back, and
 * compares phase against a remote sync service.
 */
package com.evlevan.remixlive.nativeInterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.evlevan.common.utils.FileUtils;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.objects.TimedSequenceEvent;
import com.evlevan.remixlive.service.RLEngineService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RLEngine {


    /**
     * Both methods are called directly on whichever thread creates or deletes the engine, or adds
     * or removes the listener.
     */
    public interface Listener {
        void engineDidStart();

        void engineWillStop();
    }

    /**
     * Static, so listeners outlive any one engine instance and are told again on every
     * createInstance.
     */
    protected static Set<Listener> listeners = new HashSet<>();

    /**
     * A listener added while an engine exists is told at once, so it does not miss the start.
     * Adding a listener that is already present calls engineDidStart again, though the set keeps
     * one copy.
     */
    public static void addListener(Listener listener) {
        listeners.add(listener);
        if (instance != null) listener.engineDidStart();
    }

    /**
     * Mirrors addListener: a live engine notifies the listener before it is dropped, even if it
     * was never in the set.
     */
    public static void removeListener(Listener listener) {
        if (instance != null) listener.engineWillStop();
        listeners.remove(listener);
    }


    public enum Fx_Type {
        NONE,
        DELAY,
        FILTER,
        FLANGER,
        REVERB,
        PING_PONG_DELAY,
        WHOOSH,
    }

    public static RLEngine instance = null;
    /**
     * Read only in init, where it is passed to native initialize as audioInputGranted, so it must
     * be set before createInstance to have any effect.
     */
    public static boolean recordGranted = false;

    /**
     * instance is assigned before init, so code reached from init already finds it non-null.
     * Listeners are notified only after init returns.
     */
    public static void createInstance(Context context) {
        instance = new RLEngine();
        instance.init(context);
        for (Listener listener : listeners) {
            listener.engineDidStart();
        }
    }

    /**
     * Must follow createInstance, because instance is dereferenced without a check. Listeners hear
     * engineWillStop while the engine is still running; only then is it shut down and cleared.
     */
    public static void deleteInstance() {
        for (Listener listener : listeners) {
            listener.engineWillStop();
        }
        instance.exit();
        instance = null;
    }

    /**
     * Defaults that stay in place when the audio service reports no value or a non-numeric one;
     * init resets them before reading.
     */
    public int bufferSize = 1024;
    public int sampleRate = 44100;

    public static int NUM_STEPS_PER_BEAT = 8;
    /**
     * Set by init from resources: one track per column, one grid player per cell, and twice that
     * many players in total.
     */
    public int numTracks = 0, numPlayersByGrid = 0, numTotalPlayers = 0;
    public RLTrack tracks = new RLTrack();
    public RLPlayer players = new RLPlayer();
    public RLRecorder recorder;
    /**
     * Keyed by player index, cleared on each getTimedEvents call, and filled only through
     * timedEventReceived.
     */
    private SparseArray<List<TimedSequenceEvent>> timedEventsArray = new SparseArray<List<TimedSequenceEvent>>();

    static {
        // Runs when the class initializes, so the library is loaded before any native method here
        // can be called.
        System.loadLibrary("native-lib");
    }

    public void init(Context context) {
        bufferSize = 1024;
        sampleRate = 44100;
        final int sdk = Build.VERSION.SDK_INT;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String sr = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String bs = am
                .getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        if (sr != null)
            try {
                sampleRate = Integer.parseInt(sr);
            } catch (NumberFormatException e) {
            }
        if (bs != null)
            try {
                bufferSize = Integer.parseInt(bs);
            } catch (NumberFormatException e) {
            }

        int columns = context.getResources().getInteger(R.integer.numCols);
        int rows = context.getResources().getInteger(R.integer.numRows);
        numTracks = columns;
        // For example, 8 columns and 4 rows give 8 tracks, 32 grid players and 64 players in
        // total.
        numPlayersByGrid = columns * rows;
        numTotalPlayers = numPlayersByGrid * 2;
        boolean eqEnabled = context.getResources().getBoolean(R.bool.eq_enabled);

        // Native setup runs before the preference, the folders and the recorder are prepared. It
        // receives the record folder path and recordGranted, and its last flag is always false.
        initialize(bufferSize, sampleRate, columns, rows, getRecordDir(context), recordGranted, eqEnabled, false);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // default latency compensation is the duration of one audio buffer, in ms
        int latencyCompensationSeekbarProgress = settings.getInt("abl_latency_compensation_seekbar", -1);
        // Any negative stored value, including the -1 returned when the key is missing, triggers
        // the default. With 1024 frames at 44100 Hz, 1024 * 1000 / 44100 gives 23 after integer
        // division.
        if (latencyCompensationSeekbarProgress < 0) {
            SharedPreferences.Editor editor = settings.edit();

            int clockCompensation = ((bufferSize * 1000) / sampleRate);
            latencyCompensationSeekbarProgress = clockCompensation;

            editor.putInt("abl_latency_compensation_seekbar", latencyCompensationSeekbarProgress);
            // commit writes synchronously, so the value is stored before init continues.
            editor.commit();
        }

        // These two calls only create the import and export folders; their returned paths are
        // discarded.
        getPublicImportDir(context);
        getPublicExportDir(context);
        // Built after native initialize, using the same record folder and the sample rate read
        // above.
        recorder = new RLDjMixRecorder(context, getRecordDir(context), sampleRate, 2);

    }

    /**
     * Drops the engine-target native registrations whose callback object is this engine, then
     * shuts the native engine down.
     */
    public void exit() {
        unRegisterListener(this);
        shutdown();
    }

    /**
     * The order is fixed: sample rate first, then buffer size.
     */
    public int[] getInfoForEmail() {
        return new int[]{sampleRate, bufferSize};
    }

    /*
     * ################################################################################
	 * JNI INTERFACE
	 * ################################################################################
	 */

    public native boolean initialize(int bufferSize, int sampleRate, int cols, int rows, String recordDir, boolean audioInputGranted, boolean eqEnabled, boolean abletonsOn);

    public native boolean shutdown();

    /**
     * Each ordinal indexes callbackSignature and is sent to native code as the parameter index.
     * Reordering constants changes both the index sent and the signature each constant gets.
     */
    public enum ListenableParam {
        MASTER_VU_METER,
        MASTER_CLOCK_STEP,
        MASTER_CLOCK_STATE,
        _TEMPO,
        FX_ENABLED,
        FX_PARAM,
        ABL_PEERS_NUMBER,
        _SNAP_EDIT_BEAT
    }

    public enum SettableParam {
        SNAP_EDIT_BEAT
    }

    /**
     * JNI method descriptors, one per ListenableParam in ordinal order. (F)V is a void method
     * taking a float, (I)V one taking an int, (D)V a double, and ([FI)V a float array and an int.
     * A ListenableParam with no entry here throws ArrayIndexOutOfBoundsException when registered.
     */
    private static final String[] callbackSignature = {
            "(F)V",                         // MASTER_VU_METER
            "(I)V",                         // MASTER_CLOCK_STEP
            "(I)V",                         // MASTER_CLOCK_STATE
            "(D)V",                         // _TEMPO
            "(I)V",                         // FX_ENABLED
            "([FI)V",                       // FX_PARAM
            "(I)V",                         // ABL_PEERS_NUMBER
            "(F)V",                         // _SNAP_EDIT_BEAT
    };

    /**
     * Skips NotificationCenter's Java dispatchers and registers the listener object itself with
     * native code, as target 0 of the engine type. callbackMethod must therefore be a method of
     * listener matching the descriptor; for example, _TEMPO (ordinal 3) needs a method taking a
     * double.
     */
    public void registerListener(ListenableParam paramToListen, String callbackMethod, Object listener) {
        String className = NotificationCenter.getClassName(listener);

        NotificationCenter.instance.registerListener(NotificationCenter.TargetType.ENGINE, 0, paramToListen.ordinal(), className, callbackMethod, callbackSignature[paramToListen.ordinal()], listener);
    }

    /**
     * Removes only this parameter's registration, unlike the one-argument form, which passes no
     * parameter index.
     */
    public void unRegisterListener(ListenableParam ListenableParam, Object listener) {
        NotificationCenter.instance.unRegisterListenerForOneParam(NotificationCenter.TargetType.ENGINE, 0, ListenableParam.ordinal(), listener);
    }

    public void unRegisterListener(Object listener) {
        NotificationCenter.instance.unRegisterListener(NotificationCenter.TargetType.ENGINE, 0, listener);
    }

    /**
     * Returns null when there is no application data folder, an empty string when the .rldbz
     * folder cannot be created, and its absolute path otherwise. The String folder helpers below
     * share these three outcomes.
     */
    public static String getPrivateImportDir(Context context) {
        File dataDir = FileUtils.getApplicationDataDir(context);
        final String importedPackPath;
        if (dataDir == null) {
            importedPackPath = null;
        } else {
            File exportDir = new File(dataDir, ".rldbz");
            if (!exportDir.exists()) {
                boolean dirCreated = exportDir.mkdirs();
                if (!dirCreated) {
                    Log.e("RL Sample Dir", "Directory not created");
                    importedPackPath = "";
                } else {
                    importedPackPath = exportDir.getAbsolutePath();
                }
            } else {
                importedPackPath = exportDir.getAbsolutePath();
            }
        }
        return importedPackPath;
    }

    /**
     * Shared base for the two record-folder helpers, which each nest a records folder inside it.
     */
    private static String getSampleDir(Context context) {
        File dataDir = FileUtils.getApplicationDataDir(context);
        final String importedPackPath;
        if (dataDir == null) {
            importedPackPath = null;
        } else {
            File exportDir = new File(dataDir, "samples");
            if (!exportDir.exists()) {
                boolean dirCreated = exportDir.mkdirs();
                if (!dirCreated) {
                    Log.e("RL Sample Dir", "Directory not created");
                    importedPackPath = "";
                } else {
                    importedPackPath = exportDir.getAbsolutePath();
                }
            } else {
                importedPackPath = exportDir.getAbsolutePath();
            }
        }
        return importedPackPath;
    }

    /**
     * Builds the same samples/records folder as getRecordSampleDir. Only null from getSampleDir is
     * rejected; an empty string is still used as the parent.
     */
    public static String getOrCreateDir(Context context) {
        String sampleDir = getSampleDir(context);
        final String sampleDirPath;
        if (sampleDir == null) {
            sampleDirPath = null;
        } else {
            File exportDir = new File(sampleDir, "records");
            if (!exportDir.exists()) {
                boolean dirCreated = exportDir.mkdirs();
                if (!dirCreated) {
                    Log.e("RL Sample Record Dir", "Directory not created");
                    sampleDirPath = "";
                } else {
                    sampleDirPath = exportDir.getAbsolutePath();
                }
            } else {
                sampleDirPath = exportDir.getAbsolutePath();
            }
        }
        return sampleDirPath;
    }

    public static String getRecordSampleDir(Context context) {
        String sampleDir = getSampleDir(context);
        final String sampleDirPath;
        if (sampleDir == null) {
            sampleDirPath = null;
        } else {
            File exportDir = new File(sampleDir, "records");
            if (!exportDir.exists()) {
                boolean dirCreated = exportDir.mkdirs();
                if (!dirCreated) {
                    Log.e("RL Sample Record Dir", "Directory not created");
                    sampleDirPath = "";
                } else {
                    sampleDirPath = exportDir.getAbsolutePath();
                }
            } else {
                sampleDirPath = exportDir.getAbsolutePath();
            }
        }
        return sampleDirPath;
    }

    public static String getPublicImportDir(Context context) {
        File dataDir = FileUtils.getApplicationDataDir(context);
        final String importedPackPath;
        if (dataDir == null) {
            importedPackPath = null;
        } else {
            File exportDir = new File(dataDir, "Import_pack_here");
            if (!exportDir.exists()) {
                boolean dirCreated = exportDir.mkdirs();
                if (!dirCreated) {
                    Log.e("RL Sample Dir", "Directory not created");
                    importedPackPath = "";
                } else {
                    importedPackPath = exportDir.getAbsolutePath();
                }
            } else {
                importedPackPath = exportDir.getAbsolutePath();
            }
        }
        return importedPackPath;
    }

    public static String getPublicExportDir(Context context) {
        File dataDir = FileUtils.getApplicationDataDir(context);
        final String exportPackPath;
        if (dataDir == null) {
            exportPackPath = null;
        } else {
            File exportDir = new File(dataDir, "Exports");
            if (!exportDir.exists()) {
                boolean dirCreated = exportDir.mkdirs();
                if (!dirCreated) {
                    Log.e("RL Sample Dir", "Directory not created");
                    exportPackPath = "";
                } else {
                    exportPackPath = exportDir.getAbsolutePath();
                }
            } else {
                exportPackPath = exportDir.getAbsolutePath();
            }
        }
        return exportPackPath;
    }

    /**
     * Unlike the String helpers, returns a File, and gives null both when the data folder is
     * missing and when creating the folder fails.
     */
    public static File getPacksDirFile(Context context) {
        File dataDir = FileUtils.getApplicationDataDir(context);
        File importedPackPath;
        if (dataDir == null) {
            importedPackPath = null;
        } else {
            importedPackPath = new File(dataDir, "packs");
            if (!importedPackPath.exists()) {
                boolean dirCreated = importedPackPath.mkdirs();
                if (!dirCreated) {
                    Log.e("RL Sample Dir", "Directory not created");
                    importedPackPath = null;
                }
            }
        }
        return importedPackPath;
    }

    /**
     * init uses this path both for native initialize and for the recorder.
     */
    public static String getRecordDir(Context context) {
        return FileUtils.getMusicSubDir(context, "RemixliveRecords");
    }

    public native void activateRecord(boolean activate);

    public native void trackEvent(int eventCode, int index);

    public native void startPatternWithStarBeat(int index, double startBeat);

    //*******************************style record***************************
    public native void startEventRecording(int patternIndex);

    public native void stopEventRecording(int patternIndex);

    public native void saveEventSequence(int patternIndex, String filePath);

    public native void loadEventSequence(int patternIndex, String filePath);

    public native void unloadEventSequence(int patternIndex);

    public native void undoLastSequence(int patternIndex);

    public native void parseTimedEventsInSequence(int patternIndex);

    public native void setRecordOverdubOn(boolean overdub);

    public native void enableABLink(boolean enabled);

    public native void setABLinkQuantum(int quantum);

    public native void setABLinkLatency(double latency);

    public native void enableFx(boolean enableFx);

    public native void selectFx(Fx_Type fxType);

    public native void setFxParam(float param, float value);

    public native void setFloatParam(SettableParam param, float value);

    public native void setHQRecording(boolean hqRecording);

    public native void setHQLimiter(boolean limiterEnable);

    public native void setTempo(double tempo, boolean forceLink);

    public native void setRoll(boolean rollEnabled, float quantization);

    public native void setGlobalQuantize(float quantize);

    public native void setGlobalDrumQuantize(float quantize);

    public native void setQuantizePatternPlayer(float quantize);

    public native boolean setClockState(boolean newState);

    public native void setMetronomeState(boolean newState);

    public native void setMetronomeVolume(float volume);

    public native void setMetronomeFiles(String metro1FilePath, String metro2FilePath);

    public native void setOneShotRetriggerMode(boolean multiShotsMode);

    public native void onBackground(boolean enableBackground);

    public native void resetPatternPlayer();

    public native int patternPlayerIndex();

    public native void setRecordSequenceOverdub(boolean overdub);

    public native void setRecordNumBeats(int numBeats);

    public native void setMpcMode(boolean enabled);

    public native double getStartBeat(int pattern);

    // fills timedEventsArray through timedEventReceived callbacks from native code
    public SparseArray<List<TimedSequenceEvent>> getTimedEvents(int player) {
        // The returned SparseArray is this engine's own field and is cleared on the next call, so
        // callers must copy anything they keep. The result is complete only if the parse delivers
        // its callbacks before it returns.
        timedEventsArray.clear();
        parseTimedEventsInSequence(player);
        return timedEventsArray;
    }

    /**
     * Rebuilds each player's events as start and end pairs: command 0 sets a start time, and any
     * other value sets an end time. A player's first callback always creates an event, even when
     * it is an end.
     */
    private void timedEventReceived(int currentPlayer, int command, double timeWithoutQuant) {
        List<TimedSequenceEvent> currentArray = timedEventsArray.get(currentPlayer);
        TimedSequenceEvent currentTimedEvent;
        if (currentArray == null) {
            currentArray = new ArrayList<>();
            timedEventsArray.put(currentPlayer, currentArray);
            currentTimedEvent = new TimedSequenceEvent();
            currentArray.add(currentTimedEvent);
        } else {

            currentTimedEvent = currentArray.get(currentArray.size() - 1);
            // A start opens a new event only once the last event is completed; otherwise it
            // overwrites the last event's start, and an end always goes to the last event.
            if (currentTimedEvent.isCompleted() && command == 0) {
                currentTimedEvent = new TimedSequenceEvent();
                currentArray.add(currentTimedEvent);
            }

        }
        if (command == 0) {
            currentTimedEvent.setStartTimeMs((float) timeWithoutQuant);
        } else {
            float startTime = currentTimedEvent.getStartTimeMs();
            // An end less than 1 after a start above 0, including an end earlier than the start,
            // is pushed 2 later. For example, start 100.0 and end 100.5 give end 102.5, while a
            // start of exactly 0 is never adjusted.
            if (currentTimedEvent.getStartTimeMs() > 0 && (timeWithoutQuant - currentTimedEvent.getStartTimeMs()) < 1)
                timeWithoutQuant += 2;
            currentTimedEvent.setEndTimeMs((float) timeWithoutQuant);
        }
    }

    /**
     * Written only by isAlignedWithCross, which stores the last offset phase it was given.
     */
    private double lastPhase;

    /**
     * Reads the phase from the cross-sync service, shifts and wraps it, then returns it only if it
     * lies beyond lastPhaseFromOffset. So -1 means either a failed remote call or no advance, and
     * callers cannot tell which.
     */
    double isAlignedWithCross(double beat, double lastPhaseFromOffset) {
        double ret = 0;
        try {
            // If the remote call fails, -1 is returned.
            ret = RLEngineService.crossSyncService.getPhase();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
        // Wraps by adding 4 until the value is not negative; for example, phase 1.5 and beat 3
        // give -1.5, then 2.5. A beat of 0 or less leaves the phase unshifted and unwrapped.
        if (beat > 0) {
            ret -= beat;
            while (ret < 0) {
                ret += 4;
            }
        }


        lastPhase = lastPhaseFromOffset;
        // Continuing that example, lastPhaseFromOffset 2.0 gives 2.5, while 3.0 or more gives -1,
        // since ties also fail.
        if (lastPhase >= ret) ret = -1;

        return ret;
    }
}
