/*
 * Bridges Java to the native audio engine in native-lib and manages one live engine at a time.
 * createInstance builds the object and runs init, which reads the device's audio properties and
 * preferences, configures and initializes the native side, and starts a per-frame loop. Only after
 * init returns does createInstance notify the registered Listener objects; deleteInstance notifies
 * them first, then shuts the engine down and clears it. Most members are thin native calls. The
 * Java-side logic covers listener bookkeeping, NotificationCenter registration with JNI signatures
 * looked up by enum ordinal, and collecting note items that parsing delivers as colon-separated
 * strings into shared buffers, which the getters copy and clear.
 */
package com.evlevan.common.nativeInterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Choreographer;

import com.evlevan.common.R;
import com.evlevan.common.app.AbstractApplication;
import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.objects.MidiDeviceInfo;
import com.evlevan.common.objects.MidiLearnable;
import com.evlevan.common.objects.NoteItem;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.service.RLEngineService;
import com.evlevan.common.utils.FXUtils;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.common.utils.StorageUtils;
import com.evlevan.common.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RLEngine
{
    /**
     * Callbacks that bracket the engine's life: engineDidStart runs after createInstance has
     * finished init, and engineWillStop runs before exit shuts the native side down. addListener
     * and removeListener also fire them at once when an engine is live, so a listener sees a
     * matching pair whether it registers before or after startup.
     */
    public interface Listener {
        void engineDidStart();
        void engineWillStop();
    }

    /**
     * Device model strings compared against Build.MODEL in init; a listed model gets audio engine
     * id "1" as its default instead of "0".
     */
    public static List<String> incompatibleAAudioModels = new ArrayList<>();
    public static PadWrapperInfo currentPreviewInfo = null;

    static {
        incompatibleAAudioModels.add("SM-G965F");
        incompatibleAAudioModels.add("SM-G965F/DS");
    }

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and no notification order is
     * guaranteed when createInstance and deleteInstance iterate it.
     */
    protected static Set<Listener> listeners = new HashSet<>();

    /**
     * The immediate engineDidStart call happens even if the listener was already in the set, so a
     * repeated add notifies it again.
     */
    public static void addListener(Listener listener) {
        listeners.add(listener);

        if (instance != null)
            listener.engineDidStart();
    }

    /**
     * engineWillStop is sent before removal and only while an instance exists; removing a listener
     * that was never added still triggers that call.
     */
    public static void removeListener(Listener listener) {
        if (instance != null)
            listener.engineWillStop();

        listeners.remove(listener);
    }

    /**
     * Compared by the frame callback and called through by init, so it must point at the engine
     * being initialized before init runs.
     */
    public static RLEngine instance = null;
    public static int NUM_STEPS_PER_BEAT = 8;
    /**
     * Quantize amount that enableRecordQuantize sends to the native recorder when quantizing is
     * switched on.
     */
    public static double RECORD_QUANTIZE_VALUE = 0.25;
    /**
     * Passed to initialize as it stands, so it has to be set before createInstance for the native
     * engine to see it.
     */
    public static boolean recordGranted = false;

    /**
     * The instance field is assigned before init so that init's calls through instance reach this
     * new object. Listeners are notified only after init returns, so they can already use the
     * native engine.
     */
    public static void createInstance(Context context) {
        instance = new RLEngine();

        instance.init(context);

        for(Listener listener : listeners) {
            listener.engineDidStart();
        }
    }

    /**
     * Must only run while an instance exists, because instance.exit() throws a
     * NullPointerException on null. Listeners hear engineWillStop while the engine still works.
     * Setting instance to null afterwards also stops the frame callback from reposting itself.
     */
    public static void deleteInstance()
    {
        for(Listener listener : listeners) {
            listener.engineWillStop();
        }

        instance.exit();
        instance = null;
    }

    public enum SessionLayout {
        SLSession,
        SLMixer,
        SLFx,
        SLCollection,
        SLEdit;
    }

    /**
     * enum defining differents FX
     */
    public enum Fx_Type {
        NONE,
        DELAY,
        FILTER,
        FLANGER,
        REVERB,
        PING_PONG_DELAY,
        WHOOSH,
        CHORUS,
        PHASER,
        WAVESHAPER,
        DUSTY_LP,
        BAND_CRUSHER,
        ANALOG_LP,
        ANALOG_LPv2,
        HAUNTED_FLANGER,
        DREAM_COMB,
        DISCO_VAPOR,
        AUTOPAN,
        DISTORTION,
        REVERB_DEFAULT,
        WOBBLEIZER,
        BIFILTER,
        BITCRUSHER,
        TAPELOFI,
        SURGEPHASER,
        VINTAGE_CHORUS,
        CLASSIC_CHORUS,
        DUB_DELAY,
        AUTOGATE,
        ROLL,
        LIMITER
    }

    /**
     * enum referencing all parameters the engine can notify listeners about
     */
    public enum ListenableParam {
        /**
         * Each constant's ordinal is both the index into callbackSignature and the id sent to
         * NotificationCenter. Constants must not be reordered, and a new one needs a signature at
         * the same position.
         */
        MASTER_VU_METER,
        MASTER_CLOCK_STEP,
        MASTER_CLOCK_STATE,
        RECORD_COUNTDOWN_BEAT_NORMAL,
        _TEMPO,
        FX_ENABLED,
        FX_PARAM_DEPRECATED,
        ABL_PEERS_NUMBER,
        _SNAP_EDIT_BEAT,
        PLAYFOLLOW_SELECTION,
        PLAYFOLLOW_FUTURE_SELECTION,
        PLAYFOLLOW_SELECTION_DENIED,
        PLAYFOLLOW_PLAYING,
        PLAYFOLLOW_LOOPING,
        PLAYFOLLOW_ENABLED,
        RECORD_UNDO_POSSIBLE,
        _RECORD_FOLLOW_NEXT,
        SESSION_RENDERING_STATE,
        SESSION_RENDERING_PROGRESS,
        SONG_EDIT_UNDO_POSSIBLE,
        SONG_EDIT_REDO_POSSIBLE,
        SONG_OUTOFBOUNDS_ERROR,
        _PAD_SELECTION,
        _GRID_SELECTION,
        _FX_SELECTION,
        _SELECTED_FX_CHANNEL,
        FX_PARAM_X,
        FX_PARAM_Y,
        _SCALE_TYPE,
        _SCALE_KEY,
        _SESSION_LAYOUT,
        _RECORD_MODE,
        _RECORD_ARMED,
        _DRUM_KEYBOARD_LAYOUT,
        MIDI_DEVICE_ID_CONNECT,
        WAVEFORM_READY,
        MASTER_VU_METER_STEREO,
        MIDI_MAPPING_CHANGED,
        _PROJECT_LIST_OPEN,
        _PROJECT_LOAD,
        _PROJECT_LIST_SELECT,
        _MASTER_VOLUME,
        _LIVESET_PREVIOUS,
        _LIVESET_NEXT,
        _LIVESET_STOP,
        INPUT_VU_METER_STEREO,
        _INPUT_VOLUME,
        _AUDIOBUS_INPUT_CONNECTED,
        _INPUT_TYPE_SELECTED,
        _SC_NUM_INPUT_PAIRS,
        _SC_INPUT_PAIR_SELECTED,
        FX_PARAMS_COMBINED,
        _TARGET_KEY,
        _TARGET_SCALE,
        _KEY_MATCH,
        _PACK_KEY,
        _PACK_SCALE,
        _MUTE_MASTER,
        _FX_BIFILTER,
        _FX_BIFILTER_HZ,
        _RECORD_VELOCITY,
        _DRUM_REPEAT_IN_BEATS
    }

    /**
     * enum referencing all float settable parameters possible for the library
     */
    public enum SettableFloatParam {
        SNAP_EDIT_BEAT,
        MASTER_VOLUME,
        INPUT_VOLUME,
        FX_BIFILTER_VALUE,
        RECORD_VELOCITY,
        DRUM_REPEAT_IN_BEATS
    }

    /**
     * enum referencing all int settable parameters possible for the library
     */
    public enum SettableIntParam {
        PAD_SELECTION,
        GRID_SELECTION,
        FX_SELECTION,
        SELECTED_FX_CHANNEL,
        SCALE_TYPE,
        SCALE_KEY,
        SESSION_LAYOUT,
        RECORD_MODE,
        RECORD_ARMED,
        DRUM_KEYBOARD_LAYOUT,
        PROJECT_LIST_OPENED,
        PREFERRED_FX_LAYOUT,
        PREFERRED_MIXER_LAYOUT,
        PREFERRED_KEYBOARD_LAYOUT,
        INPUT_MONITORING,
        INPUT_TYPE_SELECT,
        SC_SELECT_INPUT_PAIR,
        TARGET_KEY,
        TARGET_SCALE,
        KEY_MATCH,
        PACK_KEY,
        PACK_SCALE
    }

    /**
     * enum of different type of audio analysis
     */
    public enum AnalysisType {
        ANALYSIS_RESULT_BPM,
        ANALYSIS_RESULT_BEATS,
        ANALYSIS_RESULT_DURATION,
        ANALYSIS_RESULT_SAMPLERATE,
        ANALYSIS_RESULT_KEY,
        ANALYSIS_RESULT_DOWNBEAT_POSITION_IN_S,
        NUM_ANALYSIS_RESULTS
    }

    public enum StemExportFormat {
        stemExportWave,
        stemExportFlac,
        stemExportOgg,
        numStemExportFormats
    }

    public enum DrumKeyboardLayout {
        drumKeyboardHidden,
        drumKeyboardChromatic,
        drumKeyboardScale
    }

    /**
     * Storage locations, kept here for the callers that ask the engine for them; StorageUtils
     * creates the directories.
     */
    public static String getPrivateImportDir(Context context) {
        // Each of these four storage methods only delegates to StorageUtils with the same context.
        return StorageUtils.getPrivateImportDir(context);
    }

    public static File getPacksDirFile(Context context) {
        return StorageUtils.getPacksDirFile(context);
    }

    public static String getPublicImportDir(Context context) {
        return StorageUtils.getPublicImportDir(context);
    }

    public static String getPublicExportDir(Context context) {
        return StorageUtils.getPublicExportDir(context);
    }

    /**
     * Set by init from the numCols and numRows resources; zero until then.
     */
    public int numTracks = 0;
    public int numPlayersByGrid = 0;
    public int numTotalPlayers = 0;

    public native boolean willMixProjects();
    /**
     * Maps a player type to the first index of its transient players. Type 0 asks the native loop
     * range, type 2 the native sequence range, and every other value, 1 included, returns 0.
     */
    public static int transientPlayerIdxStart(int playerType)
    {
        if(playerType == 0) {
            return transientLoopPlayerIdxStart();
        }
        else if(playerType == 2) {
            return transientSeqPlayerIdxStart();
        }
        return 0;
    }
    private static native int transientSeqPlayerIdxStart();
    private static native int transientLoopPlayerIdxStart();
    public static native int transientRowIdx();
    public static native float getMaxSequenceLengthInBeats();
    public static native int numStepsPerBeat();
    public static native double numSequenceTicksPerBeat();

    public RLTrack tracks = new RLTrack();
    public RLPlayer players = new RLPlayer();
    public RLSongTracks songTracks = new RLSongTracks();

    /**
     * Native pointers held as longs. doFrame copies them into an array each frame and passes them
     * to wakeTimeSyncedNotificationSenders.
     */
    private List<Long> timeSyncedNotificationSenders = new ArrayList<>();

    /**
     * Appends without checking for duplicates, so a pointer registered twice appears twice in the
     * array passed each frame.
     */
    public void registerTimeSyncedNotificationSenderForChoregrapherCallback(long pointer_to_notification_sender) {
        timeSyncedNotificationSenders.add(pointer_to_notification_sender);
    }

    // JNI callback signatures, indexed by ListenableParam ordinal
    private static final String[] callbackSignature = new String[]{
            "(F)V", //MASTER_VU_METER
            "(I)V", //MASTER_CLOCK_STEP
            "(I)V", //MASTER_CLOCK_STATE
            "(F)V", //RECORD_COUNTDOWN_BEAT_NORMAL
            "(D)V", //TEMPO
            "(I)V", //FX_ENABLED
            "([FI)V",//FX_PARAM
            "(I)V", //ABL_PEERS_NUMBER
            "(F)V", //SNAP_EDIT_BEAT
            "(I)V", //PLAYFOLLOW_SELECTION
            "(I)V", //PLAYFOLLOW_FUTURE_SELECTION
            "(I)V", //PLAYFOLLOW_SELECTION_DENIED
            "(I)V", //PLAYFOLLOW_PLAYING
            "(Z)V", //PLAYFOLLOW_LOOPING
            "(Z)V", //PLAYFOLLOW_ENABLED
            "(Z)V", //RECORD_UNDO_POSSIBLE
            "(I)V", //_RECORD_FOLLOW_NEXT
            "(I)V", //SESSION_RENDERING_STATE
            "(F)V", //SESSION_RENDERING_PROGRESS
            "(Z)V", //SONG_EDIT_UNDO_POSSIBLE
            "(Z)V", //SONG_EDIT_REDO_POSSIBLE
            "(Z)V", //SONG_OUTOFBOUNDS_ERROR
            "(I)V", //PAD_SELECTION
            "(I)V", //GRID_SELECTION
            "(I)V", //FX_SELECTION
            "(I)V", //SELECTED_FX_CHANNEL
            "(F)V", //FX_PARAM_X
            "(F)V", //FX_PARAM_Y
            "(I)V", //SCALE_TYPE
            "(I)V", //SCALE_KEY
            "(I)V", //SESSION_LAYOUT
            "(I)V", //RECORD_MODE
            "(I)V", //RECORD_ARMED
            "(I)V", //DRUM_KEYBOARD_LAYOUT
            "(I)V", //MIDI_DEVICE_ID_CONNECT
            "(I)V", //WAVEFORM_READY
            "(I)V", //MASTER_VU_METER_STEREO
            "(I)V", //MIDI_MAPPING_CHANGED
            "(I)V", //_PROJECT_LIST_OPEN
            "(I)V", //_PROJECT_LOAD
            "(I)V", //_PROJECT_LIST_SELECT
            "(F)V", //_MASTER_VOLUME
            "(I)V", //_LIVESET_PREVIOUS
            "(I)V", //_LIVESET_NEXT
            "(I)V", //_LIVESET_STOP
            "(I)V", //INPUT_VU_METER_STEREO
            "(F)V", //_INPUT_VOLUME
            "(I)V", //_AUDIOBUS_INPUT_CONNECTED
            "(I)V", //_INPUT_TYPE_SELECTED
            "(I)V", //_SC_NUM_INPUT_PAIRS
            "(I)V", //_SC_INPUT_PAIR_SELECTED
            "(I)V", //FX_PARAMS_COMBINED
            "(I)V", //_TARGET_KEY
            "(I)V", //_TARGET_SCALE
            "(I)V", //_KEY_MATCH
            "(I)V", //_PACK_KEY
            "(I)V", //_PACK_SCALE
            "(I)V", //_MUTE_MASTER
            "(I)V", //_FX_BIFILTER
            "(F)V", //_FX_BIFILTER_HZ
            "(F)V", //_RECORD_VELOCITY
            "(F)V", //_DRUM_REPEAT_IN_BEATS
            "(F)V"
    };

    static {
        // Runs when the class is initialized, so the library is loaded before any native method
        // below is called.
        System.loadLibrary("native-lib");
    }

    public native String[] getMidiLearningFamilies();
    public native String[] getMidiLearningSectionsFor(String family);
    public native MidiLearnable[] getMidiLearningLearnablesIn(String section, String family);
    public native void startLearning(String id);
    public native void stopLearning();
    public native void clearLearnable(String id);
    public native void finishDeviceMappingForLearning();
    public native void startDeviceMappingForLearning(String id);
    public native void delayedMidiInit();

    public native boolean isEventRecording(int index);
    public native void startEventRecording(int index);
    public native void stopEventRecording(int index, boolean force);

    public native void setTimelineSnapInBeats(double beat);
    private native void setRecordQuantizeValue(double value);
    /**
     * Sends RECORD_QUANTIZE_VALUE (0.25 unless changed) when enabled and 0 when disabled. A change
     * to the static field only takes effect on the next call.
     */
    public void enableRecordQuantize(boolean enabled)
    {
        setRecordQuantizeValue(enabled ? RECORD_QUANTIZE_VALUE : 0);
    }

    public native void enableRecordPrecount(boolean enabled);
    public native void setRecordNumBeats(int numBeats);
    public native void setRecordOverdubOn(boolean isOverdub);
    public native void resetPatternPlayer();
    public native void setQuantizePatternPlayer(float quantize);
    public native void activateRecord(boolean activate);
    public native void clearSequence(int playerIdx, boolean force);
    /**
     * Convenience overload that always passes force as false.
     */
    public void clearSequence(int playerIdx)
    {
        clearSequence(playerIdx, false);
    }
    public native void undoLastSequence(int playerIdx);
    public native void stopAnyRecordAndPlayBack();
    public native void setSongLoopIn(float beat);
    public native void setSongLoopOut(float beat);
    public native void moveSongLoop(float beat);
    public native void createSequence(double lengthInPosition, String fileName);
    public native void setSequenceLengthInBeats(int playerIndex, double lengthInPosition);
    public native void setStemsExportAudioFormat(int value);
    public native void setStemsExportAudioSampleRate(int value, int formatIndex);
    public native void setStemsExportAudioBitDepth(int value, int formatIndex);
    public native void setStemsExportOGGAudioQuality(int value);

    // Player
    public native int getSampleWaveform(String filename, float[] waveform, float pcm_mNormalisationFactor,  float waveFormHeightPerTrack);
    public native void loadEventSequence(int playerIndex, String filename);
    public native void setSequenceFileReference(int playerIndex, String filename);
    public native void unloadEventSequence(int playerIndex);
    public native void saveEventSequence(int playerIndex, String filename);
    public native void addNoteItem(int playerIndex, int row, int step);
    public native void addNoteItemWithDurationAndStartOffset(int playerIndex, int row, int step, int duration, int offset);
    public native void removeNoteItem(int playerIndex, long noteID);
    public native void removeNoteItems(int playerIndex, long[] noteIDArray);
    public native void moveNoteItem(int playerIndex, long noteID, float beat);
    public native void moveNoteItemStart(int playerIndex, long noteID, int step);
    public native double getSequenceLengthInBeats(int playerIndex);
    public native boolean isSongSequenceRecording();
    public native void startSongSequenceRecording();
    public native void stopSongSequenceRecording();
    public native int getSongSequencePlayerIdx();
    public native void moveRelativeSongSequenceNoteItems(long barPosition, long[] noteIdArray, float relativeBeat);
    public native void moveRelativeSongSequenceNoteItemsStart(long barPosition, long[] noteIdArray, float relativeStep);
    public native void resizeNoteItemFromSequence(int playerIndex, long noteID, float beatDuration);
    public native void resizeRelativeNoteItemFromSequence(int playerIndex, long noteID, float relativeBeatDuration);
    public native void resizeRelativeSongSequenceNoteItems(long barPosition, long[] noteIdArray, float relativeBeatDuration);
    public native void setNoteItemOffsetFromSequence(int playerIndex, long noteID, float beatDuration);
    public native void setNoteItemVelocityFromSequence(int playerIndex, long noteID, float velocity);
    public native void setNoteItemPitchFromSequence(int playerIndex, long noteID, float pitch);
    public native void setNoteItemRollFromSequence(int playerIndex, long noteID, float roll);
    public native void undoEditSequence(int playerIndex);
    public native void redoEditSequence(int playerIndex);

    // Others
    public native MidiLearnable[] retrieveAndResetRecentlyModifiedLearnables();
    public native MidiDeviceInfo getMidiDeviceInfo(int deviceId);
    /**
     * These parse calls return nothing. The getters below read their results from the buffers that
     * noteItemReceived and noteItemsByPlayerReceived fill.
     */
    private native void parseNoteItemsInSequence(int playerIndex, boolean quantize);
    private native void parseNoteItemsInSequenceFile(String file);
    private native void parseNoteItemsByPlayersInSequence(int playerIndex);
    private native void parseUpdatedNoteItems(int playerIndex, boolean getAll, int updateIndex);
    private native boolean convertSequenceTo8x6Internal(String filenameIn, String filenameOut, int newcols, int newrows);

    /**
     * Phase seen by the previous isAlignedWithCross call, starting at 0.0.
     */
    private double lastPhase;
    /**
     * Scratch buffers filled during a parse. Each getter clears them before and after, so results
     * never carry over from one call to the next.
     */
    private HashMap<Integer, List<NoteItem>> noteItemArrayByPlayer = new HashMap<>();
    private List<NoteItem> noteItemArray = new ArrayList<>();

    /**
     * A negative updateIndex reparses the whole sequence for playRow; otherwise only updates from
     * updateIndex are requested. The returned map is a new HashMap holding the same lists built
     * during parsing, so clearing the field afterwards leaves the caller's lists intact.
     */
    public Map<Integer, List<NoteItem>> getNoteItemArrayByPlayer(int playRow, int updateIndex) {
        noteItemArrayByPlayer.clear();
        if (updateIndex < 0) {
            parseNoteItemsByPlayersInSequence(playRow);
        } else {
            parseUpdatedNoteItems(playRow, true, updateIndex);
        }

        HashMap<Integer, List<NoteItem>> resultsListByPLayer = new HashMap<>(noteItemArrayByPlayer);

        noteItemArrayByPlayer.clear();

        return resultsListByPLayer;
    }

    /**
     * Shortcut that passes updateIndex -1, forcing a full parse.
     */
    public synchronized List<NoteItem> getNoteItemArray(int playerIndex, boolean isQuantized)
    {
        return getNoteItemArray(playerIndex, isQuantized, -1);
    }

    /**
     * Follows the same clear, parse, copy, clear steps as getNoteItemArray, but reads notes from a
     * sequence file instead of a loaded player. It is synchronized with the other list getters
     * because they share noteItemArray.
     */
    public synchronized List<NoteItem> getNoteItemArrayFromFile(String file) {
        noteItemArray.clear();

        parseNoteItemsInSequenceFile(file);

        List<NoteItem> updatedList = new ArrayList<>(noteItemArray);

        noteItemArray.clear();

        return updatedList;
    }

    /**
     * With updateIndex below 0, the full sequence is parsed using the quantize flag. From 0
     * upward, parseUpdatedNoteItems is called with getAll false and isQuantized goes unused. The
     * copy is taken before the final clear, so the caller's list survives it.
     */
    public synchronized List<NoteItem> getNoteItemArray(int playerIndex, boolean isQuantized, int updateIndex)
    {
        noteItemArray.clear();

        if (updateIndex < 0) {
            parseNoteItemsInSequence(playerIndex, isQuantized);
        } else {
            parseUpdatedNoteItems(playerIndex, false, updateIndex);
        }

        List<NoteItem> updatedList = new ArrayList<>(noteItemArray);

        noteItemArray.clear();

        return updatedList;
    }

    public NoteItem getNoteItemByNoteId(int playerIndex, long noteId)
    {
        noteItemArray.clear();

        NoteItem selectedNoteItem = null;

        if (noteItemArray.size() == 0) {
            selectedNoteItem = null;
        } else {
            selectedNoteItem = noteItemArray.get(0);
        }
        noteItemArray.clear();
        return selectedNoteItem;
    }

    /**
     * Expects at least 16 colon-separated fields: id, row, step, looptime, velocity, offset,
     * duration, pitch, midi note, selected flag, upper-row pitch flag, drum sequencer index, roll
     * and three more flags. Fields 9, 10 and 2 are read before the try, so a non-numeric value
     * there throws out of the method. Fewer than 16 fields throws an index exception.
     */
    private NoteItem createNoteItemWithString(String noteString)
    {
        String[] noteArray = noteString.split(":");

        boolean selected = Integer.parseInt(noteArray[9]) == 1;
        boolean upperRowMidiPitchMode = Integer.parseInt(noteArray[10]) == 1;

        // A negative step drops the note; both callers skip a null result.
        if (Integer.parseInt(noteArray[2]) < 0) {
            return null;
        }

        try {
            long noteIndex = Long.parseLong(noteArray[0]);
            int row = Integer.parseInt(noteArray[1]);
            int step = Integer.parseInt(noteArray[2]);
            int looptime = Integer.parseInt(noteArray[3]);
            float velocity = Float.parseFloat(noteArray[4]);
            float offset = Float.parseFloat(noteArray[5]);
            int duration = Integer.parseInt(noteArray[6]);
            float pitch = Float.parseFloat(noteArray[7]);
            int midiNote = Integer.parseInt(noteArray[8]);
            // Rounds by adding 0.5 and truncating: "2.6" becomes 3 and "2.4" becomes 2, while a
            // small negative such as "-0.7" truncates to 0.
            int drumSequencerIndex = (int)(Float.parseFloat(noteArray[11]) + 0.5f);
            float roll = Float.parseFloat(noteArray[12]);
            boolean followerModeActivateRoll = Integer.parseInt(noteArray[13]) == 1;
            boolean composeInKey = Integer.parseInt(noteArray[14]) == 1;
            boolean snapEditToPitch = Integer.parseInt(noteArray[15]) == 1;

            return new NoteItem(noteIndex, row, step, looptime, velocity, offset, duration, pitch, midiNote, selected, upperRowMidiPitchMode, drumSequencerIndex, roll, followerModeActivateRoll, composeInKey, snapEditToPitch);
        } catch (NumberFormatException e) {
            MobileServices.Crash.INSTANCE.logException(e);
            return null;
        }
    }

    /**
     * The list for rowIndex is created and stored before the note is parsed, so a row whose only
     * note is dropped still appears with an empty list.
     */
    private void noteItemsByPlayerReceived(int rowIndex, String noteString) {
        List<NoteItem> noteItemsParsedArray;
        if (noteItemArrayByPlayer.get(rowIndex) != null) {
            noteItemsParsedArray = noteItemArrayByPlayer.get(rowIndex);
        } else {
            noteItemsParsedArray = new ArrayList<>();
            noteItemArrayByPlayer.put(rowIndex, noteItemsParsedArray);
        }

        NoteItem noteItem = createNoteItemWithString(noteString);

        if (noteItem != null) {
            noteItemsParsedArray.add(noteItem);
        }
    }

    /**
     * Appends to the buffer that the list getters copy out; a dropped note leaves it unchanged.
     */
    private void noteItemReceived(String noteString) {
        NoteItem noteItem = createNoteItemWithString(noteString);
        if (noteItem != null) {
            noteItemArray.add(noteItem);
        }
    }

    /**
     * Defaults to 8 columns and 6 rows; the four-argument overload passes any size through.
     */
    public boolean convertSequenceTo8x6(String filenameIn, String filenameOut) {
        return convertSequenceTo8x6Internal(filenameIn, filenameOut, 8, 6);
    }

    public boolean convertSequenceTo8x6(String filenameIn, String filenameOut, int newcols, int newrows)
    {
        return convertSequenceTo8x6Internal(filenameIn, filenameOut, newcols, newrows);
    }

    public native void wakeTimeSyncedNotificationSenders(long[] pointer_to_senders, int numTimedSyncNotificationSenders);

    // AbletonLink  --  Start
    double isAlignedWithCross(double crossSyncLatencyInBeats, double epsilon)
    {
        double phase = 0.0;
        try {
            phase = RLEngineService.crossSyncService.getPhase();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1.0;
        }
        if(crossSyncLatencyInBeats > 0.0) {
            phase -= crossSyncLatencyInBeats;
            // Keeps adding 4 until the value is non-negative, so even a latency above 4 beats
            // leaves a phase of 0 or more.
            while(phase < 0.0)
                phase += 4;
        }
        // lastPhase is updated even when -1.0 is returned, so after a wrap the next forward step
        // is accepted again.
        double previousPhase = lastPhase;
        lastPhase = phase;
        if(phase <= previousPhase) {
            return -1.0;
        }
        return phase;
    }
    public native void enableABLink(boolean enabled);
    public native void enableABLinkStartStopSync(boolean enabled);
    public native void setABLinkLatency(double crossSyncLatencyInBeats);
    public native void setABLinkQuantum(int quantum);
    // AbletonLink -- End

    public native boolean getPlayFollow();
    public native void setPlayFollow(boolean enabled);
    public native int getPlayFollowSelectedPlayerState();
    public native int getPlayFollowSelectedPlayerIndex();
    public native void enableLiveSet(boolean enabled);

    public native void setAudioEngine(int engineId);
    public native int getCurrentAudioEngine();
    public native int getCurrentSampleRate();
    public native int getCurrentBufferSize();

    public native boolean initialize(Context context, int bufferSize, int sampleRate, int numCols, int numRows,
            String recordPath, boolean recordGranted, boolean fxEnabled, boolean defaultEnabled, boolean isPhone);
    public native boolean shutdown();

    public native void setAudioDeviceEnabled(boolean isUserInput);

    public native void enableFx(boolean enabled);
    public native void selectFx(Fx_Type type);
    public native void setFxParam(float value, float param);
    public native void setLineState(int paramType, boolean state, int muteDirection);
    public native void setHQRecording(boolean hqRecording);
    public native void setHQLimiter(boolean hqLimiter);
    public native void setOneShotRetriggerMode(boolean retrigger);
    public native void setRoll(boolean enabled, float rollFactor);
    public native void setGlobalQuantize(float quantize);
    public native void setGlobalDrumQuantize(float quantize);
    public native void enableStemsExport(boolean enabled);
    public native void setRecordSequenceOverdub(boolean overdub);

    public native void enablePadAudioRecord(boolean enabled);

    // setup part -- Start
    public native boolean setClockState(int clock_state);
    public native void setTempo(double newTempo, boolean sendSync);
    // setup part -- End

    /**
     * @brief Sets a settable parameter of the engine
     * @param type type of parameter to modify
     * @param parameter new value
     */
    public native void setIntParam(SettableIntParam type, int parameter);
    public native void setFloatParam(SettableFloatParam type, float parameter);


    // AudioRecording -- Start
    public RLRecorder recorder;
    // AudioRecording -- End



    public void init(Context context)
    {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Fallbacks for when the platform reports nothing usable. A null or non-numeric property
        // keeps these values, and only the parse failure is logged.
        int sampleRateDefaultValue = 44100;
        int bufferSizeDefaultValue = 512;

        String sampleRateStr = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String bufferSizeStr = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

        if (sampleRateStr != null) {
            try {
                sampleRateDefaultValue = Integer.parseInt(sampleRateStr);
            } catch (NumberFormatException e) {
                MobileServices.Crash.INSTANCE.logException(e);
            }
        }
        if (bufferSizeStr != null) {
            try {
                bufferSizeDefaultValue = Integer.parseInt(bufferSizeStr);
            } catch (NumberFormatException e) {
                MobileServices.Crash.INSTANCE.logException(e);
            }
        }

        // With 8 columns and 6 rows, numTracks is 8, numPlayersByGrid is 48 and numTotalPlayers is
        // 144, three players per grid cell.
        int numCols = context.getResources().getInteger(R.integer.numCols);
        int numRows = context.getResources().getInteger(R.integer.numRows);

        numTracks = numCols;
        numPlayersByGrid = numTracks * numRows;
        numTotalPlayers = numPlayersByGrid * 3;

        boolean fxEnabled = context.getResources().getBoolean(R.bool.eq_enabled);

        String audioEngineIdDefault = "1";

        // Engine id "0" needs both a model outside incompatibleAAudioModels and
        // Utils.hasOreoMR1(); any other case gets "1".
        if (!incompatibleAAudioModels.contains(Build.MODEL) && Utils.hasOreoMR1()) {
            audioEngineIdDefault = "0";
        } else {
            audioEngineIdDefault = "1";
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // The default is written only when no choice is stored, so a saved engine choice is never
        // overwritten here.
        if (!pref.contains("audio_engine"))
            pref.edit().putString("audio_engine", audioEngineIdDefault).apply();

        final int audioWorkerSizeDefault = 100;

        // Stored as a percentage; the default 100 becomes 1.0f further down.
        int audioWorkerSize = pref.getInt("async_worker_size_factor", audioWorkerSizeDefault);

        // The stored value takes precedence over the computed default; parseInt below throws if
        // the stored string is not a number.
        String audioEngineId = pref.getString("audio_engine", audioEngineIdDefault);
        if (audioEngineId != null) {
            audioEngineIdDefault = audioEngineId;
        }
        int engineIdValue = Integer.parseInt(audioEngineIdDefault);
        MobileServices.Crash.INSTANCE.setString("Audio Engine", RLUtils.audioEngineIdToAudioEngineName(engineIdValue));

        setTargetProduct(AbstractApplication.TARGET_PRODUCT);
        setAudioEngine(Integer.parseInt(audioEngineIdDefault));
        boolean isPhone = !context.getResources().getBoolean(R.bool.is_tablet);
        // initialize receives the application context instead of the context passed in, along with
        // the probed buffer size and sample rate and a fixed defaultEnabled of true.
        initialize(AbstractApplication.getContext(), bufferSizeDefaultValue, sampleRateDefaultValue, numCols, numRows,
                StorageUtils.getRecordPath(context), recordGranted, fxEnabled, true, isPhone);

        // Runs only when the latency preference is missing, seeding it from the buffer duration.
        // For example, 512 * 1000 / 44100 = 11 ms after integer division. commit writes it
        // synchronously.
        int latency = pref.getInt("abl_latency_compensation_seekbar", -1);
        if (latency < 0) {
            SharedPreferences.Editor edit = pref.edit();

            // latency is expressed in ms
            latency = bufferSizeDefaultValue * 1000 / sampleRateDefaultValue;
            edit.putInt("abl_latency_compensation_seekbar", latency);
            edit.commit();
        }
        MobileServices.Crash.INSTANCE.setBool("Use Async Mode", true);
        // These calls go through the static instance, which createInstance has already pointed at
        // this object; calling init on a different object would configure whatever instance holds.
        instance.setAsyncAudio(true);
        float audioWorkerSizeFloat = audioWorkerSize / 100f;
        MobileServices.Crash.INSTANCE.setFloat("Async Worker Buffer Size", audioWorkerSizeFloat);
        instance.setAsyncWorkerBufferSizeFactor(audioWorkerSizeFloat);

        // The list is sent only when it has at least one entry.
        if(FXUtils.fxUIList.length > 0) {
            instance.setFxUIList(FXUtils.fxUIList);
        }

        // Return values are discarded; these calls are made for their side effect in StorageUtils.
        StorageUtils.getPublicImportDir(context);
        StorageUtils.getPublicExportDir(context);

        recorder = new RLRecorder(context, 2);
        // Starts the per-frame loop last, after the native engine has been initialized.
        Choreographer.getInstance().postFrameCallback(timedSyncedCallback);
    }

    /**
     * Reposts itself on every frame, so listeners refresh once per display frame while this engine
     * is the live instance.
     */
    private Choreographer.FrameCallback timedSyncedCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // Once this engine is no longer the live instance, the callback returns without
            // reposting, which ends the loop for good.
            if (instance != RLEngine.this) {
                return;
            }
            refreshAllListeners();
            // A fresh array is built each frame from the current sender list, so a sender
            // registered mid-session is included from the next frame.
            long[] senders = new long[timeSyncedNotificationSenders.size()];
            for (int i = 0; i < senders.length; i++) {
                senders[i] = timeSyncedNotificationSenders.get(i);
            }
            wakeTimeSyncedNotificationSenders(senders, senders.length);
            Choreographer.getInstance().postFrameCallback(timedSyncedCallback);
        }
    };

    public native void refreshAllListeners();

    public void exit()
    {
        // Removes this object's engine notifications before the native shutdown.
        unRegisterListener(this);
        shutdown();
    }

    public native void setPreferredKeyboardLayout(int layoutId);

    public native int getPreviewPlayerIndex();
    public native int getStemPreviewPlayerIndex();
    public native void startRenderingCurrentSession(String fileName);
    public native void stopRenderingCurrentSession();

    public native void toggleSelectedSequencePlayState(boolean releaseRestartAfter);
    public native void forceStopClock(boolean stopForRender);

    /**
     * Looks up callbackSignature by the parameter's ordinal and registers with target ENGINE and
     * index 0. The signature is the JNI descriptor that the method named by callback_function_name
     * on object must match; for example, "(F)V" is a method taking one float and returning void.
     */
    public void registerListener(ListenableParam parameter, String callback_function_name, Object object){
        String javaClassName = NotificationCenter.getClassName(object);

        NotificationCenter.instance.registerListener(NotificationCenter.TargetType.ENGINE, 0, parameter.ordinal(),
                                        javaClassName, callback_function_name, callbackSignature[parameter.ordinal()],
                                        object);
    }

    /**
     * Performs the same ordinal lookup as registerListener, but goes through NotificationCenter's
     * time-synced registration.
     */
    public void registerTimeSyncedListener(ListenableParam parameter, String callback_function_name, Object object){
        String javaClassName = NotificationCenter.getClassName(object);

        NotificationCenter.instance.registerTimeSyncedListener(NotificationCenter.TargetType.ENGINE, 0, parameter.ordinal(),
                javaClassName, callback_function_name, callbackSignature[parameter.ordinal()],
                object);
    }

    /**
     * Removes object for one parameter only; the overload below removes all of its engine
     * registrations.
     */
    public void unRegisterListener(ListenableParam parameter, Object object){
        NotificationCenter.instance.unRegisterListenerForOneParam(NotificationCenter.TargetType.ENGINE, 0, parameter.ordinal(), object);
    }

    public void unRegisterListener(Object object){
        NotificationCenter.instance.unRegisterListener(NotificationCenter.TargetType.ENGINE, 0, object);
    }

    public native void setInputMonitoring(int inputMonitoring);
    public native void setMasterVolumeNormal(float normalValue);
    public native void setTargetProduct(int targetProduct);

    public native void setMetronomeVolume(float normalizedValue);
    public native void setMetronomeState(boolean state);
    public native void setMetronomeFiles(String accentFile, String mainFile);
    public native void setAsyncAudio(boolean async);
    public native void setAsyncWorkerBufferSizeFactor(float asyncWorkerBufferSizeFactor);
    public native void setFxFavoriteList(int[] fxFavoriteList);
    public native void setFxUIList(int[] fxUIList);

    public native void setMpcMode(boolean mpcMode);

    public native void resetOutOfBoundError();

    public native boolean toggleClockPlayPause();

    public native void toggleSongLoop();

    public native void setMidiDeviceEnabled(String deviceName, boolean enabled);

    public native void prepareForPackLoad();

    public native void loadMappingFileFor(String deviceName, String fileName);
}
