/*
 * Keeps the loaded pack and session in step with the audio engine and the pad grids, through a
 * singleton made by createInstance and torn down by destroyInstance. A load queries the pack row
 * and a session that matches the device grid, sets the engine tempo and quantize, and notifies
 * listeners. It then fills the loop, drum and sequence grid controllers and the track controllers
 * from further asynchronous queries. The controller also holds the selected grid and pad for
 * listeners and LiveData observers. It drives pad recording from the engine's player state
 * callbacks, applies solo and mute across tracks, and moves playing pads to transient pads when
 * the engine mixes projects.
 */
package com.evlevan.common.controllers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.evlevan.common.R;
import com.evlevan.common.database.RLAsyncQueryHandler;
import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.nativeInterface.RLTrack;
import com.evlevan.common.objects.PackWrapperInfo;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.objects.SessionWrapperInfo;
import com.evlevan.common.objects.TrackWrapperInfo;
import com.evlevan.common.utils.FileUtils;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.common.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * PackController centralise all actions relative to packs, session, and pads grids for pack and session:
 * - Load pack and retrieve last loaded pack
 * - Providing the current selected pad
 * - Pads grids loads.
 * - Pads recording and providing listeners for state of pads recording.
 */
public final class PackController implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The context given to createInstance. It supplies resources, default preferences, the content
     * resolver for every query, and toasts; it is kept until destroy unregisters the preference
     * listener.
     */
    private Context serviceContext;

    /**
     * Index 0 holds the master track, built with column -1, and track column c sits at index c +
     * 1, which is the mapping getTrackControllerAt and computeSolo rely on.
     */
    private List<TrackController> trackControllers;
    /**
     * Emptied by destroy, after which getGridControllerForGridType returns null for every grid
     * type.
     */
    private List<GridController> gridControllers;

    /**
     * These values double as indices into gridControllers, so they must match the order in which
     * the constructor adds the grids.
     */
    public static final int GRID_LOOP_TYPE = 0;
    public static final int GRID_DRUM_TYPE = 1;
    public static final int GRID_SEQUENCE_TYPE = 2;
    /**
     * Sizes the per-grid selection array and LiveData list, and must equal the number of grid
     * controllers the constructor adds.
     */
    private static final int NUM_GRIDS = 3;

    /**
     * Preference key under which loadPack saves the id of the pack it loaded. loadLastPack reads
     * it back and treats a missing value, read as -1, as no saved pack.
     */
    public static final String PACK_ID_KEY = "pack_id_key";

    /**
     * The pack currently loaded, null until the first load completes. Its bpm is changed by the
     * BPM setters and by onTempoChanged, and its quantize values by setQuantize and
     * setDrumQuantize.
     */
    public PackWrapperInfo packInfo;
    /**
     * Session hosting the loaded pack. The BPM methods and onTempoChanged do nothing while it is
     * null, and its numCols lays out pad indices in retrieveGridInfo and playWholePadLine.
     */
    public SessionWrapperInfo sessionInfo;

    /**
     * Selected pad index of each grid, indexed by grid type.
     */
    private final int[] currentPadIndexByGrid = new int[NUM_GRIDS];
    /**
     * Grid whose selected pad getCurrentPadController and getCurrentPlayerIndex report; changed
     * only by changePadIndexSelected.
     */
    private int currentGridType = GRID_LOOP_TYPE;

    /**
     * Grid type currently selected, for observers. Set on the main thread by changePadIndexSelected
     * and changeGridSelected.
     */
    public final MutableLiveData<Integer> currentGridTypeData = new MutableLiveData<>(GRID_LOOP_TYPE);

    /**
     * Selected pad index of each grid, indexed by grid type.
     */
    private final List<MutableLiveData<Integer>> padIndexSelectionData = new ArrayList<>(NUM_GRIDS);

    /**
     * While true (transient pads are moving over the grid), the selected grid and pad stay as they
     * are.
     */
    private boolean lockGridIndex = false;

    /**
     * Transient pads by grid type: one per column, transient pad i plays on player
     * RLEngine.transientPlayerIdxStart(gridType) - i. Grid types without transient players have
     * no entry.
     */
    private final SparseArray<List<TransientPadController>> transientPadControllers = new SparseArray<>();
    /**
     * Listener sets by grid type, created on first registration for that type;
     * getTransientPadListeners hands out copies of them.
     */
    private final SparseArray<Set<TransientPadListener>> transientPadListeners = new SparseArray<>();

    /**
     * Set when a loadLastPack attempt finishes, even one that found no pack, and when loadPack
     * succeeds. loadLastPack clears it at its start, so a reload counts as unfinished until its
     * query returns.
     */
    private boolean lastPackHasBeenLoaded = false;
    /**
     * The single listener told when loadLastPack finishes, and told at once by
     * setLastPackLoadedListener when a load has already finished.
     */
    private LastPackLoadedListener lastPackLoadedListener;

    /**
     * Engine player being recorded, or -1 when none is. onRecordPadState ignores every state while
     * it is -1, and insertRecordToDB uses it as the insert token.
     */
    private int playerIndexRecording = -1;
    /**
     * Pad info the current or last recording writes into. In overdub mode it is the pad's own
     * info; otherwise it is a new info describing the file the recording creates.
     */
    private PadWrapperInfo padRecordInfo;
    private boolean isRecordingSequence = false;
    /**
     * True when recording onto the pad's existing sample of the same media type. Such a recording
     * refreshes the pad instead of being inserted as a new sample.
     */
    private boolean overdubMode = false;
    /**
     * Value reported to PadRecordListener: 0 when idle, 2 after player state 4 and 1 after player
     * state 5. The end states -1, 2 and 0 in onRecordPadState return it to 0.
     */
    private int recordingState = 0;

    /**
     * Columns of the soloed tracks. While it is non-empty, computeSolo mutes every track that is
     * not soloed. It is cleared on each session load and refilled from the isSolo column of the
     * track rows.
     */
    private List<Integer> soloTracks = new ArrayList<>();

    /**
     * Mirrors the boolean preference keep_bpm_key, false when unset. When true, a newly loaded
     * pack takes the current pack's tempo unless it is loaded as the last pack.
     */
    private boolean shouldKeepBpm;

    /**
     * Raised while loadSessionFromPack hands the new pack's stored tempo to the engine, so that
     * onTempoChanged, if called meanwhile, does not write that tempo back to the pack row.
     */
    private boolean dontStoreInDB = false;

    /**
     * Static so that listeners can register before any instance exists and stay registered across
     * destroyInstance and createInstance; each is told of every creation and destruction.
     */
    private static Set<Listener> listeners = new HashSet<>();
    private Set<TrackChangedListener> trackListeners = new HashSet<>();
    private Set<PackSessionChangeListener> packSessionChangeListeners = new HashSet<>();
    private Set<PadRecordListener> padRecordListeners = new HashSet<>();
    private Set<CurrentPadControllerListener> currentPadControllerListeners = new HashSet<>();

    /**
     * The live controller, set by createInstance and cleared by destroyInstance; callers must
     * check it for null between the two.
     */
    public static PackController instance;

    /**
     * Builds one track controller per column plus the master track, and three grid controllers of
     * numCols × numRows pads each. It then adds the selection LiveData and transient pads for each
     * grid type, reads the keep-BPM preference once and listens for its later changes.
     */
    private PackController(Context service) {
        this.serviceContext = service;
        final int numCols = service.getResources().getInteger(R.integer.numCols);
        final int numRows = service.getResources().getInteger(R.integer.numRows);
        final int numPadsByGrid = numCols * numRows;

        trackControllers = new ArrayList<>(numCols + 1);
        // The loop starts at -1 so that index 0 gets the master track and column c gets index c +
        // 1; with 8 columns the list holds 9 controllers.
        for (int i = -1; i < numCols; i++) {
            trackControllers.add(new TrackController(i, service.getContentResolver(), this));
        }


        // Insertion order must follow GRID_LOOP_TYPE, GRID_DRUM_TYPE then GRID_SEQUENCE_TYPE,
        // because getGridControllerForGridType() indexes this list by grid type.
        gridControllers = new ArrayList<>(NUM_GRIDS);
        gridControllers.add(new GridController(service, this, numPadsByGrid, GRID_LOOP_TYPE));
        gridControllers.add(new GridController(service, this, numPadsByGrid, GRID_DRUM_TYPE));
        gridControllers.add(new GridController(service, this, numPadsByGrid, GRID_SEQUENCE_TYPE));
        for (int gridType = 0; gridType < NUM_GRIDS; gridType++) {
            // Added in grid-type order, so padIndexSelectionData.get(gridType) is the LiveData of
            // that grid.
            padIndexSelectionData.add(new MutableLiveData<>(0));

            // One transient pad per column, for the grid types the engine has transient players
            // for.
            int transientPlayerIdxStart = RLEngine.transientPlayerIdxStart(gridType);
            // A start of 0 or below means the engine has no transient players for this grid type,
            // so the type gets no entry and hasTransientPads returns false for it.
            if (transientPlayerIdxStart > 0) {
                List<TransientPadController> transientPads = new ArrayList<>(numCols);
                for (int i = 0; i < numCols; i++) {
                    // Player indices count down from the start: with a start of 200 and 8 columns,
                    // transient pads 0 to 7 use players 200 down to 193.
                    transientPads.add(new TransientPadController(transientPlayerIdxStart - i, gridType, this));
                }
                transientPadControllers.put(gridType, transientPads);
            }
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Called by hand with the key so that shouldKeepBpm starts from the stored value, since
        // registering a SharedPreferences listener reports only later changes.
        onSharedPreferenceChanged(preferences, "keep_bpm_key");
    }

    /**
     * With shouldNotifyLastPackAndSessionLoaded, the listener gets the current pack and then the
     * current session at once; both are null before any load has completed.
     */
    public void addPackSessionChangedListener(PackSessionChangeListener packSessionChangeListener, boolean shouldNotifyLastPackAndSessionLoaded) {
        packSessionChangeListeners.add(packSessionChangeListener);
        if (shouldNotifyLastPackAndSessionLoaded) {
            packSessionChangeListener.onPackChange(packInfo);
            packSessionChangeListener.onSessionChange(sessionInfo);
        }
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    public void removePackSessionChangedListener(PackSessionChangeListener packSessionChangeListener) {
        packSessionChangeListeners.remove(packSessionChangeListener);
    }

    /**
     * A listener added while an instance exists is told packControllerCreated at once, so it gets
     * the same event as one registered before createInstance.
     */
    public static void addListener(Listener listener) {
        listeners.add(listener);
        if (null != instance) listener.packControllerCreated();
    }

    /**
     * The listener gets the destruction callback only while an instance is alive, matching the
     * creation callback it got on registration or creation.
     */
    public static void removeListener(Listener listener) {
        if (null != instance) listener.packControllerWillBeDestroyed();
        listeners.remove(listener);
    }

    /**
     * Builds the controller, registers onTempoChanged by name for engine tempo changes, and only
     * then tells the static listeners, so they see a fully set-up instance.
     */
    public static void createInstance(Context service) {
        instance = new PackController(service);
        RLEngine.instance.registerListener(RLEngine.ListenableParam._TEMPO, "onTempoChanged", instance);
        for (Listener listener : listeners) {
            listener.packControllerCreated();
        }
    }

    /**
     * Requires a live instance. Listeners are told first, while instance is still set, then the
     * engine listener is dropped and the controllers are destroyed before instance is cleared.
     */
    public static void destroyInstance() {
        for (Listener listener : listeners) {
            listener.packControllerWillBeDestroyed();
        }
        RLEngine.instance.unRegisterListener(instance);
        instance.destroy();
        instance = null;
    }

    /**
     * Destroys grids, tracks and transient pads and empties their collections, then stops
     * listening to preference changes; the object must not be used afterwards.
     */
    private void destroy() {
        for (GridController gridController : gridControllers) {
            gridController.destroy();
        }
        gridControllers.clear();
        for (TrackController trackController : trackControllers) {
            trackController.destroy();
        }
        trackControllers.clear();
        // SparseArray is walked by position with valueAt, because its keys are grid types that
        // need not be contiguous.
        for (int i = 0; i < transientPadControllers.size(); i++) {
            for (TransientPadController transientPadController : transientPadControllers.valueAt(i)) {
                transientPadController.destroy();
            }
        }
        transientPadControllers.clear();
        transientPadListeners.clear();


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(serviceContext);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Skips the load once a previous loadLastPack or a successful loadPack has finished; an
     * unfinished loadLastPack does not count.
     */
    public void loadLastPackIfNeeded() {
        if (!lastPackHasBeenLoaded) {
            loadLastPack();
        }
    }

    /**
     * Loads the pack whose id is saved under PACK_ID_KEY, or the pack named Deep House when none
     * is saved, then loads its session. The flag is cleared first so that loadLastPackIfNeeded and
     * setLastPackLoadedListener treat the load as pending until the query returns.
     */
    public void loadLastPack() {
        lastPackHasBeenLoaded = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(serviceContext);
        final long packId = sharedPreferences.getLong(PACK_ID_KEY, -1L);

        RLAsyncQueryHandler.OnQueryProcessingObject processingObject = createPackInfosProcessing();

        RLAsyncQueryHandler packAsyncQueryHandler = new RLAsyncQueryHandler(serviceContext.getContentResolver()) {

            @Override
            public void onSpecificQueryComplete(int token, Object cookie, Object result) {

                // A null result means no pack row or no session for it. The flag is still set, so
                // the load counts as finished, and the listener hears false.
                if (result == null) {
                    lastPackHasBeenLoaded = true;
                    if (lastPackLoadedListener != null) lastPackLoadedListener.onLastPackLoaded(false);

                } else {
                    InfosWrapper infosWrapper = (InfosWrapper) result;
                    // Passing true keeps the restored pack's stored tempo even when the keep-BPM
                    // preference is on.
                    loadSessionFromPack(infosWrapper.packWrapperInfo, infosWrapper.sessionWrapperInfo, infosWrapper.masterTrackInfo, true);
                    // Set after loadSessionFromPack so that packInfo is already set when the
                    // listener or a later setLastPackLoadedListener reports a loaded pack.
                    lastPackHasBeenLoaded = true;
                    if (lastPackLoadedListener != null) lastPackLoadedListener.onLastPackLoaded(true);
                }
            }
        };

        if (packId < 0L) {//no last pack available. Deep House is the Default
            packAsyncQueryHandler.startQuery(0, processingObject, RemixLiveDatabaseHelper.Packs.CONTENT_URI, null, "name = ?", new String[]{"Deep House"}, null);
        } else {
            // A saved id that no longer matches a row gives an empty cursor, which the processing
            // step turns into a null result.
            packAsyncQueryHandler.startQuery(0, processingObject, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, packId), null, null, null, null);
        }
    }

    /**
     * Loads the pack (project) with this id into the grids, in the same way as loadLastPack. A
     * pack found becomes the last pack, restored by the next loadLastPack, and its last-opened date
     * is set. fromLastPack is passed to loadSessionFromPack: with true the pack keeps its stored
     * tempo even when the keep-BPM preference is on. The listener, which may be null, is told on
     * the main thread whether the pack was loaded.
     */
    public void loadPack(final long packId, final boolean fromLastPack, @Nullable final LastPackLoadedListener packLoadedListener) {
        RLAsyncQueryHandler packAsyncQueryHandler = new RLAsyncQueryHandler(serviceContext.getContentResolver()) {

            @Override
            public void onSpecificQueryComplete(int token, Object cookie, Object result) {
                if (result != null) {
                    InfosWrapper infosWrapper = (InfosWrapper) result;
                    // Saved before the session loads so that the next loadLastPack restores this
                    // pack.
                    PreferenceManager.getDefaultSharedPreferences(serviceContext).edit()
                            .putLong(PACK_ID_KEY, infosWrapper.packWrapperInfo.packId).apply();

                    ContentValues values = new ContentValues();
                    // Stored in whole seconds, so a clock of 1,234,567 ms is stored as 1234.
                    values.put("dateLastOpened", System.currentTimeMillis() / 1000L);
                    // Issued on this same handler with a null cookie; the pack row is updated by
                    // id.
                    startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, infosWrapper.packWrapperInfo.packId), values, null, null);

                    loadSessionFromPack(infosWrapper.packWrapperInfo, infosWrapper.sessionWrapperInfo, infosWrapper.masterTrackInfo, fromLastPack);
                    lastPackHasBeenLoaded = true;
                }
                // Called on failure too, with false. In that case lastPackHasBeenLoaded keeps
                // whatever value it had.
                if (packLoadedListener != null) packLoadedListener.onLastPackLoaded(result != null);
            }
        };
        packAsyncQueryHandler.startQuery(0, createPackInfosProcessing(), ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, packId), null, null, null, null);
    }

    /**
     * Reads the pack row of the cursor and finds the session to host it: the one with the
     * device's standard grid size, or else the closest smaller one. The result is an InfosWrapper,
     * or null when the pack row or any session for it is missing.
     */
    private RLAsyncQueryHandler.OnQueryProcessingObject createPackInfosProcessing() {
        // The grid size of the device, from resources, is what the session search below compares
        // each session against.
        final int standardCols = serviceContext.getResources().getInteger(R.integer.numCols);
        final int standardRows = serviceContext.getResources().getInteger(R.integer.numRows);

        return new RLAsyncQueryHandler.OnQueryProcessingObject() {
            @Override
            public Object onQueryProcessing(Cursor currentCursor) {
                InfosWrapper infosWrapper = null;
                if (currentCursor != null) {
                    // An empty pack cursor leaves infosWrapper null, which the load callbacks
                    // report as a failed load.
                    if (currentCursor.moveToFirst()) {
                        PackWrapperInfo packWrapperInfo = new PackWrapperInfo(currentCursor);
                        Cursor sessionCursor = serviceContext.getContentResolver().query(
                                RemixLiveDatabaseHelper.Sessions.preferredSessionByPack(packWrapperInfo.packId, standardCols, standardRows), null, null, null, null);
                        if (sessionCursor != null) {
                            if (sessionCursor.moveToFirst()) {//this query is just to check if a session exists for this pack. Otherwise takes the most suitable session to host it
                                infosWrapper = new InfosWrapper(PackController.this);

                                SessionWrapperInfo sessionWrapperInfo = new SessionWrapperInfo(packWrapperInfo.packId, sessionCursor);

                                TrackWrapperInfo masterTrackInfo = new TrackWrapperInfo();
                                // The master track settings live on the session row itself, so its
                                // _id and effect columns fill the master TrackWrapperInfo.
                                masterTrackInfo.id = sessionCursor.getLong(sessionCursor.getColumnIndex("_id"));
                                masterTrackInfo.fxLock = sessionCursor.getInt(sessionCursor.getColumnIndex("effectLockParam")) == 1;
                                masterTrackInfo.fxParamX = sessionCursor.getFloat(sessionCursor.getColumnIndex("effectXParam"));
                                masterTrackInfo.fxParamY = sessionCursor.getFloat(sessionCursor.getColumnIndex("effectYParam"));
                                // effectId is used as an ordinal of Fx_Type, so a stored value
                                // outside the enum's range throws ArrayIndexOutOfBoundsException.
                                masterTrackInfo.fxType = RLEngine.Fx_Type.values()[sessionCursor.getInt(sessionCursor.getColumnIndex("effectId"))];

                                infosWrapper.masterTrackInfo = masterTrackInfo;
                                infosWrapper.sessionWrapperInfo = sessionWrapperInfo;
                                infosWrapper.packWrapperInfo = packWrapperInfo;
                            } else {//try to find most suiting session
                                // Keeps the first session with the smallest non-negative value of standard pad
                                // count minus session pad count, or, when every session is larger than the
                                // grid, the smallest negative one. With a 48-pad standard grid,
                                // sessions of 16 and 32 pads give 32 and 16, so the 32-pad session
                                // wins. The strict comparison keeps the earlier row on ties and
                                // never picks a session whose difference equals the full pad
                                // count.
                                int temporarySessionIndex = -1;
                                int suitableSessionIndex = -1;
                                final int numTotalPlayers = standardCols * standardRows;
                                int finalPlayersDifference = numTotalPlayers;

                                Cursor suitableSessionCursor = serviceContext.getContentResolver().query(
                                        RemixLiveDatabaseHelper.Sessions.sessionsByPack(packWrapperInfo.packId), null, null, null, "columnCount,rowCount DESC");

                                if (suitableSessionCursor != null) {
                                    while (suitableSessionCursor.moveToNext()) {
                                        // Counts rows from 0, so the kept index matches the cursor
                                        // position that moveToPosition uses below.
                                        ++temporarySessionIndex;
                                        int nextSessionPlayerNumber = suitableSessionCursor.getInt(suitableSessionCursor.getColumnIndex("columnCount")) * suitableSessionCursor.getInt(suitableSessionCursor.getColumnIndex("rowCount"));
                                        int playersDifference = numTotalPlayers - nextSessionPlayerNumber;
                                        // A session that fits the grid wins over one that does not.
                                        boolean fits = playersDifference >= 0;
                                        // bestFits is false until a row is kept. With a 48-pad
                                        // grid, a 64-pad row (difference -16) is kept first, then
                                        // a 16-pad row (32) replaces it because it fits, then a
                                        // 32-pad row (16) replaces that as the smaller fitting
                                        // difference.
                                        boolean bestFits = suitableSessionIndex >= 0 && finalPlayersDifference >= 0;
                                        if (fits && !bestFits && playersDifference < numTotalPlayers
                                                || fits == bestFits && playersDifference < finalPlayersDifference) {
                                            finalPlayersDifference = playersDifference;
                                            suitableSessionIndex = temporarySessionIndex;
                                        }
                                    }
                                    // suitableSessionIndex stays -1 when the pack has no session
                                    // rows, which leaves infosWrapper null.
                                    if (suitableSessionIndex >= 0 && suitableSessionCursor.moveToPosition(suitableSessionIndex)) {
                                        infosWrapper = new InfosWrapper(PackController.this);
                                        SessionWrapperInfo sessionWrapperInfo = new SessionWrapperInfo(packWrapperInfo.packId, suitableSessionCursor);

                                        TrackWrapperInfo masterTrackInfo = new TrackWrapperInfo();
                                        masterTrackInfo.id = suitableSessionCursor.getLong(suitableSessionCursor.getColumnIndex("_id"));
                                        masterTrackInfo.fxLock = suitableSessionCursor.getInt(suitableSessionCursor.getColumnIndex("effectLockParam")) == 1;
                                        masterTrackInfo.fxParamX = suitableSessionCursor.getFloat(suitableSessionCursor.getColumnIndex("effectXParam"));
                                        masterTrackInfo.fxParamY = suitableSessionCursor.getFloat(suitableSessionCursor.getColumnIndex("effectYParam"));
                                        // Same reading as for the preferred session: the chosen
                                        // session row also carries the master track's effect
                                        // settings.
                                        masterTrackInfo.fxType = RLEngine.Fx_Type.values()[suitableSessionCursor.getInt(suitableSessionCursor.getColumnIndex("effectId"))];

                                        infosWrapper.masterTrackInfo = masterTrackInfo;
                                        infosWrapper.sessionWrapperInfo = sessionWrapperInfo;
                                        infosWrapper.packWrapperInfo = packWrapperInfo;
                                    }
                                    suitableSessionCursor.close();
                                }
                            }
                            sessionCursor.close();
                        }
                    }
                    currentCursor.close();
                }
                return infosWrapper;
            }
        };
    }

    /**
     * Reads the grids of the given session and applies only the grid of gridType to its controller
     * through applyFromAnotherGrid, leaving the current pack and session unchanged. Pads are
     * filtered by the given session's size, but retrieveGridInfo places them by the current
     * session's column count.
     */
    public void loadGridFromPack(SessionWrapperInfo sessionWrapperInfo, final int gridType) {

        RLAsyncQueryHandler gridIdHandler = new RLAsyncQueryHandler(serviceContext.getContentResolver()) {

            @Override
            public void onSpecificQueryComplete(int token, Object cookie, Object result) {
                // The base completion runs first; the grid results are then applied.
                super.onSpecificQueryComplete(token, cookie, result);

                if (result != null) {
                    GridInfo[] gridInfos = (GridInfo[]) result;
                    for (GridInfo gridInfo : gridInfos) {
                        if (gridInfo.gridType == gridType) {
                            GridController gridController = getGridControllerForGridType(gridInfo.gridType);
                            gridController.applyFromAnotherGrid(gridInfo.padInfos);
                        }
                    }
                }
            }


        };
        LoadGridProcess loadGridProcess = new LoadGridProcess(sessionWrapperInfo);

        // The projection order, _id then gridType, is what LoadGridProcess reads by positions 0
        // and 1, and sorting by _id keeps the grids in creation order.
        gridIdHandler.startQuery(0, loadGridProcess, RemixLiveDatabaseHelper.Grids.gridsFromSessionUri(sessionWrapperInfo.sessionId), new String[]{"_id", "gridType"}, null, null, "_id");
    }

    /**
     * Makes newPackInfo and sessionInfo current. The engine tempo and quantize are set first, then
     * listeners are told, then grids and tracks load from asynchronous queries, while the master
     * track settings are applied at once.
     */
    public void loadSessionFromPack(final PackWrapperInfo newPackInfo, SessionWrapperInfo sessionInfo, TrackWrapperInfo masterTrackInfo, boolean fromLastPack) {
        // When the engine mixes the outgoing project into the new one, the pads still playing
        // carry on as transient pads while the grids load the new pads. They are picked before
        // the engine prepares the load, and moved once it is prepared.
        List<Pair<TransientPadController, PadController>> transfers = null;
        // this.sessionInfo still holds the outgoing session here, so no transfer is planned on the
        // first load.
        if (this.sessionInfo != null && RLEngine.instance.willMixProjects()) {
            transfers = findPlayingPadsToTransfer();
        }
        RLEngine.instance.prepareForPackLoad();
        if (transfers != null) {
            for (Pair<TransientPadController, PadController> transfer : transfers) {
                transfer.first.transferFrom(transfer.second);
            }
        }

        dontStoreInDB = true;
        // Keep-BPM carries the outgoing tempo into the new pack, but not on a restore and not when
        // no pack is current: going from 124 BPM to a pack stored at 90 stays at 124.
        if (shouldKeepBpm && !fromLastPack && packInfo != null) {
            newPackInfo.bpm = packInfo.bpm;
        }
        this.sessionInfo = sessionInfo;
        // Cleared here so that the track query below refills it from the new session's isSolo
        // rows.
        soloTracks.clear();
        RLEngine.instance.setTempo(newPackInfo.bpm, false);
        RLEngine.instance.setGlobalQuantize(newPackInfo.quantize);
        RLEngine.instance.setGlobalDrumQuantize(newPackInfo.drumQuantize);
        dontStoreInDB = false;

        // onPackChange fires only when the pack id changes, and with the same id the existing
        // packInfo object is kept; onSessionChange fires on every call.
        if (packInfo == null || packInfo.packId != newPackInfo.packId) {
            packInfo = newPackInfo;
            for (PackSessionChangeListener listener : packSessionChangeListeners) {
                listener.onPackChange(packInfo);
            }
        }
        for (PackSessionChangeListener listener : packSessionChangeListeners) {
            listener.onSessionChange(sessionInfo);
        }

        RLAsyncQueryHandler gridIdHandler = new RLAsyncQueryHandler(serviceContext.getContentResolver()) {

            @Override
            public void onSpecificQueryComplete(int token, Object cookie, Object result) {
                super.onSpecificQueryComplete(token, cookie, result);

                if (result != null) {
                    GridInfo[] gridInfos = (GridInfo[]) result;
                    for (GridInfo gridInfo : gridInfos) {
                        // Each grid row, including ones LoadGridProcess created, is loaded into
                        // the controller of its type along with its database id.
                        GridController gridController = getGridControllerForGridType(gridInfo.gridType);
                        gridController.loadGrid(gridInfo.gridId, gridInfo.padInfos);
                    }
                }

            }


        };
        LoadGridProcess loadGridProcess = new LoadGridProcess(sessionInfo);

        // Grids and tracks are queried separately, and their results may arrive in either order.
        gridIdHandler.startQuery(0, loadGridProcess, RemixLiveDatabaseHelper.Grids.gridsFromSessionUri(sessionInfo.sessionId), new String[]{"_id", "gridType"}, null, null, "_id");


        //re load tracks controllers infos (color--fx--eq)
        RLAsyncQueryHandler tracksAsyncQueryHandler = new RLAsyncQueryHandler(serviceContext.getContentResolver()) {


            // This handler overrides onQueryComplete and reads the raw cursor, since its query
            // passes no processing object.
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor c) {
                super.onQueryComplete(token, cookie, c);
                if (c != null) {
                    while (c.moveToNext()) {
                        TrackWrapperInfo trackWrapperInfo = new TrackWrapperInfo();
                        trackWrapperInfo.id = c.getLong(c.getColumnIndex("_id"));
                        trackWrapperInfo.volumeLevel = c.getFloat(c.getColumnIndex("level"));
                        // As for the master track, effectId is an ordinal of Fx_Type.
                        trackWrapperInfo.fxType = RLEngine.Fx_Type.values()[c.getInt(c.getColumnIndex("effectId"))];
                        trackWrapperInfo.fxParamX = c.getFloat(c.getColumnIndex("effectXParam"));
                        trackWrapperInfo.fxParamY = c.getFloat(c.getColumnIndex("effectYParam"));
                        trackWrapperInfo.isMuted = c.getInt(c.getColumnIndex("isMute")) > 0;
                        trackWrapperInfo.isSolo = c.getInt(c.getColumnIndex("isSolo")) > 0;
                        trackWrapperInfo.filterLevel = c.getFloat(c.getColumnIndex("filter"));
                        trackWrapperInfo.eqLow = c.getFloat(c.getColumnIndex("eqBass"));
                        trackWrapperInfo.eqMid = c.getFloat(c.getColumnIndex("eqMid"));
                        trackWrapperInfo.eqHigh = c.getFloat(c.getColumnIndex("eqTreb"));
                        trackWrapperInfo.colorId = c.getInt(c.getColumnIndex("colorId"));
                        trackWrapperInfo.fxLock = c.getInt(c.getColumnIndex("effectLockParam")) == 1;

                        // Track column colNo goes to trackControllers index colNo + 1. Rows past
                        // the device's columns are skipped, but their solo flag is still counted.
                        final int colNo = c.getInt(c.getColumnIndex("columnNo"));

                        if (trackWrapperInfo.isSolo) {
                            soloTracks.add(colNo);
                        }

                        // With 8 columns the list has 9 entries, so a row with columnNo 8 gives
                        // index 9 and is skipped.
                        if (colNo + 1 >= trackControllers.size()) continue;

                        final TrackController trackController = trackControllers.get(colNo + 1);
                        trackController.loadEqFxParams(trackWrapperInfo);
                    }

                    c.close();
                    // Runs only after every row has added its solo column, so the mutes reflect
                    // the whole session; a null cursor leaves the mutes as they were.
                    computeSolo();
                }
            }
        };
        tracksAsyncQueryHandler.startQuery(0, null, RemixLiveDatabaseHelper.Tracks.tracksFromSessionUri(sessionInfo.sessionId), null, null, null, "_id");
        // The master track settings were read with the session row, so they are applied now
        // without waiting for the track query.
        trackControllers.get(0).loadEqFxParams(masterTrackInfo);
    }

    /**
     * Builds one GridInfo per grid row of the session. A missing loop, drum or sequence grid is
     * created empty so that the result always holds every type.
     */
    private final class LoadGridProcess implements RLAsyncQueryHandler.OnQueryProcessingObject {
        /**
         * Session whose numCols and numRows limit the pads read for each grid.
         */
        SessionWrapperInfo sessionWrapperInfo;

        public LoadGridProcess(SessionWrapperInfo sessionWrapperInfo) {
            this.sessionWrapperInfo = sessionWrapperInfo;
        }

        @Override
        public Object onQueryProcessing(Cursor currentCursor) {
            GridInfo[] returnValues;
            if (currentCursor == null) {
                returnValues = null;
            } else {
                GridInfo[] gridInfos = new GridInfo[currentCursor.getCount()];
                int i = 0;
                while (currentCursor.moveToNext()) {
                    long gridId = currentCursor.getLong(0);
                    int gridType = currentCursor.getInt(1);
                    // Pads outside the session's numCols × numRows are left out, so a grid stored
                    // larger than the session reads only the pads the session shows.
                    Cursor padCursor = serviceContext.getContentResolver().query(RemixLiveDatabaseHelper.Pads.padsFromGridUri(gridId), PAD_COLUMNS, "columnNo < ? AND rowNo < ?", new String[]{String.valueOf(sessionWrapperInfo.numCols), String.valueOf(sessionWrapperInfo.numRows)}, "_id");
                    if (padCursor != null) {
                        gridInfos[i] = retrieveGridInfo(gridId, gridType, padCursor);
                        padCursor.close();
                        ++i;
                    }
                }
                currentCursor.close();
                // Each call may return a longer array, so the result is reassigned every time; any
                // created grid is appended after the stored ones.
                gridInfos = checkAndCreateGridIfNeeded(gridInfos, GRID_LOOP_TYPE, sessionWrapperInfo);
                gridInfos = checkAndCreateGridIfNeeded(gridInfos, GRID_DRUM_TYPE, sessionWrapperInfo);
                gridInfos = checkAndCreateGridIfNeeded(gridInfos, GRID_SEQUENCE_TYPE, sessionWrapperInfo);
                returnValues = gridInfos;
            }

            return returnValues;
        }
    }

    /**
     * One grid as read from the database. padInfos is indexed by numCols × row + col, with null
     * slots where no pad row was read.
     */
    private class GridInfo {
        long gridId;
        int gridType;
        PadWrapperInfo padInfos[];
    }

    /**
     * Pad columns read for each pad; retrieveGridInfo reads them by these positions.
     */
    private static final String[] PAD_COLUMNS = new String[]{"columnNo", "rowNo", "gain", "pan", "playModeId", "pitch", "mixerChannel", "quantize",
            "replaySequenceQuantize", "reverse", "repeat", "sampleTrackId", "_id", "linkGroup", "linkLauncher", "shockGroup", "override_attack", "override_decay", "override_sustain",
            "override_release", "override_start", "override_end", "cut_start", "cut_end", "override_bpm", "override_beats_float", "fade_in_ms", "fade_out_ms",
            "biFilter", "timeStretch"};

    /**
     * Sample columns read for a pad's sample; retrieveGridInfo reads them by these positions.
     */
    private static final String[] SAMPLE_COLUMNS = new String[]{"name", "filePath", "beats_float", "bpm", "keyId", "instrumentId", "typeId", "attack", "decay", "sustain",
            "release", "start", "end", "mediaTypeId", "isUser", "originalPackId"};

    /**
     * Builds one PadWrapperInfo per pad row and joins its sample row when the pad has a sample.
     * Pads are placed by the current sessionInfo, not the session being read. The cursor must use
     * the PAD_COLUMNS projection.
     */
    @NonNull
    private GridInfo retrieveGridInfo(long gridId, int gridType, @NonNull Cursor padCursor) {
        // Sized by the number of pad rows, so a slot index at or past that count is dropped: with
        // 8 columns and 20 rows read, the pad at row 2, column 3 goes to slot 19 and one at row 2,
        // column 4 is dropped.
        PadWrapperInfo padInfos[] = new PadWrapperInfo[padCursor.getCount()];
        while (padCursor.moveToNext()) {
            PadWrapperInfo padInfo = new PadWrapperInfo();

            padInfo.gain = padCursor.getFloat(2);
            padInfo.pan = padCursor.getFloat(3);
            padInfo.playModeId = padCursor.getInt(4);
            padInfo.pitch = padCursor.getInt(5);
            padInfo.mixColIndex = padCursor.getInt(6);
            padInfo.quantize = padCursor.getFloat(7);
            padInfo.replayQuantize = padCursor.getFloat(8);
            padInfo.isReverse = padCursor.getInt(9) != 0;
            padInfo.repeatFreq = padCursor.getFloat(10);
            // A null sample column reads as 0, so it is mapped to -1 (no sample) explicitly.
            padInfo.sampleId = padCursor.isNull(11) ? -1 : padCursor.getLong(11);
            padInfo.padId = padCursor.getLong(12);
            padInfo.linkGroup = padCursor.getInt(13);
            padInfo.isLinkLauncher = padCursor.getInt(14) != 0;
            padInfo.chokeGroup = padCursor.getInt(15);
            padInfo.cutStart = padCursor.getFloat(22);
            padInfo.cutEnd = padCursor.getFloat(23);
            padInfo.padFadeIn = padCursor.getFloat(26);
            padInfo.padFadeOut = padCursor.getFloat(27);
            padInfo.padBifilter = padCursor.getFloat(28);
            padInfo.isTimeStretch = padCursor.getInt(29) != 0;
            // Empty pads keep the media type of their grid, as clearPad sets it.
            padInfo.mediaType = gridType == GRID_SEQUENCE_TYPE ? RemixLiveDatabaseHelper.Samples.MediaType.Sequence : RemixLiveDatabaseHelper.Samples.MediaType.Audio;

            // Only pads with a sample read the sample row; the others keep no name, file or
            // envelope values.
            if (padInfo.sampleId >= 0) {
                //retrieve sample info from samples table
                Cursor sampleCursor = serviceContext.getContentResolver().query(ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, padInfo.sampleId), SAMPLE_COLUMNS, null, null, null);
                if (sampleCursor != null) {
                    if (sampleCursor.moveToFirst()) {
                        padInfo.name = sampleCursor.getString(0);
                        padInfo.filePath = sampleCursor.getString(1);
                        padInfo.keyId = sampleCursor.getInt(4);
                        padInfo.sourceKeyId = padInfo.keyId;
                        padInfo.instrumentId = sampleCursor.getInt(5);
                        padInfo.sampleType = sampleCursor.getInt(6);
                        padInfo.isUser = sampleCursor.getInt(14) != 0;
                        // As with sampleId, a null originalPackId is mapped to -1 explicitly,
                        // since reading it directly would give 0.
                        padInfo.originalPackId = sampleCursor.isNull(15) ? -1 : sampleCursor.getLong(15);

                        // negative pad overrides fall back to the sample's own values
                        float attack = padCursor.getFloat(16);
                        float decay = padCursor.getFloat(17);
                        float sustain = padCursor.getFloat(18);
                        float release = padCursor.getFloat(19);
                        float start = padCursor.getFloat(20);
                        float end = padCursor.getFloat(21);
                        float bpm = padCursor.getFloat(24);
                        float beats = padCursor.getFloat(25);

                        // With an override_bpm of -1 and a sample bpm of 120 the pad gets 120,
                        // while an override of 0 is kept, since only negative values fall back.
                        padInfo.beats = beats >= 0 ? beats : sampleCursor.getFloat(2);
                        padInfo.bpm = bpm >= 0 ? bpm : sampleCursor.getFloat(3);
                        padInfo.attack = attack >= 0 ? attack : sampleCursor.getFloat(7);
                        padInfo.decay = decay >= 0 ? decay : sampleCursor.getFloat(8);
                        padInfo.sustain = sustain >= 0 ? sustain : sampleCursor.getFloat(9);
                        padInfo.release = release >= 0 ? release : sampleCursor.getFloat(10);
                        padInfo.start = start >= 0 ? start : sampleCursor.getFloat(11);
                        padInfo.end = end >= 0 ? end : sampleCursor.getFloat(12);

                        // Replaces the media type chosen from the grid with the sample's own,
                        // stored as an ordinal of MediaType.
                        padInfo.mediaType = RemixLiveDatabaseHelper.Samples.MediaType.values()[sampleCursor.getInt(13)];
                    } else {
                        // The pad points at a sample that no longer exists.
                        padInfo.sampleId = -1;
                    }
                    sampleCursor.close();
                }
            }
            final int colNo = padCursor.getInt(0);
            final int rowNo = padCursor.getInt(1);
            padInfo.rowNo = rowNo;
            padInfo.colNo = colNo;
            // Uses the current session's column count: with 8 columns, row 2 and column 3 give
            // slot 19.
            final int index = sessionInfo.numCols * rowNo + colNo;
            if (index < padInfos.length) {
                padInfos[index] = padInfo;
            }
        }
        GridInfo gridInfo = new GridInfo();
        gridInfo.gridId = gridId;
        gridInfo.gridType = gridType;
        gridInfo.padInfos = padInfos;
        return gridInfo;
    }

    /**
     * Returns the array unchanged when a grid of that type is present. Otherwise it asks the
     * provider to generate an empty grid for the session and returns a copy one longer, with that
     * grid last, so callers must use the returned array.
     */
    private GridInfo[] checkAndCreateGridIfNeeded(GridInfo[] gridsQueried, int gridTypeToFind, SessionWrapperInfo sessionToCheck) {
        boolean gridFound = false;
        for (GridInfo gridInfo : gridsQueried) {
            if (gridInfo.gridType == gridTypeToFind) {
                gridFound = true;
                break;
            }
        }
        if (!gridFound) {//grid not found, we have to create an empty one in this session and return it.
            Bundle bundle = new Bundle();
            // The provider method generate_empty_grid gets the grid type and the whole session as
            // a Parcelable.
            bundle.putInt("grid_type", gridTypeToFind);
            bundle.putParcelable("session_info", sessionToCheck);
            Bundle returnBundle = serviceContext.getContentResolver().call(RemixLiveDatabaseHelper.Packs.CONTENT_URI, "generate_empty_grid", null, bundle);
            assert returnBundle != null;
            // A missing grid_id means the provider made no grid, and the array is returned without
            // that type.
            if (returnBundle.get("grid_id") != null) {
                long gridId = returnBundle.getLong("grid_id");
                GridInfo gridInfo = new GridInfo();
                gridInfo.gridType = gridTypeToFind;
                // Unlike LoadGridProcess, there is no column or row filter, so every pad of the
                // new grid is read.
                Cursor padsCursor = serviceContext.getContentResolver().query(RemixLiveDatabaseHelper.Pads.padsFromGridUri(gridId), PAD_COLUMNS, null, null, "_id");
                if (padsCursor != null) {
                    final int indexOfNewGrid = gridsQueried.length;
                    final int newGridLength = gridsQueried.length + 1;
                    gridsQueried = Arrays.copyOf(gridsQueried, newGridLength);
                    gridsQueried[indexOfNewGrid] = retrieveGridInfo(gridId, gridTypeToFind, padsCursor);
                    padsCursor.close();
                }
            }
        }
        return gridsQueried;
    }

    /**
     * Grids are consecutive blocks of numPlayersByGrid players: loop, drum, then sequence. With
     * 48 players per grid, player 50 is drum pad 2. Players outside the grids (transient, preview)
     * have no pad controller and give null.
     */
    @Nullable
    public PadController getPadControllerForPlayerIndex(int playerIndex) {
        final int numPlayersByGrid = RLEngine.instance.numPlayersByGrid;
        // A non-positive numPlayersByGrid is rejected before it is used as a divisor below.
        if (playerIndex < 0 || numPlayersByGrid <= 0) return null;
        // A player past the last grid gives a grid type of 3 or more, which
        // getGridControllerForGridType turns into null.
        GridController gridController = getGridControllerForGridType(playerIndex / numPlayersByGrid);
        return gridController == null ? null : gridController.getPadControllerAt(playerIndex % numPlayersByGrid);
    }

    /**
     * Null for a player that belongs to no grid.
     */
    @Nullable
    public Integer getGridTypeAtPlayerIndex(int playerIndex) {
        PadController padController = getPadControllerForPlayerIndex(playerIndex);
        return padController == null ? null : padController.getGridType();
    }

    public TrackController getTrackControllerAt(int index) {
        // Any negative index gives the master track, and column c maps to c + 1; an index past the
        // last column is not checked and throws.
        return index < 0 ? trackControllers.get(0) : trackControllers.get(index + 1);
    }

    public void addCurrentPadControllerListener(CurrentPadControllerListener listener, boolean shouldTriggerListener) {
        // Set.add returns false for a listener already present, so registering twice does not
        // repeat the immediate call.
        boolean hasBeenAdded = currentPadControllerListeners.add(listener);
        if (hasBeenAdded && shouldTriggerListener) {
            listener.onCurrentPadControllerChanged(getCurrentPadController());
        }
    }

    public void removeCurrentPadControllerListener(CurrentPadControllerListener listener) {
        currentPadControllerListeners.remove(listener);
    }

    public void changeGridSelected(int gridType) {
        // Reselects the pad last chosen in that grid, and selecting the grid already current does
        // nothing. gridType must be 0 to 2, because it indexes the array before any check.
        if (currentGridType != gridType) {
            changePadIndexSelected(gridType, currentPadIndexByGrid[gridType]);
        }
    }


    /**
     * Stores the index for that grid type and makes the grid current, then tells every
     * CurrentPadControllerListener and the grid type and pad index observers. Ignored while the
     * grid index is locked. Must run on the main thread.
     */
    public void changePadIndexSelected(int gridType, int padIndexInGrid) {
        if (lockGridIndex) return;

        GridController currentGridController = getGridControllerForGridType(gridType);
        // An invalid grid type returns here before the stored index or the current grid type
        // changes.
        if (currentGridController == null) return;

        currentPadIndexByGrid[gridType] = padIndexInGrid;
        currentGridType = gridType;
        PadController currentPadController = currentGridController.getPadControllerAt(padIndexInGrid);

        final PadWrapperInfo padInfo = currentPadController.getPadWrapperInfo();

        // An empty pad is given the current grid id and its column and row through
        // populateEmptyPadId before listeners are told of it.
        if (padInfo == null) {
            currentPadController.populateEmptyPadId(currentGridController.getCurrentGridId(), RLPlayer.colIndexFromPadIndex(padIndexInGrid), RLPlayer.rowIndexFromPadIndex(padIndexInGrid));
        }

        // The grid type LiveData is set only when it changes, so its observers are not woken by
        // moves within one grid; the pad index LiveData below is set on every call.
        if (currentGridTypeData.getValue() == null || currentGridTypeData.getValue() != gridType) {
            currentGridTypeData.setValue(gridType);
        }
        padIndexSelectionData.get(gridType).setValue(padIndexInGrid);

        for (CurrentPadControllerListener listener : currentPadControllerListeners) {
            listener.onCurrentPadControllerChanged(currentPadController);
        }
    }

    /**
     * While locked, changePadIndexSelected and changeGridSelected leave the selection as it is.
     */
    public void setLockGridIndex(boolean lockGridIndex) {
        this.lockGridIndex = lockGridIndex;
    }

    /**
     * Selected pad index of the grid, or null for a grid type without pads.
     */
    @Nullable
    public LiveData<Integer> getPadIndexSelectionLiveDataFor(int gridType) {
        // Bounds-checked so that observePadIndexForGrid and removeObserversFromGrid can be called
        // with any grid type.
        if (gridType < 0 || gridType >= padIndexSelectionData.size()) return null;
        return padIndexSelectionData.get(gridType);
    }

    /**
     * The observer gets the selected pad index of the grid now and on every later change, for as
     * long as the owner's lifecycle is active. Nothing happens for a grid type without pads.
     */
    public void observePadIndexForGrid(@NonNull LifecycleOwner owner, int gridType, @NonNull Observer<Integer> observer) {
        LiveData<Integer> padIndexData = getPadIndexSelectionLiveDataFor(gridType);
        if (padIndexData != null) padIndexData.observe(owner, observer);
    }

    public void removeObserversFromGrid(@NonNull LifecycleOwner owner, int gridType) {
        LiveData<Integer> padIndexData = getPadIndexSelectionLiveDataFor(gridType);
        // Removes only the observers tied to this owner, leaving those of other owners on the same
        // grid.
        if (padIndexData != null) padIndexData.removeObservers(owner);
    }

    /**
     * Selected pad of the current grid, or null when the current grid has no pads.
     */
    @Nullable
    public PadController getCurrentPadController() {
        return getCurrentPadControllerFor(currentGridType);
    }

    /**
     * Selected pad of the grid, or null for a grid type without pads.
     */
    @Nullable
    public PadController getCurrentPadControllerFor(int gridType) {
        GridController gridController = getGridControllerForGridType(gridType);
        // The index stored for the grid is used even if that grid was never selected, which starts
        // at pad 0.
        return gridController == null ? null : gridController.getPadControllerAt(currentPadIndexByGrid[gridType]);
    }


    public void updateBpmByIncrement(int increment) {
        // Does nothing before a session is loaded. packInfo.bpm is changed first and then given to
        // the engine, so the two agree; the engine call passes true, unlike during loads.
        if (sessionInfo != null) {
            packInfo.bpm += increment;
            RLEngine.instance.setTempo(packInfo.bpm, true);
        }
    }

    public void setBpm(float bpm) {
        // Same rule as updateBpmByIncrement: no session, no change.
        if (sessionInfo != null) {
            packInfo.bpm = bpm;
            RLEngine.instance.setTempo(packInfo.bpm, true);
        }
    }

    public void resetBpm() {
        if (sessionInfo != null) {
            // Returns to the pack's bpmRef, with the same session check as the other BPM setters.
            packInfo.bpm = packInfo.bpmRef;
            RLEngine.instance.setTempo(packInfo.bpm, true);
        }
    }

    /**
     * All pads of the clicked pad's row in the grid follow that pad's state. They start if it is
     * playing or waiting, and stop otherwise. Only pads with playModeId 0 are affected. With 8
     * columns, index 13 is row 1, covering pads 8 to 15.
     */
    public void playWholePadLine(int currentPadIndex, int gridType) {

        final GridController gridController = getGridControllerForGridType(gridType);
        if (sessionInfo != null && gridController != null) {
            final int rowIndex = currentPadIndex / sessionInfo.numCols;
            PadController padController = gridController.getPadControllerAt(currentPadIndex);
            // The state is read once from the clicked pad, so every pad of the row gets the same
            // start or stop, including the clicked pad itself when its mode is 0.
            boolean shouldStart = padController.padPlayingOrWaiting();
            for (int i = 0; i < sessionInfo.numCols; i++) {
                int padIndex = i + sessionInfo.numCols * rowIndex;
                final PadWrapperInfo padInfo = gridController.getPadControllerAt(padIndex).getPadWrapperInfo();
                if (padInfo != null && padInfo.playModeId == 0) {
                    // Pad index i + numCols × row is turned into the engine player index for this
                    // grid before the state is set.
                    RLEngine.instance.players.setState(RLPlayer.playerIndexFromPadIndex(gridType, padIndex), shouldStart);
                }
            }
        }
    }

    public void setColorForTrack(int colorID, int trackIndex) {
        // Negative indices, the master track included, are ignored. Otherwise the color is set,
        // track listeners get the track's info, and every grid controller is notified for the
        // column.
        if (trackIndex >= 0) {
            TrackController trackController = getTrackControllerAt(trackIndex);
            trackController.setColor(colorID);
            for (TrackChangedListener trackChangedListener : trackListeners) {
                trackChangedListener.onTrackChanged(trackIndex, getTrackControllerAt(trackIndex).getTrackInfo());
            }
            for (GridController gridController : gridControllers) {
                gridController.notifyColorChangedforTrack(trackIndex);
            }

        }
    }


    public void setQuantize(float newQuantizeValue) {
        // Skipped when the value is unchanged or no pack is loaded. Otherwise the engine,
        // packInfo, the pack row and the listeners are updated in that order.
        if (packInfo != null && packInfo.quantize != newQuantizeValue) {
            RLEngine.instance.setGlobalQuantize(newQuantizeValue);
            packInfo.quantize = newQuantizeValue;
            ContentValues cv = new ContentValues();
            cv.put("quantize", packInfo.quantize);
            RLAsyncQueryHandler asyncQueryHandler = new RLAsyncQueryHandler(serviceContext.getContentResolver());
            asyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, packInfo.packId), cv, null, null);
            for (PackSessionChangeListener listener : packSessionChangeListeners) {
                listener.onPackChange(packInfo);
            }
        }
    }

    public void setDrumQuantize(float newDrumQuantizeValue) {
        // Unlike setQuantize, the engine value is set even when unchanged or with no pack loaded;
        // packInfo, the pack row and the listeners follow only when a pack is loaded.
        RLEngine.instance.setGlobalDrumQuantize(newDrumQuantizeValue);
        if (packInfo == null) return;
        packInfo.drumQuantize = newDrumQuantizeValue;
        ContentValues cv = new ContentValues();
        cv.put("drumQuantize", packInfo.drumQuantize);
        RLAsyncQueryHandler asyncQueryHandler = new RLAsyncQueryHandler(serviceContext.getContentResolver());
        asyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, packInfo.packId), cv, null, null);
        for (PackSessionChangeListener listener : packSessionChangeListeners) {
            listener.onPackChange(packInfo);
        }
    }

    /**
     * A listener set after a load has completed is called at once with whether a pack is loaded.
     */
    public void setLastPackLoadedListener(LastPackLoadedListener lastPackLoadedListener) {
        this.lastPackLoadedListener = lastPackLoadedListener;
        if (lastPackHasBeenLoaded && lastPackLoadedListener != null) {
            lastPackLoadedListener.onLastPackLoaded(packInfo != null);
        }
    }

    public void registerTrackListener(TrackChangedListener trackChangedListener, boolean notifyOnRegister) {
        // With notifyOnRegister, the listener is called for every track controller in list order,
        // the master track first.
        trackListeners.add(trackChangedListener);
        if (notifyOnRegister) {
            for (TrackController trackController : trackControllers) {
                trackChangedListener.onTrackChanged(trackController.getColIndex(), trackController.getTrackInfo());
            }
        }
    }

    public void unregisterTrackListener(TrackChangedListener trackChangedListener) {
        trackListeners.remove(trackChangedListener);
    }

    /**
     * Tells every track listener the track's column and current info; computeSolo and toggleMute
     * call it after changing a track.
     */
    void notifyTrackChanged(TrackController trackController) {
        for (TrackChangedListener trackListener : trackListeners) {
            trackListener.onTrackChanged(trackController.getColIndex(), trackController.getTrackInfo());
        }
    }

    public boolean isRecording() {
        return playerIndexRecording >= 0;
    }

    public boolean isInPadRecording() {
        // Same test as isRecording: any player index of 0 or more counts as recording.
        return isRecording();
    }

    /**
     * -1 when no pad is recording.
     */
    public int getCurrentPlayerIdxRecording() {
        return playerIndexRecording;
    }

    /**
     * Starts recording on playerIndex into a new file, or overdubs the pad's own sample when
     * isOverdub is set and its media type matches isSequence. Any earlier recording's player
     * listener is dropped first. A toast is shown and nothing starts when no record directory or
     * free file name is found.
     */
    public void startPadRecording(int playerIndex, boolean isOverdub, int recordedBeats, boolean isSequence) {
        if (playerIndexRecording >= 0) {
            RLEngine.instance.players.unRegisterListener(playerIndexRecording, this);
            playerIndexRecording = -1;
        }

        String dirPath = StorageUtils.getRecordSampleDir(serviceContext);

        if (TextUtils.isEmpty(dirPath)) {
            Toast.makeText(serviceContext, serviceContext.getString(R.string.error_pad_record), Toast.LENGTH_LONG).show();
            return;
        }

        // Set before the overdub test below, which reads it.
        isRecordingSequence = isSequence;
        overdubMode = false;

        PadController padController = getPadControllerForPlayerIndex(playerIndex);
        PadWrapperInfo padInfo = padController.getPadWrapperInfo();

        // Overdub needs a sample of the same kind as the recording: a sequence pad for a sequence
        // recording, an audio pad for an audio one. Otherwise the recording gets a new file even
        // when isOverdub is set.
        if (isOverdub && padInfo != null && padInfo.sampleId >= 0 &&
                ((padInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence && isRecordingSequence) ||
                        (padInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Audio && !isRecordingSequence))) {
            padRecordInfo = padInfo;
            overdubMode = true;
        }

        if (!overdubMode) {
            String extension = isRecordingSequence ? RLUtils.SEQ_EXTENSION : ".wav";
            String filename = FileUtils.generateNonExistentFilename(new File(dirPath), isRecordingSequence ? "Pattern" : "Record", extension, 999);
            // An empty name means the helper found no free file name in the directory.
            if (TextUtils.isEmpty(filename)) {
                Toast.makeText(serviceContext, serviceContext.getString(R.string.error_pad_record), Toast.LENGTH_LONG).show();
                return;
            }

            padRecordInfo = new PadWrapperInfo();
            padRecordInfo.filePath = new File(dirPath, filename).getPath();
            // The name is the file name without its extension, so Record12.wav gives Record12.
            padRecordInfo.name = filename.substring(0, filename.lastIndexOf("."));
            // A new recording takes the current pack tempo, so a pack must be loaded.
            padRecordInfo.bpm = packInfo.bpm;
            padRecordInfo.beats = recordedBeats;
            padRecordInfo.instrumentId = 0;
            padRecordInfo.start = 0f;
            padRecordInfo.end = 1f;
            padRecordInfo.cutStart = 0f;
            padRecordInfo.cutEnd = 1f;
            padRecordInfo.attack = 0f;
            padRecordInfo.decay = 0.5f;
            padRecordInfo.sustain = 1f;
            padRecordInfo.release = 0f;
            padRecordInfo.pan = 0.5f;
            padRecordInfo.gain = 0f;
            padRecordInfo.pitch = 0;
            padRecordInfo.isUser = true;
            padRecordInfo.replayQuantize = 0f;

            // Decided by the currently selected grid rather than the grid of playerIndex: audio
            // recorded while a grid other than the loop grid is selected gets type 2, and loop
            // audio and sequences get 0.
            padRecordInfo.sampleType = currentGridType != GRID_LOOP_TYPE && !isRecordingSequence ? 2 : 0;
            padRecordInfo.mediaType = isRecordingSequence ? RemixLiveDatabaseHelper.Samples.MediaType.Sequence : RemixLiveDatabaseHelper.Samples.MediaType.Audio;
        }
        // The engine gets the beat length whatever the mode, overdub included.
        RLEngine.instance.setRecordNumBeats(recordedBeats);

        // onRecordPadState is registered by name for this player's state changes, and it drives
        // the rest of the recording.
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam.STATE, "onRecordPadState", this);

        // Set after the listener is registered and before recording starts; onRecordPadState
        // ignores states while this is -1.
        playerIndexRecording = playerIndex;

        if (isRecordingSequence) {
            // A sequence recording gives the player the record info's replay quantize, which is 0
            // for a new recording, then starts event recording; an audio recording turns on the
            // player's record state.
            RLEngine.instance.players.setParamFloat(playerIndexRecording, RLPlayer.SettableFloatParameter.REPLAY_QUANTIZE, padRecordInfo.replayQuantize);
            RLEngine.instance.setRecordSequenceOverdub(isOverdub);
            RLEngine.instance.startEventRecording(playerIndex);
        } else {
            RLEngine.instance.setRecordOverdubOn(isOverdub);
            RLEngine.instance.players.setRecordState(playerIndex, true);
        }
    }

    /**
     * An index of 0 or below falls back to the player being recorded, which means player 0 cannot
     * be passed explicitly. force is passed to the engine when a sequence recording stops.
     */
    public void stopPadRecording(int playerIndex, boolean force) {
        if (isRecordingSequence) {
            RLEngine.instance.stopEventRecording(playerIndex <= 0 ? playerIndexRecording : playerIndex, force);
        } else {
            RLEngine.instance.players.setRecordState(playerIndex <= 0 ? playerIndexRecording : playerIndex, false);
        }

    }

    public void registerPadRecordListener(PadRecordListener listener, boolean sendEvent) {
        // With sendEvent, the listener gets the current values at once; when idle that is state 0,
        // player -1 and the last recording's info.
        padRecordListeners.add(listener);
        if (sendEvent) {
            listener.onPadRecordChanged(recordingState, playerIndexRecording, padRecordInfo, isRecordingSequence);
        }
    }

    public void unregisterPadRecordListener(PadRecordListener listener) {
        padRecordListeners.remove(listener);
    }

    // playerState is the engine player state reported for the recording player
    public void onRecordPadState(int playerState) {
        // States that arrive with no recording in progress are ignored.
        if (playerIndexRecording >= 0) {
            if (playerState == -1) {
                // State -1 ends a recording only when one was under way (1 or 2). The main-thread
                // Runnable copies playerIndexRecording into its own field when it is created, so
                // it unregisters the right player even though the index is reset to -1 just below.
                if (recordingState == 2 || recordingState == 1) //Si on arretait un enregistrement alors on peut unregister
                {
                    recordingState = 0;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        int playerIndex = playerIndexRecording;
                        @Override
                        public void run() {
                            RLEngine.instance.players.unRegisterListener(playerIndex, RLPlayer.ListenableParam.STATE, PackController.this);
                        }
                    });
                    for (PadRecordListener padRecordListener : padRecordListeners) {
                        padRecordListener.onPadRecordChanged(recordingState, playerIndexRecording, padRecordInfo, isRecordingSequence);
                    }
                    // Cleared after the listeners are told, so they still receive the player
                    // index.
                    playerIndexRecording = -1;
                }
            } else if (playerState == 4) {
                // States 4 and 5 change only what is reported to listeners, and the recording goes
                // on.
                recordingState = 2;
                for (PadRecordListener padRecordListener : padRecordListeners) {
                    padRecordListener.onPadRecordChanged(recordingState, playerIndexRecording, padRecordInfo, isRecordingSequence);
                }
            } else if (playerState == 5) {
                recordingState = 1;
                for (PadRecordListener padRecordListener : padRecordListeners) {
                    padRecordListener.onPadRecordChanged(recordingState, playerIndexRecording, padRecordInfo, isRecordingSequence);
                }
            } else if (playerState == 2)
            {
                // State 2 ends a sequence recording. The sequence is saved to
                // padRecordInfo.filePath, then a new recording is added as a sample, while an
                // overdub refreshes the pad in place; audio recordings ignore this state.
                if (isRecordingSequence) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        int playerIndex = playerIndexRecording;

                        @Override
                        public void run() {
                            RLEngine.instance.players.unRegisterListener(playerIndex, RLPlayer.ListenableParam.STATE, PackController.this);
                        }
                    });
                    recordingState = 0;
                    for (PadRecordListener padRecordListener : padRecordListeners) {
                        padRecordListener.onPadRecordChanged(recordingState, playerIndexRecording, padRecordInfo, isRecordingSequence);
                    }
                    // Saved before insertRecordToDB, which reads padRecordInfo and passes
                    // playerIndexRecording as its token, so both must still be set here.
                    RLEngine.instance.saveEventSequence(playerIndexRecording, padRecordInfo.filePath);
                    if (!overdubMode) {
                        insertRecordToDB();
                    } else {
                        PadController padController = getPadControllerForPlayerIndex(playerIndexRecording);
                        padController.refreshRecordedSample(padRecordInfo);
                    }
                    playerIndexRecording = -1;
                    overdubMode = false;
                }
            } else if (playerState == 0) {
                // State 0 ends an audio recording: listeners are told, the player's sample is
                // written to the file and a new recording is inserted, but an overdub is not. For
                // a sequence only the state and index are reset.
                recordingState = 0;
                for (PadRecordListener padRecordListener : padRecordListeners) {
                    padRecordListener.onPadRecordChanged(recordingState, playerIndexRecording, padRecordInfo, isRecordingSequence);
                }
                if (!isRecordingSequence) {
                    RLEngine.instance.players.saveSample(playerIndexRecording, padRecordInfo.filePath);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        int playerIndex = playerIndexRecording;

                        @Override
                        public void run() {
                            RLEngine.instance.players.unRegisterListener(playerIndex, RLPlayer.ListenableParam.STATE, PackController.this);
                        }
                    });
                    // insertRecordToDB must run before playerIndexRecording is cleared below,
                    // since it passes that index as the insert token.
                    if (!overdubMode) {
                        insertRecordToDB();
                    }
                }
                playerIndexRecording = -1;
                overdubMode = false;
            }
        }
    }

    public void saveEventSequenceAndLoadIn(int currentPlayerIndex) {
    }

    public void undoLastSequenceInPatternRec() {
        // Only during a sequence recording; otherwise the call does nothing.
        if (isRecording() && isRecordingSequence) {
            RLEngine.instance.undoLastSequence(playerIndexRecording);
        }
    }

    /**
     * Inserts padRecordInfo as a user sample, with the recording player as token and padRecordInfo
     * as cookie. On completion the new id is stored in that info and the pad loads or refreshes
     * it.
     */
    private void insertRecordToDB() {
        ContentValues cv = new ContentValues();
        cv.put("filePath", padRecordInfo.filePath);
        cv.put("name", padRecordInfo.name);
        cv.put("bpm", padRecordInfo.bpm);
        cv.put("beats_float", padRecordInfo.beats);
        cv.put("start", padRecordInfo.start);
        cv.put("end", padRecordInfo.end);
        cv.put("attack", padRecordInfo.attack);
        cv.put("decay", padRecordInfo.decay);
        cv.put("sustain", padRecordInfo.sustain);
        cv.put("release", padRecordInfo.release);
        cv.put("typeId", padRecordInfo.sampleType);
        cv.put("isUser", true);
        // The media type is stored by its ordinal, which retrieveGridInfo reads back through
        // MediaType.values().
        cv.put("mediaTypeId", padRecordInfo.mediaType.ordinal());

        RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(serviceContext.getContentResolver()) {
            @Override
            protected void onInsertComplete(int token, Object cookie, Uri uri) {
                super.onInsertComplete(token, cookie, uri);
                // A null uri, or one whose last segment is not a numeric id, means the insert
                // failed, and a toast is shown.
                if (uri == null) {
                    Toast.makeText(serviceContext, serviceContext.getString(R.string.error_pad_record), Toast.LENGTH_LONG).show();
                } else {
                    String lastPathSegment = uri.getLastPathSegment();
                    if (!TextUtils.isDigitsOnly(lastPathSegment)) {
                        Toast.makeText(serviceContext, serviceContext.getString(R.string.error_pad_record), Toast.LENGTH_LONG).show();
                    } else {
                        long newId = Long.parseLong(lastPathSegment);
                        PadWrapperInfo padInfo = (PadWrapperInfo) cookie;
                        padInfo.sampleId = newId;
                        // If a later recording has replaced padRecordInfo meanwhile, an audio
                        // result is only given its id and not loaded; a sequence result is still
                        // refreshed on its pad.
                        if (padInfo != padRecordInfo && padInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Audio)
                        {
                            return;
                        }

                        // token is the player index the recording used, so the pad is still found
                        // after playerIndexRecording has been reset.
                        PadController padController = getPadControllerForPlayerIndex(token);
                        if (padInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence) {
                            padController.refreshRecordedSample(padInfo);
                        } else {
                            padController.loadNewSample(padInfo, true);
                        }
                    }
                }


            }
        };

        rlAsyncQueryHandler.startInsert(playerIndexRecording, padRecordInfo, RemixLiveDatabaseHelper.Samples.CONTENT_URI, cv);
    }

    public void toggleSolo(int trackColIdx) {
        // Flips the track's solo state through its controller, updates the solo list and
        // recomputes the mute of every track.
        TrackController currentTrackController = getTrackControllerAt(trackColIdx);
        TrackWrapperInfo trackInfo = currentTrackController.getTrackInfo();
        if (trackInfo == null) return;
        boolean isSolo = !trackInfo.isSolo;
        currentTrackController.setDBSolo(isSolo);
        //si le bouton vient de se faire desactiver
        if (!isSolo) {
            // Cast to Integer so that List.remove removes the column value rather than the element
            // at that position.
            soloTracks.remove((Integer) trackColIdx);
        } else {
            soloTracks.add(trackColIdx);
        }

        computeSolo();
    }

    /**
     * Skips the master track at index 0, and trackControllers index i drives engine track i - 1.
     * While any track is soloed, tracks not soloed are muted and soloed ones unmuted; otherwise
     * each track gets its stored mute. With tracks 0 and 2 soloed among 4, tracks 1 and 3 are
     * muted.
     */
    private void computeSolo() {
        final int tracksLength = trackControllers.size();

        for (int i = 1; i < tracksLength; i++) {
            TrackController trackController = trackControllers.get(i);
            TrackWrapperInfo trackInfo = trackController.getTrackInfo();
            if (trackInfo == null) continue;
            // The track's own mute listener is detached meanwhile: a mute the solo imposes is not
            // the track's stored mute.
            trackController.unregisterNativeListeners();
            if (!trackInfo.isSolo && soloTracks.size() > 0) {
                RLEngine.instance.tracks.setParam(i - 1, RLTrack.SettableParam.MUTE, 1.0f);
                trackController.setCurrentMuteState(true);
            } else if (trackInfo.isSolo) {
                RLEngine.instance.tracks.setParam(i - 1, RLTrack.SettableParam.MUTE, 0.0f);
                trackController.setCurrentMuteState(false);
            } else {
                RLEngine.instance.tracks.setParam(i - 1, RLTrack.SettableParam.MUTE, trackInfo.isMuted ? 1f : 0f);
                trackController.setCurrentMuteState(trackInfo.isMuted);
            }
            trackController.registerNativeListeners();
            // Each track's listeners are told even when its mute did not change.
            notifyTrackChanged(trackController);
        }
    }

    public void toggleMute(int trackColIdx) {
        // Saves the new mute state through the track controller, then sets the engine mute and the
        // shown mute only when no track is soloed, since solo otherwise decides which tracks
        // sound.
        TrackController currentTrackController = getTrackControllerAt(trackColIdx);
        TrackWrapperInfo trackInfo = currentTrackController.getTrackInfo();
        if (trackInfo == null) return;

        boolean isMuted = !trackInfo.isMuted;
        currentTrackController.setDBMute(isMuted);
        if (soloTracks.size() == 0) {
            RLEngine.instance.tracks.setParam(trackColIdx, RLTrack.SettableParam.MUTE, trackInfo.isMuted ? 1.0f : 0.0f);
            currentTrackController.setCurrentMuteState(trackInfo.isMuted);
        }
        // Listeners are told in both cases, so they see the stored mute flag change even while
        // solo holds the audible state.
        notifyTrackChanged(currentTrackController);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the keep-BPM key is read; changes to any other preference are ignored.
        if (key.equals("keep_bpm_key")) {
            shouldKeepBpm = sharedPreferences.getBoolean(key, false);
        }
    }

    /*package*/
    void onTempoChanged(double tempo) {
        // Ignores tempo changes before a session exists and while a load sets its own tempo.
        // Otherwise it stores the new tempo in packInfo and in the row of the session's pack.
        if (sessionInfo == null || dontStoreInDB) return;

        // The engine reports a double, and the pack keeps it as a float.
        packInfo.bpm = (float) tempo;
        RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(serviceContext.getContentResolver());
        ContentValues c = new ContentValues();
        c.put("bpm", packInfo.bpm);
        rlAsyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, sessionInfo.packId), c, null, null);
    }


    /**
     * Null for a grid type without pads.
     */
    @Nullable
    public GridController getGridControllerForGridType(int gridType) {
        // Bounds-checked so that an invalid or out-of-grid type gives null instead of throwing.
        if (gridType < 0 || gridType >= gridControllers.size()) return null;
        return gridControllers.get(gridType);
    }

    public PadController getCurrentLoopPadController() {
        // Requires the loop grid controller, which destroy removes; with no grid controllers this
        // throws rather than returning null.
        return getGridControllerForGridType(GRID_LOOP_TYPE).getPadControllerAt(currentPadIndexByGrid[GRID_LOOP_TYPE]);
    }

    public PadController getCurrentDrumPadController() {
        // Same requirement as getCurrentLoopPadController, for the drum grid.
        return getGridControllerForGridType(GRID_DRUM_TYPE).getPadControllerAt(currentPadIndexByGrid[GRID_DRUM_TYPE]);
    }

    /**
     * Grids follow one another, so the selected pad index is offset by numPlayersByGrid times the
     * grid type.
     */
    public int getCurrentPlayerIndex() {
        return RLPlayer.playerIndexFromPadIndex(currentGridType, currentPadIndexByGrid[currentGridType]);
    }

    /**
     * Sets the key on every other loaded pad that plays the same sample; the sample row itself is
     * updated by the pad that changed it.
     */
    public void applyKeyChangeToAllSamples(long sampleId, int keyIndex) {
        for (GridController gridController : gridControllers) {
            for (PadController padController : gridController.getPadControllers()) {
                PadWrapperInfo padInfo = padController.getPadWrapperInfo();
                // Pads already at the key are skipped, so the pad that made the change is not
                // notified again.
                if (padInfo != null && padInfo.sampleId == sampleId && padInfo.keyId != keyIndex) {
                    padInfo.keyId = keyIndex;
                    padController.notifyListeners(PadWrapperInfo.KEY_PARAM);
                }
            }
        }
    }

    /**
     * Gives the BPM to the player of every other loaded pad that plays the same sample. Their pad
     * info and rows follow through the engine's BPM callback.
     */
    public void applyBpmChangeToAllSamples(long sampleId, float bpm) {
        for (GridController gridController : gridControllers) {
            for (PadController padController : gridController.getPadControllers()) {
                PadWrapperInfo padInfo = padController.getPadWrapperInfo();
                // Only pads whose bpm differs are sent to the engine, so the pad that made the
                // change is not set again.
                if (padInfo != null && padInfo.sampleId == sampleId && padInfo.bpm != bpm) {
                    RLEngine.instance.players.setParamFloat(padController.getPlayerIndex(), RLPlayer.SettableFloatParameter.BPM, bpm);
                }
            }
        }
    }

    /**
     * Creates an empty sequence file of lengthInBeats beats for the pad of playerIdx in the grid,
     * adds it to the samples as a user sequence and points the pad at it. With shouldLoad the pad
     * then loads it (it is only assigned otherwise, the engine already holding the sequence).
     * Returns the file path, or null when no file could be created.
     */
    @Nullable
    public String generateNewSequenceOnPlayer(int gridType, int playerIdx, int lengthInBeats, boolean shouldLoad) {
        final PadController padController = getPadControllerForPlayerIndex(playerIdx);
        // Returns null when the player has no pad, the pad belongs to another grid, or no pack is
        // loaded.
        if (padController == null || padController.getGridType() != gridType || packInfo == null) return null;

        String dirPath = RLUtils.getDirectoryForNewSequence(serviceContext);
        if (TextUtils.isEmpty(dirPath)) return null;
        String filename = FileUtils.generateNonExistentFilename(new File(dirPath), "Sequence", RLUtils.SEQ_EXTENSION, 999);
        if (TextUtils.isEmpty(filename)) return null;
        final String filePath = new File(dirPath, filename).getPath();

        // The engine is asked to create the sequence at filePath before the sample row pointing at
        // it is inserted.
        RLEngine.instance.createSequence(lengthInBeats, filePath);

        PadWrapperInfo sequenceInfo = new PadWrapperInfo();
        sequenceInfo.filePath = filePath;
        sequenceInfo.name = filename.substring(0, filename.lastIndexOf("."));
        sequenceInfo.bpm = packInfo.bpm;
        sequenceInfo.beats = lengthInBeats;
        sequenceInfo.start = 0f;
        sequenceInfo.end = 1f;
        sequenceInfo.cutStart = 0f;
        sequenceInfo.cutEnd = 1f;
        sequenceInfo.attack = 0f;
        sequenceInfo.decay = 0.5f;
        sequenceInfo.sustain = 1f;
        sequenceInfo.release = 0f;
        sequenceInfo.isUser = true;
        sequenceInfo.mediaType = RemixLiveDatabaseHelper.Samples.MediaType.Sequence;

        ContentValues cv = new ContentValues();
        cv.put("filePath", sequenceInfo.filePath);
        cv.put("name", sequenceInfo.name);
        cv.put("bpm", sequenceInfo.bpm);
        cv.put("beats_float", sequenceInfo.beats);
        cv.put("start", sequenceInfo.start);
        cv.put("end", sequenceInfo.end);
        cv.put("attack", sequenceInfo.attack);
        cv.put("decay", sequenceInfo.decay);
        cv.put("sustain", sequenceInfo.sustain);
        cv.put("release", sequenceInfo.release);
        cv.put("typeId", 0);
        cv.put("isUser", true);
        cv.put("mediaTypeId", sequenceInfo.mediaType.ordinal());
        // Unlike a pad recording, the new sequence records the loaded pack as its original pack.
        cv.put("originalPackId", packInfo.packId);

        // Inserted on the calling thread, unlike the other inserts here, because the new id must
        // be in sequenceInfo before the pad is pointed at it.
        Uri sampleUri = serviceContext.getContentResolver().insert(RemixLiveDatabaseHelper.Samples.CONTENT_URI, cv);
        // A null uri or a last segment that is not a numeric id means the insert failed; the
        // sequence file has already been requested by then.
        if (sampleUri == null || !TextUtils.isDigitsOnly(sampleUri.getLastPathSegment())) return null;
        sequenceInfo.sampleId = ContentUris.parseId(sampleUri);

        // The pad row must exist before the pad can be pointed at the sequence.
        if (padController.getPadWrapperInfo() == null) {
            GridController gridController = getGridControllerForGridType(gridType);
            int padIdx = RLPlayer.padIndexFromPlayerIndex(gridType, playerIdx);
            padController.populateEmptyPadId(gridController.getCurrentGridId(), RLPlayer.colIndexFromPadIndex(padIdx), RLPlayer.rowIndexFromPadIndex(padIdx));
        }

        // The pad is updated on the main thread later, and the method returns the path without
        // waiting for that.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shouldLoad) {
                    padController.loadNewSample(sequenceInfo, false);
                } else {
                    padController.refreshRecordedSample(sequenceInfo);
                }
            }
        });
        return filePath;
    }

    /**
     * Moves the pad of playerIndexOrig onto the pad of playerIndexDest, and the destination pad
     * onto the origin unless shouldCopy is set, in which case the origin keeps its pad. Each pad
     * keeps its own row, position and, except on the drum grid, its mixer column.
     */
    public void swapPads(int playerIndexOrig, int playerIndexDest, boolean shouldCopy) {
        PadController fromPadController = getPadControllerForPlayerIndex(playerIndexOrig);
        PadController toPadController = getPadControllerForPlayerIndex(playerIndexDest);
        // Nothing happens for players without pads, for the same pad twice, or, just below, when
        // either pad has no info.
        if (fromPadController == null || toPadController == null || fromPadController == toPadController) return;

        PadWrapperInfo fromWrapperInfo = fromPadController.getPadWrapperInfo();
        PadWrapperInfo toWrapperInfo = toPadController.getPadWrapperInfo();
        if (fromWrapperInfo == null || toWrapperInfo == null) return;

        // Decided by the destination's grid type: on the drum grid the mixer column travels with
        // the pad, and elsewhere each position keeps its own.
        final boolean mixColFollowsPad = toPadController.getGridType() == GRID_DRUM_TYPE;

        // Copies keep the two controllers from sharing one info object, and the position fields
        // are then reset to the target pad's own.
        PadWrapperInfo newToInfo = copyPadInfo(fromWrapperInfo);
        newToInfo.colNo = toWrapperInfo.colNo;
        newToInfo.rowNo = toWrapperInfo.rowNo;
        newToInfo.mixColIndex = mixColFollowsPad ? fromWrapperInfo.mixColIndex : toWrapperInfo.mixColIndex;

        PadWrapperInfo newFromInfo = null;
        if (!shouldCopy) {
            newFromInfo = copyPadInfo(toWrapperInfo);
            newFromInfo.colNo = fromWrapperInfo.colNo;
            newFromInfo.rowNo = fromWrapperInfo.rowNo;
            newFromInfo.mixColIndex = mixColFollowsPad ? toWrapperInfo.mixColIndex : fromWrapperInfo.mixColIndex;
        }

        // Each pad goes through its own grid's controller, which may differ from the other pad's
        // grid.
        getGridControllerForGridType(toPadController.getGridType()).postApplyPadInfo(toPadController, newToInfo);
        if (newFromInfo != null) {
            getGridControllerForGridType(fromPadController.getGridType()).postApplyPadInfo(fromPadController, newFromInfo);
        }
    }

    /**
     * A separate copy, made through the pad info's parcel form.
     */
    private static PadWrapperInfo copyPadInfo(PadWrapperInfo padInfo) {
        Parcel parcel = Parcel.obtain();
        try {
            padInfo.writeToParcel(parcel, 0);
            // Rewound so that createFromParcel reads from the start of what was written.
            parcel.setDataPosition(0);
            return PadWrapperInfo.CREATOR.createFromParcel(parcel);
        } finally {
            // Recycled even when reading throws, since an obtained parcel must be returned to the
            // pool.
            parcel.recycle();
        }
    }

    /**
     * True for a grid type that has transient pads (loop and sequence grids).
     */
    public boolean hasTransientPads(int gridType) {
        List<TransientPadController> transientPads = transientPadControllers.get(gridType);
        return transientPads != null && !transientPads.isEmpty();
    }

    /**
     * Transient pad at position i (its column) of the grid type, or null.
     */
    @Nullable
    public TransientPadController getTransientPadController(int i, int gridType) {
        List<TransientPadController> transientPads = transientPadControllers.get(gridType);
        if (transientPads == null || i < 0 || i >= transientPads.size()) return null;
        return transientPads.get(i);
    }

    public void registerTransientPadListener(TransientPadListener listener, int gridType) {
        // The set for a grid type is created on its first registration and kept afterwards, even
        // when it becomes empty.
        Set<TransientPadListener> listeners = transientPadListeners.get(gridType);
        if (listeners == null) {
            listeners = new HashSet<>();
            transientPadListeners.put(gridType, listeners);
        }
        listeners.add(listener);
    }

    public void unregisterTransientPadListenerIfNeeded(TransientPadListener listener, int gridType) {
        Set<TransientPadListener> listeners = transientPadListeners.get(gridType);
        // A grid type with no listeners registered is ignored.
        if (listeners != null) listeners.remove(listener);
    }

    /**
     * Listeners of the transient pad's grid type; called by TransientPadController on the main
     * thread.
     */
    /*package*/ Set<TransientPadListener> getTransientPadListeners(int gridType) {
        Set<TransientPadListener> listeners = transientPadListeners.get(gridType);
        // Returns a copy, so listeners may register or unregister while the caller walks the set.
        return listeners == null ? new HashSet<TransientPadListener>() : new HashSet<>(listeners);
    }

    /**
     * In each grid with transient pads, the pad playing (or waiting to play) in a column is to move
     * to the column's transient pad, unless that transient pad still holds an earlier one.
     */
    private List<Pair<TransientPadController, PadController>> findPlayingPadsToTransfer() {
        // One transfer per transient pad: with two pads playing in column 3, only the first found
        // in grid order is moved.
        List<Pair<TransientPadController, PadController>> transfers = new ArrayList<>();
        for (int i = 0; i < transientPadControllers.size(); i++) {
            int gridType = transientPadControllers.keyAt(i);
            List<TransientPadController> transientPads = transientPadControllers.valueAt(i);
            GridController gridController = getGridControllerForGridType(gridType);
            if (gridController == null) continue;
            for (PadController padController : gridController.getPadControllers()) {
                PadWrapperInfo padInfo = padController.getPadWrapperInfo();
                // Skips empty pads, pads without a sample and pads neither playing nor waiting.
                if (padInfo == null || padInfo.sampleId < 0 || !padController.padPlayingOrWaiting()) continue;
                int column = RLPlayer.colIndex(gridType, padController.getPlayerIndex());
                // A column without a transient pad of its own is skipped.
                if (column < 0 || column >= transientPads.size()) continue;
                TransientPadController transientPadController = transientPads.get(column);
                if (transientPadController.getTransientPadInfo() == null && !isTransferPlanned(transfers, transientPadController)) {
                    transfers.add(new Pair<>(transientPadController, padController));
                }
            }
        }
        return transfers;
    }

    /**
     * Compares by identity, since each transient pad controller is a single object per column.
     */
    private static boolean isTransferPlanned(List<Pair<TransientPadController, PadController>> transfers, TransientPadController transientPadController) {
        for (Pair<TransientPadController, PadController> transfer : transfers) {
            if (transfer.first == transientPadController) return true;
        }
        return false;
    }

    public interface CurrentPadControllerListener {
        public void onCurrentPadControllerChanged(PadController padController);
    }

    /**
     * state is the recordingState value (0, 1 or 2), and padIndex is the recording player index or
     * -1.
     */
    public interface PadRecordListener {
        public void onPadRecordChanged(int state, int padIndex, PadWrapperInfo padRecordInfo, boolean isSequence);
    }

    public interface TrackChangedListener {
        public void onTrackChanged(int trackIndex, TrackWrapperInfo trackWrapperInfo);
    }

    public interface PackSessionChangeListener {
        public void onPackChange(PackWrapperInfo packWrapperInfo);

        public void onSessionChange(SessionWrapperInfo sessionWrapperInfo);
    }

    /**
     * The flag is true when a pack was loaded, and false when the load found none.
     */
    public interface LastPackLoadedListener {
        public void onLastPackLoaded(boolean hasLastPackBeenLoaded);
    }

    /**
     * Registered statically through addListener; told when the singleton is created and before it
     * is destroyed.
     */
    public interface Listener {
        public void packControllerCreated();

        public void packControllerWillBeDestroyed();
    }
}
