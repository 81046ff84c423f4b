/*
 * Keeps one pad's settings in step across three places: the native player slot `playerIndex` in
 * `RLEngine`, the Pads and Samples rows in the content provider, and the registered
 * `PadChangedListener`s. The user-facing setters follow one pattern: write the field on
 * `padWrapperInfo`, push it to the native player, start an async row update, then tell listeners
 * which parameter ids changed. Loading runs through `loadPadInfo`, which asks the native player to
 * load a file; the player's `onSampleLoaded` callback then pushes every stored setting back and
 * may start playback. After `registerToNative`, the player reports its own changes through the
 * private `on...Changed` methods, which update the model, persist unless `dontSaveInDB` is set,
 * and notify listeners. `padWrapperInfo` starts out null and must be filled by
 * `populateEmptyPadId` or a load before the methods that do not null-check it are called.
 */
package com.evlevan.remixlive.controllers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evlevan.remixlive.database.RLAsyncQueryHandler;
import com.evlevan.remixlive.database.RemixLiveDatabaseHelper;
import com.evlevan.remixlive.nativeInterface.RLEngine;
import com.evlevan.remixlive.nativeInterface.RLPlayer;
import com.evlevan.remixlive.objects.PadWrapperInfo;
import com.evlevan.remixlive.utils.RLUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Each instance is bound to one native player slot for its whole life, while `padWrapperInfo` is
 * replaced by every load. Listeners therefore receive the current info object with each
 * `onPadChanged` call rather than keeping a reference from registration time.
 */
public final class PadController {
    /**
     * These are the `what` codes for `savingHandler`. Each kind of value has its own code, so
     * `removeMessages(msgId)` cancels only a pending save of that same kind, and `handleMessage`
     * maps each code to one Pads column.
     */
    private static final int MSG_PAN = 10;
    private static final int MSG_GAIN = 11;
    private static final int MSG_START = 12;
    private static final int MSG_END = 13;
    private static final int MSG_ATTACK = 14;
    private static final int MSG_DECAY = 15;
    private static final int MSG_SUSTAIN = 16;
    private static final int MSG_RELEASE = 17;

    /**
     * This is the native slot index passed to every `RLEngine` player call made by this
     * controller.
     */
    private final int playerIndex;
    /**
     * While this is true, the native callbacks still update the model and notify listeners but
     * skip the database write. It is raised around `registerToNative` and `onSampleLoaded`, so
     * callbacks fired while values are being pushed into the player are not written back as user
     * edits.
     */
    private boolean dontSaveInDB;
    /**
     * The grid type is compared against 0 and 1 only. Type 0 gets quantize -1 and play mode 0 on a
     * new pad, snaps END instead of setting it, and recomputes beats on an ADSR reset. Type 1 is
     * the only type for which the link and shock setters reach the native player.
     */
    private int gridType;
    private ContentResolver contentResolver;
    private Context context;

    /**
     * Because this is a set, registering the same listener twice has no effect. Notification order
     * follows `HashSet` iteration and is unspecified.
     */
    private Set<PadChangedListener> padListeners;

    /**
     * This field is null until `populateEmptyPadId` or one of the load methods assigns it. Loads
     * replace the object rather than mutating it.
     */
    private PadWrapperInfo padWrapperInfo;

    /**
     * This holds the last state reported by the native `STATE` callback; `padPlayingOrWaiting`
     * treats 2 and 3 as active.
     */
    private int padState;
    /**
     * This flag is set by `loadNewSample` and consumed exactly once by a successful
     * `onSampleLoaded`, which then starts the pad.
     */
    private boolean padShouldStartAfterLoad;

    /**
     * The constructor leaves `padWrapperInfo` null. `context` is kept for its content resolver and
     * for the application context that the OBB path handling in `loadPadInfo` needs.
     */
    public PadController(int playerIndex, Context context, int gridType) {
        padShouldStartAfterLoad = false;
        dontSaveInDB = false;
        this.playerIndex = playerIndex;
        this.padListeners = new HashSet<>();
        this.contentResolver = context.getContentResolver();
        this.context = context;
        this.gridType = gridType;
    }

    /**
     * This returns true only when the listener was not already registered. With `shouldtrigger` it
     * immediately receives a full snapshot flagged with `allParams`; before the pad is populated,
     * that snapshot is the current null `padWrapperInfo`.
     */
    public boolean registerPadListener(PadChangedListener padChangedListener, boolean shouldtrigger) {
        boolean res = false;
        if (padListeners.add(padChangedListener)) {
            if (shouldtrigger)
                padChangedListener.onPadChanged(padWrapperInfo, PadWrapperInfo.allParams);
            res = true;
        }
        return res;
    }

    /**
     * This returns false when the listener was not registered.
     */
    public boolean unRegisterPadListener(PadChangedListener padChangedListener) {
        return padListeners.remove(padChangedListener);
    }

    /**
     * Copies sample metadata from the cursor's current row, which the caller must already have
     * positioned, into the existing `padWrapperInfo`. Ids 8, 9, 10 and 11 are always reported. Id
     * 15 is added, and the native BPM is updated, only when the whole-number BPM differs.
     */
    public void sampleChanged(Cursor sampleCursor) {
        final HashSet<Integer> param = new HashSet<>();
        param.add(8);
        param.add(9);
        param.add(11);
        param.add(10);

        padWrapperInfo.keyId = sampleCursor.getInt(sampleCursor.getColumnIndex("keyId"));
        padWrapperInfo.instrumentId = sampleCursor.getInt(sampleCursor.getColumnIndex("instrumentId"));

        // The BPM is read as an int and both sides are cast to int before comparing. For example,
        // a stored 120.0 against a row value of 120 sends nothing to the player, while a row value
        // of 121 pushes 121.0.
        float bpm = sampleCursor.getInt(sampleCursor.getColumnIndex("bpm"));
        if ((int) bpm != (int) padWrapperInfo.bpm) {
            param.add(15);
            RLEngine.instance.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.BPM, bpm);
            padWrapperInfo.bpm = bpm;
        }
        padWrapperInfo.beats = sampleCursor.getInt(sampleCursor.getColumnIndex("beats"));
        padWrapperInfo.sampleType = sampleCursor.getInt(sampleCursor.getColumnIndex("typeId"));

        for (PadChangedListener listener : padListeners)
            listener.onPadChanged(padWrapperInfo, param);
    }

    /**
     * Swaps in the info of a newly recorded sample while keeping this pad's slot identity. Unlike
     * `loadNewSample`, it does not call `loadPadInfo`, so no native load is started here; it only
     * persists the new `sampleTrackId` and sends listeners a full refresh. The previous
     * `padWrapperInfo` must be non-null.
     */
    public void refreshRecordedSample(PadWrapperInfo sceneSampleWrapper) {
        PadWrapperInfo oldPadWrapper = padWrapperInfo;
        padWrapperInfo = sceneSampleWrapper;

        // These fields belong to the pad slot rather than the sample. Copying `padId` first makes
        // the Pads update below address this pad's row and not whatever id the incoming object
        // carried.
        padWrapperInfo.colNo = oldPadWrapper.colNo;
        padWrapperInfo.rowNo = oldPadWrapper.rowNo;
        padWrapperInfo.mixColIndex = oldPadWrapper.mixColIndex;
        padWrapperInfo.padId = oldPadWrapper.padId;
        padWrapperInfo.quantize = oldPadWrapper.quantize;
        padWrapperInfo.playModeId = oldPadWrapper.playModeId;

        // This resets pitch, pan, gain, reverse and repeat on the model only.
        resetPadInfo(false);

        RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
        ContentValues cv = new ContentValues();
        cv.put("sampleTrackId", padWrapperInfo.sampleId);
        // The update runs asynchronously with token 0 and no cookie, so this method returns before
        // the row is written.
        rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);

        for (PadChangedListener listener : padListeners)
            listener.onPadChanged(padWrapperInfo, PadWrapperInfo.allParams);
    }

    /**
     * Performs the same slot carry-over and reset as `refreshRecordedSample`, then goes through
     * `loadPadInfo`. When `fromPlayButton` is true, playback starts later in `onSampleLoaded`,
     * once the native player reports a successful load.
     */
    public void loadNewSample(PadWrapperInfo newPadInfos, boolean fromPlayButton) {

        PadWrapperInfo oldPadWrapper = padWrapperInfo;
        padWrapperInfo = newPadInfos;
        padWrapperInfo.colNo = oldPadWrapper.colNo;
        padWrapperInfo.rowNo = oldPadWrapper.rowNo;
        padWrapperInfo.mixColIndex = oldPadWrapper.mixColIndex;
        padWrapperInfo.padId = oldPadWrapper.padId;
        padWrapperInfo.quantize = oldPadWrapper.quantize;
        padWrapperInfo.playModeId = oldPadWrapper.playModeId;


        resetPadInfo(false);

        RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
        ContentValues cv = new ContentValues();
        cv.put("sampleTrackId", padWrapperInfo.sampleId);
        rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);

        // The flag is set before the load is requested so it is already in place whenever
        // `onSampleLoaded` reports back.
        padShouldStartAfterLoad = fromPlayButton;

        loadPadInfo(padWrapperInfo);
    }

    /**
     * Only model fields change here, with no native call and no database write. The values reach
     * the player when `onSampleLoaded` pushes the full parameter set after the next load.
     */
    public void resetPadInfo(boolean stopSample) {
        padWrapperInfo.pitch = 0;
        padWrapperInfo.pan = 0.5f;
        padWrapperInfo.gain = 1.0f;
        padWrapperInfo.isReverse = false;
        padWrapperInfo.repeatFreq = -1;
    }

    /**
     * Clears the sample identity fields to -1 or empty, empties the native slot, writes
     * `sampleTrackId` -1 to the Pads row and sends a full refresh. It does nothing when no pad
     * info exists yet.
     */
    public void unLoadSample() {
        if (padWrapperInfo != null) {
            padWrapperInfo.sampleId = -1;
            padWrapperInfo.name = "";
            padWrapperInfo.bpm = -1.0f;
            padWrapperInfo.keyId = -1;
            padWrapperInfo.filePath = "";
            padWrapperInfo.beats = -1;
            // `mediaType` is not cleared above, so this branch follows the type of the sample
            // being removed: sequences are unloaded, and everything else gets an empty sample
            // path.
            if (padWrapperInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence) {
                RLEngine.instance.unloadEventSequence(playerIndex);
            } else {
                RLEngine.instance.players.loadSample(playerIndex, "");
            }
            ContentValues cv = new ContentValues();
            cv.put("sampleTrackId", -1);
            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);
            for (PadChangedListener listener : padListeners)
                listener.onPadChanged(padWrapperInfo, PadWrapperInfo.allParams);
        }
    }

    /**
     * The callbacks are bound by the method-name strings below. Renaming or changing the parameter
     * type of any private `on...Changed` method breaks the binding without a compile error.
     */
    public void registerToNative() {
        // The native side calls these callbacks back by method name.
        dontSaveInDB = true;
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._SMP_LOADED, "onSampleLoaded", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam.STATE, "onStateChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._GAIN, "onGainChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._PAN, "onPanChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._START, "onStartChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._END, "onEndChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._ATTACK, "onAttackChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._DECAY, "onDecayChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._SUSTAIN, "onSustainChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._RELEASE, "onReleaseChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._LINK_LAUNCHER, "onLinkLaunchChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._LINK_IDX, "onLinkGroupChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._SHOCK_IDX, "onShockGroupChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._REPLAY_QUANTIZE, "onReplayQuantizeChanged", this);
        dontSaveInDB = false;
    }

    /**
     * This drops every native listener registered by this object on its player slot in one call.
     */
    public void unRegisterFromNative() {
        RLEngine.instance.players.unRegisterListener(playerIndex, this);
    }

    /**
     * With a null argument, the current pad keeps its info but its `sampleId` becomes -1;
     * `filePath` is untouched, so the same file is reloaded. Otherwise the incoming info adopts
     * this pad's `padId` and becomes the model. Either way every pad column is saved, then a
     * native load starts. It does nothing before the pad is populated.
     */
    public void applyInfosAndLoadFromOtherPad(PadWrapperInfo newPadWrapper) {
        if (padWrapperInfo != null) {

            if (newPadWrapper == null) {
                padWrapperInfo.sampleId = -1;
            } else {
                newPadWrapper.padId = padWrapperInfo.padId;
                padWrapperInfo = newPadWrapper;
            }
            // This persists the full row for this `padId` before the native load is requested.
            saveCurrentPadInfoState();
            loadPadInfo(padWrapperInfo);
        }
    }

    /**
     * Notifies `onPadLoading` on the main thread, resolves the file path, then asks the native
     * player to load it. Callers off the main thread block until the loading notification has run,
     * so listeners always see the loading state before the load is issued.
     */
    public void loadPadInfo(final PadWrapperInfo padInfo) {
        // On the main thread the listeners are called directly. Posting there and waiting on
        // `get()` would never return, because the posted task could not run while the main thread
        // waits.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (PadChangedListener listener : padListeners)
                listener.onPadLoading();
        } else {
            FutureTask<Void> callListenerRunnable = new FutureTask<>(new Runnable() {
                @Override
                public void run() {
                    for (PadChangedListener listener : padListeners)
                        listener.onPadLoading();
                }
            }, null);
            new Handler(Looper.getMainLooper()).post(callListenerRunnable);
            try {
                callListenerRunnable.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }

        }
        padWrapperInfo = padInfo;
        String filePath = padInfo.filePath;
        String filePathToUse = "";

        // A null `filePath` leaves `filePathToUse` empty, so an empty path is loaded.
        if (filePath != null) {
            filePathToUse = filePath;
            // This utility is called for every non-null path before the OBB check, and its return
            // value is not used here.
            RLUtils.fixDeepHouseOBBIssue(filePathToUse, context.getApplicationContext());

            // Paths starting with `OBB:` are copied out through `RLUtils`. On success, both the
            // model and the Samples row are switched to the returned path, so a later load of this
            // info skips the copy.
            if (filePath.startsWith("OBB:")) {
                filePathToUse = RLUtils.copyOBBFileToSD(filePath, context.getApplicationContext());

                // When the copy yields an empty path, the slot is emptied here. For an audio pad,
                // the call after this block then loads the same empty path again.
                if (TextUtils.isEmpty(filePathToUse)) {
                    RLEngine.instance.players.loadSample(playerIndex, "");
                } else {
                    padWrapperInfo.filePath = filePathToUse;
                }
                // A final copy is taken so the posted runnable can capture the path.
                final String fileFinalPath = filePathToUse;
                if (!TextUtils.isEmpty(filePathToUse)) {
                    // Building the query handler inside a main-looper post means it is created on
                    // the main thread, whichever thread called `loadPadInfo`.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
                            ContentValues cv = new ContentValues();
                            cv.put("filePath", fileFinalPath);
                            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, padInfo.sampleId), cv, null, null);
                        }
                    });
                }
            }
        }

        // `Sequence` media goes to the event-sequence loader, and every other media type is loaded
        // as a sample.
        if (padInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence) {
            RLEngine.instance.loadEventSequence(playerIndex, filePathToUse);
        } else {
            RLEngine.instance.players.loadSample(playerIndex, filePathToUse);
        }
    }

    public int getGridType() {
        return gridType;
    }

    /**
     * This sends every listener a one-element change set holding `paramId`.
     */
    public void notifyListeners(int paramId) {
        HashSet<Integer> param = new HashSet<>();
        param.add(paramId);
        for (PadChangedListener listener : padListeners)
            listener.onPadChanged(padWrapperInfo, param);

    }
    /**
     * The key is stored on the Samples row addressed by `sampleId`, not on the Pads row, and the
     * native player is not told. Listeners receive id 8, the same id `sampleChanged` uses for the
     * key.
     */
    public void setKeyValue(int newKey) {
        if (padWrapperInfo != null) {
            padWrapperInfo.keyId = newKey;
            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
            ContentValues cv = new ContentValues();
            cv.put("keyId", padWrapperInfo.keyId);
            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, padWrapperInfo.sampleId), cv, null, null);
            HashSet<Integer> param = new HashSet<>();
            param.add(8);
            for (PadChangedListener listener : padListeners)
                listener.onPadChanged(padWrapperInfo, param);
        }
    }
    /**
     * The new quantize value goes to the model, the native player and the Pads row, and listeners
     * receive id 14.
     */
    public void setQuantizeValue(float quantizeValue) {
        if (padWrapperInfo != null) {
            padWrapperInfo.quantize = quantizeValue;
            RLEngine.instance.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.QUANTIZE, padWrapperInfo.quantize);
            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
            ContentValues cv = new ContentValues();
            cv.put("quantize", padWrapperInfo.quantize);
            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);

            HashSet<Integer> param = new HashSet<>();
            param.add(14);
            for (PadChangedListener listener : padListeners)
                listener.onPadChanged(padWrapperInfo, param);
        }
    }

    /**
     * Only the native player is set here. The model field and the `replaySequenceQuantize` column
     * change when the player reports back through `onReplayQuantizeChanged`.
     */
    public void setReplayQuantizeValue(float replayQuantizeValue) {
        if (padWrapperInfo != null) {
            RLEngine.instance.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.REPLAY_QUANTIZE, replayQuantizeValue);
        }
    }

    /**
     * The repeat value goes to the model, the native player and the Pads `repeat` column, and
     * listeners receive id 16. `resetPadInfo` sets this field to -1 and a new pad starts at 0.
     */
    public void setRepeatValue(float repeatValue) {
        if (padWrapperInfo != null) {
            padWrapperInfo.repeatFreq = repeatValue;
            RLEngine.instance.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.REPEAT, padWrapperInfo.repeatFreq);
            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
            ContentValues cv = new ContentValues();
            cv.put("repeat", padWrapperInfo.repeatFreq);
            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);

            HashSet<Integer> param = new HashSet<>();
            param.add(16);
            for (PadChangedListener listener : padListeners)
                listener.onPadChanged(padWrapperInfo, param);
        }
    }

    /**
     * The play mode goes to the model, the native player and the Pads row, and listeners receive
     * id 6.
     */
    public void setPlayMode(int playMode) {
        if (padWrapperInfo != null) {
            padWrapperInfo.playModeId = playMode;
            RLEngine.instance.players.setParamInt(playerIndex, RLPlayer.SettableIntParameter.PLAY_MODE, padWrapperInfo.playModeId);
            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
            ContentValues cv = new ContentValues();
            cv.put("playModeId", padWrapperInfo.playModeId);
            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);

            HashSet<Integer> param = new HashSet<>();
            param.add(6);
            for (PadChangedListener listener : padListeners)
                listener.onPadChanged(padWrapperInfo, param);
        }
    }

    /**
     * Moves pitch one step and clamps it to the range -12 to 12. For example, a pitch of 12 with
     * `isPlus` becomes 13 and then 12 again. The clamped value is still written to the database
     * and player, and id 17 is still sent.
     */
    public void setTransposeIncrement(boolean isPlus) {
        if (padWrapperInfo != null) {
            if (isPlus)
                padWrapperInfo.pitch++;
            else
                padWrapperInfo.pitch--;

            if (padWrapperInfo.pitch > 12)
                padWrapperInfo.pitch = 12;
            else if (padWrapperInfo.pitch < -12)
                padWrapperInfo.pitch = -12;
            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
            ContentValues cv = new ContentValues();
            cv.put("pitch", padWrapperInfo.pitch);
            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);
            RLEngine.instance.players.setParamInt(playerIndex, RLPlayer.SettableIntParameter.PITCH, padWrapperInfo.pitch);

            HashSet<Integer> param = new HashSet<>();
            param.add(17);
            for (PadChangedListener listener : padListeners)
                listener.onPadChanged(padWrapperInfo, param);

        }
    }

    /**
     * The native player takes reverse as an int, 1 or 0, while the database column gets the
     * boolean. Listeners receive id 18.
     */
    public void toggleReverse() {
        if (padWrapperInfo != null) {
            padWrapperInfo.isReverse = !padWrapperInfo.isReverse;
            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
            ContentValues cv = new ContentValues();
            cv.put("reverse", padWrapperInfo.isReverse);
            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);
            RLEngine.instance.players.setParamInt(playerIndex, RLPlayer.SettableIntParameter.REVERSE, padWrapperInfo.isReverse ? 1 : 0);

            HashSet<Integer> param = new HashSet<>();
            param.add(18);
            for (PadChangedListener listener : padListeners)
                listener.onPadChanged(padWrapperInfo, param);
        }
    }

    /**
     * Writes every pad column held in the model except the start, end and envelope overrides,
     * which are saved separately through `savingHandler`. `padWrapperInfo` must be non-null.
     */
    public void saveCurrentPadInfoState() {
        RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
        ContentValues cv = new ContentValues();
        cv.put("rowNo", padWrapperInfo.rowNo);
        cv.put("columnNo", padWrapperInfo.colNo);
        cv.put("sampleTrackId", padWrapperInfo.sampleId);
        cv.put("playModeId", padWrapperInfo.playModeId);
        cv.put("mixerChannel", padWrapperInfo.mixColIndex);
        cv.put("gain", padWrapperInfo.gain);
        cv.put("pan", padWrapperInfo.pan);
        cv.put("quantize", padWrapperInfo.quantize);
        cv.put("repeat", padWrapperInfo.repeatFreq);
        cv.put("pitch", padWrapperInfo.pitch);
        cv.put("reverse", padWrapperInfo.isReverse);
        rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);
    }

    public PadWrapperInfo getPadWrapperInfo() {
        return padWrapperInfo;
    }

    /**
     * A value of 1 means the load succeeded. The stored settings are then pushed as one positional
     * batch, beats are computed, the mixer track is set, a full refresh is sent, and a pending
     * play request is honoured. A value of 0 only sends the refresh. Any other value changes
     * nothing apart from the `dontSaveInDB` bracket.
     */
    public void onSampleLoaded(int smp_loaded) {
        dontSaveInDB = true;
        if (smp_loaded == 1) {
            // The order of both arrays is positional. This gives 12 floats and 7 ints, so
            // reordering or inserting an entry shifts every later parameter on the native side.
            float floatparams[] = {padWrapperInfo.gain, padWrapperInfo.pan,
                    padWrapperInfo.quantize, padWrapperInfo.repeatFreq, padWrapperInfo.start, padWrapperInfo.end,
                    padWrapperInfo.attack, padWrapperInfo.decay, padWrapperInfo.sustain, padWrapperInfo.release,
                    padWrapperInfo.bpm, padWrapperInfo.replayQuantize};
            int intparams[] = {padWrapperInfo.isReverse ? 1 : 0, padWrapperInfo.playModeId, padWrapperInfo.beats,
                    padWrapperInfo.pitch, padWrapperInfo.isLinkLauncher ? 1 : 0, padWrapperInfo.linkGroup, padWrapperInfo.shockGroup};
            RLEngine.instance.players.setParams(playerIndex, floatparams, intparams);
            RLEngine.instance.players.computeBeats(playerIndex);
            RLEngine.instance.players.setTrackIdx(playerIndex, padWrapperInfo.mixColIndex);

            for (PadChangedListener listener : padListeners)
                listener.onPadChanged(padWrapperInfo, PadWrapperInfo.allParams);
            // The flag is cleared before starting, so a later reload does not start the pad again.
            // Audio starts directly, and any other media type is handed to `PackController`.
            if (padShouldStartAfterLoad) {
                padShouldStartAfterLoad = false;
                if (padWrapperInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Audio) {
                    RLEngine.instance.players.setState(playerIndex, true);
                } else {
                    PackController.instance.manageLoadedPatternStarting(playerIndex);
                }
            }
        } else if (smp_loaded == 0) {
            for (PadChangedListener listener : padListeners)
                listener.onPadChanged(padWrapperInfo, PadWrapperInfo.allParams);
        }

        dontSaveInDB = false;
    }

    /**
     * Sends the default envelope straight to the player: start 0, end 1, attack 0, decay 0.5,
     * sustain 1, release 0. The model and the override columns follow only through the native
     * callbacks. Beats are recomputed just for audio pads on grid type 0.
     */
    public void resetADSR() {
        if (padWrapperInfo != null) {
            RLEngine.instance.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.START, 0);
            RLEngine.instance.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.END, 1);
            RLEngine.instance.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.ATTACK, 0);
            RLEngine.instance.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.DECAY, 0.5f);
            RLEngine.instance.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.SUSTAIN, 1);
            RLEngine.instance.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.RELEASE, 0);
            if (padWrapperInfo != null && padWrapperInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Audio && gridType == 0)
                RLEngine.instance.players.computeBeats(playerIndex);
        }
    }

    /**
     * Maps the envelope type to a native parameter and moves it. On grid type 0, END is not set
     * directly: it snaps up when the new value exceeds the stored end and down when it is lower.
     * For example, an end of 0.5 and a new value of 0.6 calls `snapEnd` with true, while an equal
     * value does nothing.
     */
    public void setADSRValue(ADSRController.ADSRType adsrType, float newParam) {
        if (padWrapperInfo != null) {
            RLPlayer.SettableFloatParameter idToSet = null;
            switch (adsrType) {
                case START:
                    idToSet = RLPlayer.SettableFloatParameter.START;
                    break;
                case END:
                    if (getGridType() == 0) {
                        if (newParam > padWrapperInfo.end)
                            RLEngine.instance.players.snapEnd(playerIndex, true);
                        else if (newParam < padWrapperInfo.end)
                            RLEngine.instance.players.snapEnd(playerIndex, false);
                        return;
                    }

                    idToSet = RLPlayer.SettableFloatParameter.END;
                    break;
                case ATTACK:
                    idToSet = RLPlayer.SettableFloatParameter.ATTACK;
                    break;
                case DECAY:
                    idToSet = RLPlayer.SettableFloatParameter.DECAY;
                    break;
                case SUSTAIN:
                    idToSet = RLPlayer.SettableFloatParameter.SUSTAIN;
                    break;
                case RELEASE:
                    idToSet = RLPlayer.SettableFloatParameter.RELEASE;
                    break;
            }
            RLEngine.instance.players.moveADSRValue(playerIndex, idToSet, newParam);
        }

    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    /**
     * Pan is written to the Pads row at once without debouncing, and listeners are not notified
     * from this method.
     */
    public void setPanValue(float newPanValue) {
        RLEngine.instance.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.PAN, newPanValue);
        padWrapperInfo.pan = newPanValue;
        RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
        ContentValues cv = new ContentValues();
        cv.put("pan", newPanValue);
        rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);

    }

    /**
     * The mixer channel is written to the model, the player and the Pads row, and listeners
     * receive id 24.
     */
    public void setTrackIndex(int newTrackIndex) {
        padWrapperInfo.mixColIndex = newTrackIndex;
        ContentValues cv = new ContentValues();
        cv.put("mixerChannel", newTrackIndex);

        RLEngine.instance.players.setTrackIdx(playerIndex, newTrackIndex);
        RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
        rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);
        HashSet<Integer> param = new HashSet<>();
        param.add(24);
        for (PadChangedListener listener : padListeners)
            listener.onPadChanged(padWrapperInfo, param);
    }

    /**
     * Gain follows the same path as pan: an immediate row write with no listener notification from
     * this method.
     */
    public void setGainValue(float newGainValue) {
        RLEngine.instance.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.GAIN, newGainValue);
        padWrapperInfo.gain = newGainValue;
        RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
        ContentValues cv = new ContentValues();
        cv.put("gain", newGainValue);
        rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);
    }

    /**
     * The instrument is stored on the Samples row for `sampleId`, and listeners receive id 9.
     */
    public void setInstrument(int newInstrument) {
        if (padWrapperInfo != null) {
            padWrapperInfo.instrumentId = newInstrument;
            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
            ContentValues cv = new ContentValues();
            cv.put("instrumentId", newInstrument);
            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, padWrapperInfo.sampleId), cv, null, null);

            HashSet<Integer> param = new HashSet<>();
            param.add(9);
            for (PadChangedListener listener : padListeners)
                listener.onPadChanged(padWrapperInfo, param);
        }
    }

    /**
     * The name is stored on the Samples row for `sampleId`, and listeners receive id 5.
     */
    public void setName(String newSampleName) {
        if (padWrapperInfo != null) {
            padWrapperInfo.name = newSampleName;
            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
            ContentValues cv = new ContentValues();
            cv.put("name", newSampleName);
            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, padWrapperInfo.sampleId), cv, null, null);

            HashSet<Integer> param = new HashSet<>();
            param.add(5);
            for (PadChangedListener listener : padListeners)
                listener.onPadChanged(padWrapperInfo, param);
        }
    }

    /**
     * This is called by the native player by name. It only records the state for
     * `padPlayingOrWaiting`.
     */
    private void onStateChanged(int state) {
        padState = state;
    }

    public boolean padPlayingOrWaiting() {
        return padState == 3 || padState == 2;
    }

    /**
     * The native double is narrowed to float before it is stored. Listeners receive id 12, and the
     * save is debounced under `MSG_GAIN`.
     */
    private void onGainChanged(double value) {
        if (padWrapperInfo != null) {
            final float temp = (float) value;
            padWrapperInfo.gain = temp;
            onAsyncFloatValueChanged(padWrapperInfo.gain, MSG_GAIN, 12);
        }
    }

    /**
     * Listeners receive id 13, and the save is debounced under `MSG_PAN`.
     */
    private void onPanChanged(double value) {
        if (padWrapperInfo != null) {
            padWrapperInfo.pan = (float) value;
            onAsyncFloatValueChanged(padWrapperInfo.pan, MSG_PAN, 13);
        }
    }

    /**
     * Start, end and all four envelope callbacks report the same id 23, so listeners cannot tell
     * from the id which of these values moved. Each one has its own message code, though, so their
     * saves do not cancel each other.
     */
    private void onStartChanged(float value) {
        if (padWrapperInfo != null) {
            padWrapperInfo.start = value;
            onAsyncFloatValueChanged(padWrapperInfo.start, MSG_START, 23);
        }
    }

    private void onEndChanged(float value) {
        if (padWrapperInfo != null) {
            padWrapperInfo.end = value;
            onAsyncFloatValueChanged(padWrapperInfo.end, MSG_END, 23);
        }
    }

    private void onAttackChanged(float value) {
        if (padWrapperInfo != null) {
            padWrapperInfo.attack = value;
            onAsyncFloatValueChanged(padWrapperInfo.attack, MSG_ATTACK, 23);
        }
    }

    private void onDecayChanged(float value) {
        if (padWrapperInfo != null) {
            padWrapperInfo.decay = value;
            onAsyncFloatValueChanged(padWrapperInfo.decay, MSG_DECAY, 23);
        }
    }

    private void onSustainChanged(float value) {
        if (padWrapperInfo != null) {
            padWrapperInfo.sustain = value;
            onAsyncFloatValueChanged(padWrapperInfo.sustain, MSG_SUSTAIN, 23);
        }
    }

    private void onReleaseChanged(float value) {
        if (padWrapperInfo != null) {
            padWrapperInfo.release = value;
            onAsyncFloatValueChanged(padWrapperInfo.release, MSG_RELEASE, 23);
        }
    }

    /**
     * Any positive value counts as enabled. The raw int is written to the `linkLauncher` column,
     * and listeners receive id 21.
     */
    private void onLinkLaunchChanged(int value) {
        padWrapperInfo.isLinkLauncher = value > 0;
        onIntValueChanged(value, "linkLauncher", 21);

    }

    /**
     * The group index is written to the `linkGroup` column, and listeners receive id 20.
     */
    private void onLinkGroupChanged(int value) {
        padWrapperInfo.linkGroup = value;
        onIntValueChanged(value, "linkGroup", 20);

    }

    /**
     * The group index is written to the `shockGroup` column, and listeners receive id 22.
     */
    private void onShockGroupChanged(int value) {
        padWrapperInfo.shockGroup = value;
        onIntValueChanged(value, "shockGroup", 22);

    }

    /**
     * Unlike the envelope values, this float is written at once and not debounced. Listeners
     * receive id 25.
     */
    private void onReplayQuantizeChanged(float value) {
        if (padWrapperInfo != null) {
            padWrapperInfo.replayQuantize = value;
            onFloatValueChanged(value, "replaySequenceQuantize", 25);
        }
    }

    // Saving is debounced: a pending save of the same kind is replaced by the newest value.
    private void onAsyncFloatValueChanged(float value, int msgId, int paramUtil) {
        // For example, pan callbacks arriving at 0, 300 and 600 ms each cancel the previous
        // pending message, leaving one write of the last value at about 1600 ms. The `padId` is
        // captured now, so the write still targets this pad even if another load replaces
        // `padWrapperInfo` before it fires.
        if (!dontSaveInDB) {
            final MessageObject mo = new MessageObject();
            mo.param = value;
            mo.playerId = padWrapperInfo.padId;

            savingHandler.removeMessages(msgId);
            Message saveMessage = new Message();
            saveMessage.what = msgId;
            saveMessage.obj = mo;
            savingHandler.sendMessageDelayed(saveMessage, 1000);
        }
        // Listeners are notified right away, whether or not a save was scheduled.
        HashSet<Integer> param = new HashSet<>();
        param.add(paramUtil);
        for (PadChangedListener listener : padListeners)
            listener.onPadChanged(padWrapperInfo, param);
    }

    /**
     * This performs an immediate Pads row update for columns that are not debounced, then sends
     * the single change id.
     */
    private void onFloatValueChanged(float value, String param, int paramUtil) {
        if (!dontSaveInDB) {
            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
            ContentValues cv = new ContentValues();
            cv.put(param, value);
            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);
        }
        HashSet<Integer> params = new HashSet<>();
        params.add(paramUtil);
        for (PadChangedListener listener : padListeners)
            listener.onPadChanged(padWrapperInfo, params);
    }

    private void onIntValueChanged(int value, String param, int paramUtil) {
        if (!dontSaveInDB) {
            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
            ContentValues cv = new ContentValues();
            cv.put(param, value);
            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo.padId), cv, null, null);
        }
        HashSet<Integer> params = new HashSet<>();
        params.add(paramUtil);
        for (PadChangedListener listener : padListeners)
            listener.onPadChanged(padWrapperInfo, params);
    }

    /**
     * The handler runs on the main looper and performs one Pads update per delivered message. The
     * column is chosen from `msg.what` and the row from the `padId` captured when the message was
     * queued.
     */
    private Handler savingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.what;
            MessageObject msgObject = (MessageObject) msg.obj;
            ContentValues cv = new ContentValues();
            switch (msgId) {
                case MSG_PAN:
                    cv.put("pan", msgObject.param);
                    break;
                case MSG_GAIN:
                    cv.put("gain", msgObject.param);
                    break;
                case MSG_START:
                    cv.put("override_start", msgObject.param);
                    break;
                case MSG_END:
                    cv.put("override_end", msgObject.param);
                    break;
                case MSG_ATTACK:
                    cv.put("override_attack", msgObject.param);
                    break;
                case MSG_DECAY:
                    cv.put("override_decay", msgObject.param);
                    break;
                case MSG_SUSTAIN:
                    cv.put("override_sustain", msgObject.param);
                    break;
                case MSG_RELEASE:
                    cv.put("override_release", msgObject.param);
                    break;
            }
            RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
            rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, msgObject.playerId), cv, null, null);
        }
    };
    /**
     * `playerId` holds the pad's database id taken from `padWrapperInfo.padId`, not `playerIndex`.
     */
    private class MessageObject {
        float param;
        long playerId;
    }

    /**
     * Builds a fresh empty pad and inserts its row synchronously through the resolver. `padId` is
     * set only when the returned URI ends in digits, so the caller can test it afterwards. The
     * mixer channel defaults to the column index, so column 3 mixes on channel 3. Grid type 0 gets
     * quantize -1 and play mode 0; any other type gets quantize 0 and play mode 2.
     */
    void populateEmptyPadId(long gridId, int colIndex, int rowIndex) {
        padWrapperInfo = new PadWrapperInfo();
        padWrapperInfo.gain = 1;
        padWrapperInfo.pan = 0.5f;
        padWrapperInfo.attack = -1;
        padWrapperInfo.decay = -1;
        padWrapperInfo.sustain = -1;
        padWrapperInfo.release = -1;
        padWrapperInfo.mixColIndex = colIndex;
        padWrapperInfo.colNo = colIndex;
        padWrapperInfo.rowNo = rowIndex;
        padWrapperInfo.pitch = 0;
        padWrapperInfo.isReverse = false;
        if (gridType == 0) {
            padWrapperInfo.quantize = -1;
            padWrapperInfo.playModeId = 0;
        } else {
            padWrapperInfo.quantize = 0;
            padWrapperInfo.playModeId = 2;
        }
        padWrapperInfo.repeatFreq = 0;
        padWrapperInfo.sampleId = -1;
        ContentValues padValue = new ContentValues();
        padValue.put("gain", padWrapperInfo.gain);
        padValue.put("pan", padWrapperInfo.pan);
        // Start and end overrides are stored as -1 alongside the -1 envelope values, since the
        // model keeps no start or end default here.
        padValue.put("override_start", -1);
        padValue.put("override_end", -1);
        padValue.put("override_attack", padWrapperInfo.attack);
        padValue.put("override_decay", padWrapperInfo.decay);
        padValue.put("override_sustain", padWrapperInfo.sustain);
        padValue.put("override_release", padWrapperInfo.release);
        padValue.put("playModeId", padWrapperInfo.playModeId);
        padValue.put("mixerChannel", padWrapperInfo.mixColIndex);
        padValue.put("columnNo", padWrapperInfo.colNo);
        padValue.put("rowNo", padWrapperInfo.rowNo);
        padValue.put("pitch", padWrapperInfo.pitch);
        padValue.put("reverse", padWrapperInfo.isReverse);
        padValue.put("quantize", padWrapperInfo.quantize);
        padValue.put("repeat", padWrapperInfo.repeatFreq);
        padValue.put("sampleGridId", gridId);
        padValue.put("sampleTrackId", padWrapperInfo.sampleId);
        Uri padUri = contentResolver.insert(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padValue);
        if (padUri != null && TextUtils.isDigitsOnly(padUri.getLastPathSegment())) {
            padWrapperInfo.padId = ContentUris.parseId(padUri);
        }
    }

    /**
     * Only grid type 1 pads with loaded info reach the player. The model and the `linkGroup`
     * column change through `onLinkGroupChanged` when the player reports the change.
     */
    public void setLinkGroup(int value) {
        if (padWrapperInfo != null && gridType == 1) {
            RLEngine.instance.players.setParamInt(playerIndex, RLPlayer.SettableIntParameter.LINK_IDX, value);
        }
    }

    /**
     * The same grid-type-1 rule applies, and persistence follows through `onShockGroupChanged`.
     */
    public void setShockGroup(int value) {
        if (padWrapperInfo != null && gridType == 1) {
            RLEngine.instance.players.setParamInt(playerIndex, RLPlayer.SettableIntParameter.SHOCK_IDX, value);
        }
    }

    /**
     * The boolean is sent as 1 or 0. Persistence follows through `onLinkLaunchChanged`.
     */
    public void setLinkLaunch(boolean value) {
        if (padWrapperInfo != null && gridType == 1) {
            RLEngine.instance.players.setParamInt(playerIndex, RLPlayer.SettableIntParameter.LINK_LAUNCHER, value ? 1 : 0);
        }
    }

    /**
     * `changedParam` holds the numeric ids of the fields that changed, or
     * `PadWrapperInfo.allParams` for a full refresh. `onPadLoading` is always delivered on the
     * main thread before a native load is requested.
     */
    public interface PadChangedListener {
        void onPadChanged(PadWrapperInfo padWrapperInfo, @NonNull Set<Integer> changedParam);

        void onPadLoading();
    }
}
