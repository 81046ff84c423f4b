/*
 * Keeps one grid pad in step across the in-memory PadWrapperInfo, the native player at playerIndex
 * and the Pads and Samples database rows. Most setters push a value to the engine, which calls
 * back into the private on...Changed methods registered in registerToNative. Those callbacks copy
 * the value into PadWrapperInfo, queue a batched row update and notify PadChangedListeners with
 * parameter keys. loadPadInfo marks the pad as loading and posts to the grid's load handler,
 * loadSampleOnBackground hands the file to the engine, and the engine's onSampleLoaded applies
 * every stored parameter to the player. The flags isLoadingSample, dontSaveInDB and
 * dispatchToListeners gate the callbacks, and lockedPad tracks whether the sample's product is
 * unauthorized.
 */
package com.evlevan.common.controllers

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.LongSparseArray
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.evlevan.common.billing.AbstractBillingController
import com.evlevan.common.database.RLAsyncQueryHandler
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.utils.CompatUtils
import com.evlevan.common.utils.FileUtils
import com.evlevan.common.utils.RLUtils
import com.evlevan.common.utils.SampleUtils
import com.evlevan.common.utils.StorageUtils
import java.io.File
import java.io.FileNotFoundException
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Drives the engine player at playerIndex for one pad. gridType is read throughout to choose
 * grid-specific behaviour: gridType 2 holds sequences, the other grids hold audio, and several
 * setters act only on gridType 1. loadPadHandlerRef receives the load message that loadPadInfo
 * posts. The controller registers itself as a billing purchase listener in init.
 */
class PadController(
    val playerIndex: Int,
    private val context: Context,
    var gridType: Int,
    private val loadPadHandlerRef: GridController.LoadPadHandler
) : AbstractBillingController.BillingPurchasesListener {

    /**
     * Taken once from the context in init and used for both the asynchronous RLAsyncQueryHandler
     * writes and the blocking update, query, insert and call requests.
     */
    private val contentResolver: ContentResolver
    /**
     * Null until a pad is assigned by loadPadInfo, populateEmptyPadId, assignSequenceInfo or a
     * sample swap. Many methods return early on null, but those using !! on it, such as
     * saveCurrentPadInfoState, incrementBpm and setMixerChannel, require it to be set.
     */
    var padWrapperInfo: PadWrapperInfo? = null
        private set
    /**
     * Set in loadSampleOnBackground for non-user samples from the provider's product lookup. A
     * null or empty value means the pad is not locked.
     */
    private var currentLockedProductID: String? = null
    /**
     * True while the current sample's product is not authorized. Updates use postValue so they can
     * come from any thread; init uses value directly, which LiveData only allows on the main
     * thread.
     */
    @JvmField
    var lockedPad = MutableLiveData<Boolean>()
    /**
     * Last value reported by the engine's STATE callback; padPlayingOrWaiting treats 2 and 3 as
     * active.
     */
    private var padState: Int = 0

    /**
     * While true, engine callbacks still update memory and notify listeners but queue no database
     * write. It is raised for the duration of registerToNative and onSampleLoaded.
     */
    private var dontSaveInDB = false
    /**
     * While false, engine callbacks update memory without notifying listeners one key at a time.
     * onSampleLoaded lowers it and restores it through a posted main-thread runnable.
     */
    private var dispatchToListeners = true
    /**
     * Being a HashSet, a listener is held at most once, and notification order is unspecified.
     */
    private val padListeners = HashSet<PadChangedListener>()
    /**
     * True from loadPadInfo until onSampleLoaded or the empty-sample branch of
     * loadSampleOnBackground. While set, loadNewSample is ignored and updateValueIfNeeded drops
     * every engine callback.
     */
    private var isLoadingSample = false
    /**
     * Set by loadNewSample and consumed once, in the state 1 branch of onSampleLoaded, to start
     * playback after the load.
     */
    private var padShouldStartAfterLoad = false

    /**
     * Scratch maps filled by fillPadAndSamplesParametersIntoMap and sent to the engine in bulk in
     * onSampleLoaded; they are fields, so the same instances are reused by every load.
     */
    private val floatParamsByKeys = HashMap<Int, Float>()
    private val intParamsByKeys = HashMap<Int, Int>()

    /**
     * Registration with the billing singleton means onPurchasesUpdated can fire for this
     * controller as soon as construction ends.
     */
    init {
        contentResolver = context.contentResolver
        lockedPad.value = false
        AbstractBillingController.getInstance().addPurchaseUpdateListener(this)
    }

    /**
     * Recomputes the lock from the product id of the last loaded sample: a null or empty id
     * unlocks the pad; otherwise lockedPad is true exactly when isInappAuthorized returns false.
     * loadSampleOnBackground applies the same rule after a load.
     */
    override fun onPurchasesUpdated() {
        if (TextUtils.isEmpty(currentLockedProductID)) {
            lockedPad.postValue(false)
        } else {
            lockedPad.postValue(!AbstractBillingController.getInstance().isInappAuthorized(currentLockedProductID))
        }
    }

    /**
     * onPadChanged receives the current pad info, which may be null, and the keys of the
     * parameters that changed; PadWrapperInfo.allParams asks for a full refresh. onPadLoading is
     * called on the main thread from loadPadInfo.
     */
    interface PadChangedListener {
        fun onPadChanged(padInfo: PadWrapperInfo?, paramKeys: Set<Int>)

        fun onPadLoading(padController: PadController)
    }

    /**
     * Returns false, and triggers nothing, when the listener is already registered. With
     * shouldtrigger the new listener immediately gets a full snapshot, which carries null info if
     * no pad has been assigned yet.
     */
    fun registerPadListener(padChangedListener: PadChangedListener, shouldtrigger: Boolean): Boolean {
        if (padListeners.add(padChangedListener)) {
            if (shouldtrigger) {
                padChangedListener.onPadChanged(padWrapperInfo, PadWrapperInfo.allParams)
            }
            return true
        }
        return false
    }

    /**
     * Returns whether the listener had been registered.
     */
    fun unRegisterPadListener(padChangedListener: PadChangedListener): Boolean {
        return padListeners.remove(padChangedListener)
    }

    /**
     * Copies sample-level columns from a Samples cursor positioned on a row into the current pad
     * info, then notifies listeners. The cursor must hold name, keyId, instrumentId, bpm,
     * beats_float and typeId, or getColumnIndexOrThrow throws, and padWrapperInfo must be non-null
     * for the !! below.
     */
    fun sampleChanged(sampleCursor: Cursor) {
        // Keys 5, 8, 9, 10 and 11 are always sent; they are the same keys that setName,
        // setKeyValue, setInstrument, setSampleType and onBeatsChanged notify for the fields
        // updated below.
        val incomingParamList = HashSet<Int>()
        incomingParamList.add(5)
        incomingParamList.add(8)
        incomingParamList.add(9)
        incomingParamList.add(10)
        incomingParamList.add(11)

        padWrapperInfo?.name = sampleCursor.getString(sampleCursor.getColumnIndexOrThrow("name"))
        padWrapperInfo!!.let {
            it.keyId = sampleCursor.getInt(sampleCursor.getColumnIndexOrThrow("keyId"))
            it.instrumentId = (sampleCursor.getInt(sampleCursor.getColumnIndexOrThrow("instrumentId")))

            // The engine BPM is changed, and key 15 (the key onBPMChanged uses) added, only when
            // the cursor's bpm differs; for example a stored 120 and a cursor value of 124 sends
            // 124 to the engine and adds 15, while 120 against 120 does neither.
            val temp = sampleCursor.getFloat(sampleCursor.getColumnIndexOrThrow("bpm"))
            if (temp != it.bpm) {
                incomingParamList.add(15)
                RLEngine.instance!!.players.setParamFloat(playerIndex, RLPlayer.SettableFloatParameter.BPM, temp)
                it.bpm = temp
            }

            it.beats = (sampleCursor.getFloat(sampleCursor.getColumnIndexOrThrow("beats_float")))
            it.sampleType = (sampleCursor.getInt(sampleCursor.getColumnIndexOrThrow("typeId")))
        }

        for (listener in padListeners) {
            listener.onPadChanged(padWrapperInfo, incomingParamList)
        }
    }

    /**
     * Swaps in a freshly recorded sample's info while keeping this pad's column, row, mixer
     * channel, pad id, quantize and play mode. It then resets the performance fields in memory and
     * asynchronously resets the pad row's fades, overrides and cut range. Both the old and new
     * info must be non-null. Unlike loadNewSample, it does not call loadPadInfo, so nothing is
     * loaded into the engine here.
     */
    fun refreshRecordedSample(recordedPadInfo: PadWrapperInfo?) {
        val oldPadWrapperInfo = padWrapperInfo
        padWrapperInfo = recordedPadInfo
        recordedPadInfo!!.colNo = (oldPadWrapperInfo!!.colNo)
        padWrapperInfo!!.rowNo = (oldPadWrapperInfo.rowNo)
        padWrapperInfo!!.mixColIndex = (oldPadWrapperInfo.mixColIndex)
        padWrapperInfo!!.padId = (oldPadWrapperInfo.padId)
        padWrapperInfo!!.quantize = (oldPadWrapperInfo.quantize)
        padWrapperInfo!!.playModeId = (oldPadWrapperInfo.playModeId)

        // resetPadInfo changes memory only; none of the fields it resets is part of the row update
        // below.
        resetPadInfo(false)

        val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
        val values = ContentValues()
        values.put("sampleTrackId", padWrapperInfo!!.sampleId)
        values.put("fade_in_ms", 0.0f)
        values.put("fade_out_ms", 0.0f)
        // The override columns get -1 here, as they do in loadNewSample, resetBpm and
        // resetWaveInfos.
        values.put("override_beats_float", -1.0f)
        values.put("override_bpm", -1.0f)
        values.put("cut_end", 1.0f)
        values.put("cut_start", 0.0f)
        asyncQueryHandler.startUpdate(
            0,
            null,
            ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo!!.padId),
            values,
            null,
            null
        )

        for (listener in padListeners) {
            listener.onPadChanged(padWrapperInfo, PadWrapperInfo.allParams)
        }
    }

    /**
     * Replaces the pad's sample with newPadInfo and starts loading it. The call is ignored when
     * there is no current pad or a load is already in progress. The new info keeps the old column,
     * row, mixer channel, pad id, quantize and play mode; time stretch is enabled only on gridType
     * 0. newPadInfo must be non-null.
     */
    fun loadNewSample(newPadInfo: PadWrapperInfo?, shouldStart: Boolean) {
        if (padWrapperInfo != null && !isLoadingSample) {
            val oldPadWrapperInfo: PadWrapperInfo = padWrapperInfo!!
            padWrapperInfo = newPadInfo
            padWrapperInfo!!.colNo = (oldPadWrapperInfo.colNo)
            padWrapperInfo!!.rowNo = (oldPadWrapperInfo.rowNo)
            padWrapperInfo!!.mixColIndex = (oldPadWrapperInfo.mixColIndex)
            padWrapperInfo!!.padId = (oldPadWrapperInfo.padId)
            padWrapperInfo!!.quantize = (oldPadWrapperInfo.quantize)
            padWrapperInfo!!.playModeId = (oldPadWrapperInfo.playModeId)
            padWrapperInfo!!.isTimeStretch = (gridType == 0)

            resetPadInfo(false)

            val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
            val values = ContentValues()
            values.put("sampleTrackId", padWrapperInfo!!.sampleId)
            values.put("timeStretch", padWrapperInfo!!.isTimeStretch)

            // override_beats_float is written as the Int -1 and override_bpm as the Float -1f;
            // ContentValues keeps each in the type given.
            values.put("override_beats_float", -1)
            values.put("override_bpm", -1f)

            asyncQueryHandler.startUpdate(
                0,
                null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo!!.padId),
                values,
                null,
                null
            )
            // Set before loadPadInfo so that onSampleLoaded can start the player once the load
            // completes.
            padShouldStartAfterLoad = shouldStart
            loadPadInfo(padWrapperInfo)
        }
    }

    /**
     * Doubles or halves the tempo sent to the engine, keeping it within 20..999. For example, 120
     * doubles to 240, but 600 would give 1200 and stays 600, and 30 would halve to 15 and stays
     * 30. The value is sent and beats recomputed even when unchanged. This method does not write
     * padWrapperInfo.bpm; that is left to onBPMChanged.
     */
    fun doubleOrHalveBeats(shouldDoubleBeats: Boolean) {
        var newBpmValue = padWrapperInfo!!.bpm
        if (shouldDoubleBeats) {
            val doubledBpm = newBpmValue * 2f
            if (doubledBpm <= 999f) {
                newBpmValue = doubledBpm
            }
        } else {
            val halvedBpm = newBpmValue * 0.5f
            if (halvedBpm >= 20f) {
                newBpmValue = halvedBpm
            }
        }
        RLEngine.instance!!.players.setParamFloat(
            playerIndex,
            RLPlayer.SettableFloatParameter.BPM,
            newBpmValue
        )

        RLEngine.instance!!.players.computeBeats(playerIndex)
    }

    /**
     * Resets in memory only: pitch 0, pan 0.5, gain 1, reverse off, repeat -1, and time stretch on
     * only for gridType 0. Neither the engine nor the database is touched here. Requires a
     * non-null pad.
     */
    fun resetPadInfo(applyThem: Boolean) {
        padWrapperInfo!!.let {
            it.pitch = 0
            it.pan = 1f / 2f
            it.gain = 1f
            it.isReverse = false
            it.repeatFreq = (-1f)
            it.isTimeStretch = gridType == 0
        }
    }

    /**
     * Each call creates its own IO coroutine scope and does not wait for it, so the unload can
     * finish after the caller returns. On the sequence grid the event sequence is dropped; on
     * other grids an empty path is loaded into the player.
     */
    fun unloadSample() {
        val coroutineScope = CoroutineScope(Job() + Dispatchers.IO)
        coroutineScope.launch {
            if (gridType == 2) {
                RLEngine.instance!!.unloadEventSequence(playerIndex)
            } else {
                RLEngine.instance!!.players.loadSample(playerIndex, "")
            }
        }
    }


    /**
     * Empties the pad. It resets the sample fields in memory, unloads from the engine, writes
     * sampleTrackId -1 to the pad row asynchronously and then refreshes the listeners. Pad id,
     * position, mixer, gain, pan and envelope fields are kept, so the pad row itself remains.
     */
    fun clearPad() {
        if (padWrapperInfo == null) {
            return
        }
        padWrapperInfo?.let {
            it.sampleId = (-1)
            it.name = ("")
            it.bpm = (-1f)
            it.keyId = (-1)
            it.filePath = ("")
            it.beats = (-1f)
            it.cutStart = (0f)
            it.cutEnd = (1f)
            // The media type follows the grid: Sequence for gridType 2, Audio otherwise.
            it.mediaType = if (gridType == 2) RemixLiveDatabaseHelper.Samples.MediaType.Sequence else RemixLiveDatabaseHelper.Samples.MediaType.Audio

            unloadSample()

            val values = ContentValues()
            values.put("sampleTrackId", -1)
            val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
            asyncQueryHandler.startUpdate(
                0,
                null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, it.padId),
                values,
                null,
                null
            )
            // Listeners are only notified on the main thread. The off-main branch reads
            // padWrapperInfo when the posted runnable runs, so a pad swapped in the meantime is
            // reported instead of the cleared object.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Handler(Looper.getMainLooper()).post {
                    for (listener in padListeners) {
                        listener.onPadChanged(padWrapperInfo, PadWrapperInfo.allParams)
                    }
                }
            } else {
                for (listener in padListeners) {
                    listener.onPadChanged(it, PadWrapperInfo.allParams)
                }
            }
        }
    }

    /**
     * Binds each engine parameter change for this player to one of the private callbacks below.
     * Each callback is identified by its method name as a string, so renaming an on...Changed
     * method breaks its binding unless the string here changes too. dontSaveInDB stays true for
     * the whole registration, so callbacks that arrive during it update memory without queueing
     * writes.
     */
    fun registerToNative() {
        dontSaveInDB = true
        val players = RLEngine.instance!!.players
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._SMP_LOADED,
            "onSampleLoaded",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam.STATE,
            "onStateChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._GAIN,
            "onGainChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._PAN,
            "onPanChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._START,
            "onStartChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._END,
            "onEndChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._CUT_START,
            "onCutStartChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._CUT_END,
            "onCutEndChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._ATTACK,
            "onAttackChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._DECAY,
            "onDecayChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._SUSTAIN,
            "onSustainChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._RELEASE,
            "onReleaseChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._LINK_LAUNCHER,
            "onLinkLaunchChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._LINK_IDX,
            "onLinkGroupChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._SHOCK_IDX,
            "onShockGroupChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._REPLAY_QUANTIZE,
            "onReplayQuantizeChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._BPM,
            "onBPMChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._CUT_BEATS_FLOAT,
            "onBeatsChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._BIFILTER,
            "onBifilterChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._PAD_FADE_IN,
            "onPadFadeInChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._PAD_FADE_OUT,
            "onPadFadeOutChanged",
            this
        )
        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._PITCH,
            "onPitchChanged",
            this
        )

        players.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._SMP_UPDATED,
            "onSampleUpdated",
            this
        )

        // These two registrations use safe calls and are silently skipped when the engine or its
        // players object is null, whereas the registrations above throw through !!.
        RLEngine.instance?.players?.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._CREATE_ROLLING_SEQUENCE,
            "onCreateRollingSequence",
            this
        )

        RLEngine.instance?.players?.registerListener(
            playerIndex,
            RLPlayer.ListenableParam._DELETE_ROLLING_SEQUENCE,
            "onDeleteRollingSequence",
            this
        )

        dontSaveInDB = false
    }

    /**
     * Undoes registerToNative for this controller and player index.
     */
    fun unRegisterFromNative() {
        RLEngine.instance!!.players.unRegisterListener(playerIndex, this)
    }

    /**
     * Adopts another pad's info, keeping this pad's row id, saves the pad row and loads the
     * sample. fromPadInfo is used as is, not copied, and its padId is overwritten, so the object
     * stays shared with anything else holding it. A null source empties the pad by setting
     * sampleId to -1, which loadSampleOnBackground turns into an unload and a listener refresh.
     */
    fun applyInfosAndLoadFromOtherPad(fromPadInfo: PadWrapperInfo?) {
        if (padWrapperInfo == null) {
            return
        }

        if (fromPadInfo == null) {
            padWrapperInfo!!.sampleId = -1
        } else {
            fromPadInfo.padId = padWrapperInfo!!.padId
            padWrapperInfo = fromPadInfo
        }
        saveCurrentPadInfoState()
        // loadSampleOnBackground runs synchronously on the calling thread here, including its file
        // copies and blocking provider call.
        loadSampleOnBackground(padWrapperInfo!!)
    }

    /**
     * Replaces the pad info without loading, writing to the database or calling the engine, then
     * sends listeners a full refresh; null is accepted.
     */
    fun assignSequenceInfo(padWrapperInfo_: PadWrapperInfo?) {
        padWrapperInfo = padWrapperInfo_

        padListeners.forEach {
            it.onPadChanged(this.padWrapperInfo, PadWrapperInfo.allParams)
        }

    }

    /**
     * Starts a load. It records a crash breadcrumb, sets isLoadingSample, calls onPadLoading on
     * every listener on the main thread and then posts the load message to the grid handler. Off
     * the main thread the notification runs as a FutureTask posted to the main looper, and the
     * caller blocks on get() until it has run, so listeners see onPadLoading before the load
     * message is posted. An interrupt or task failure is only printed, and the load message is
     * still posted.
     */
    fun loadPadInfo(padInfo: PadWrapperInfo?) {
        padWrapperInfo = padInfo
        padInfo?.let {
            MobileServices.Crash.setString("Player $playerIndex", "Loading ${it.filePath}")
        } ?: run {
            MobileServices.Crash.setString("Player $playerIndex", "Loading null Padinfo ")
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            isLoadingSample = true
            for (listener in padListeners) {
                listener.onPadLoading(this)
            }
        } else {
            Log.w("LoadPad", "Load Pad Info not called on the main thread !")
            val sampleLoadingTask: FutureTask<Any?> = FutureTask {
                isLoadingSample = true
                for (listener1 in padListeners) {
                    listener1.onPadLoading(this)
                }
                null
            }
            Handler(Looper.getMainLooper()).post(sampleLoadingTask)
            try {
                sampleLoadingTask.get()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }
        }
        loadPadHandlerRef.postLoadMessage(0, this, null)
    }

    /**
     * Hands the pad's file to the engine: it resolves OBB paths, checks the product lock and then
     * branches on media type. The parameter shadows the padWrapperInfo property. The body reads
     * the parameter, but clearPad and copyOriginalSequence, both called below, read the property.
     */
    fun loadSampleOnBackground(padWrapperInfo: PadWrapperInfo) {
        // The lock is cleared first, so an empty pad or a user sample is never reported as locked.
        lockedPad.postValue(false)
        // An empty path or a negative sampleId counts as an empty pad. The sample is unloaded, and
        // on the main thread the loading flag is cleared and listeners get a full refresh, since
        // no file is handed to the engine.
        if (TextUtils.isEmpty(padWrapperInfo.filePath) || padWrapperInfo.sampleId < 0) {
            unloadSample()
            Handler(Looper.getMainLooper()).post {
                isLoadingSample = false
                for (listener in padListeners) {
                    listener.onPadChanged(padWrapperInfo, PadWrapperInfo.allParams)
                }
            }
            return
        }

        var finalSamplePath = ""
        if (padWrapperInfo.filePath != null) {
            finalSamplePath = padWrapperInfo.filePath
            //Deep house issue fix
            RLUtils.fixDeepHouseOBBIssue(finalSamplePath, context.applicationContext)
            // An OBB-prefixed path is copied to storage. If that copy fails, the copy is retried
            // with a file name built from the pad name and the original extension in the same
            // directory. For example, "OBB:p/Drums/k_01.wav" on a pad named "Kick" is retried as
            // "OBB:p/Drums/Kick.wav". If both copies fail, an empty path goes to the engine and
            // the method ends before the lock check and media type branch.
            if (padWrapperInfo.filePath.startsWith("OBB:")) {
                var tempPath = RLUtils.copyAssetSampleFileToSD(padWrapperInfo.filePath, context.applicationContext)
                if (TextUtils.isEmpty(tempPath)) {
                    val fileName = padWrapperInfo.name + padWrapperInfo.filePath.substring(padWrapperInfo.filePath.lastIndexOf("."))
                    val packDirectoryPath = padWrapperInfo.filePath.substring(0, padWrapperInfo.filePath.lastIndexOf("/"))
                    tempPath = RLUtils.copyAssetSampleFileToSD("$packDirectoryPath/$fileName", context.applicationContext)
                    if (TextUtils.isEmpty(tempPath)) {
                        RLEngine.instance!!.players.loadSample(playerIndex, "")
                        return
                    }
                } else {
                    // Only the first copy's result is stored in the pad info's filePath; after a
                    // fallback copy the in-memory path keeps its OBB value while the copied path
                    // is loaded and written to the Samples row.
                    padWrapperInfo.filePath = tempPath
                }

                finalSamplePath = tempPath
                if (!TextUtils.isEmpty(finalSamplePath)) {
                    val temp = finalSamplePath
                    // The Samples row's filePath write is posted to the main thread with the
                    // copied path captured in temp.
                    Handler(Looper.getMainLooper()).post {
                        val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
                        val values = ContentValues()
                        values.put("filePath", temp)
                        asyncQueryHandler.startUpdate(
                            0,
                            null,
                            ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, padWrapperInfo.sampleId),
                            values,
                            null,
                            null
                        )
                    }
                }
            }
        }

        // For non-user samples the provider method maps the sample id to a product id. A null
        // Bundle throws through !!. The lock is then computed on the main thread with the same
        // rule as onPurchasesUpdated, and only when a product id was found; otherwise lockedPad
        // stays false from the start of the method.
        if (!padWrapperInfo.isUser) {
            val result: Bundle = contentResolver.call(
                RemixLiveDatabaseHelper.Samples.CONTENT_URI,
                "find_product_id_from_sample",
                padWrapperInfo.sampleId.toString(),
                null
            )!!
            currentLockedProductID = result.getString("product_id")
            if (!TextUtils.isEmpty(currentLockedProductID)) {
                Handler(Looper.getMainLooper()).post {
                    if (TextUtils.isEmpty(currentLockedProductID)) {
                        lockedPad.postValue(false)
                    } else {
                        lockedPad.postValue(!AbstractBillingController.getInstance()
                            .isInappAuthorized(currentLockedProductID)
                        )
                    }
                }
            }
        }

        if (padWrapperInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence) {
            // clearPad unloads the engine slot, resets the pad row and refreshes listeners, so a
            // mismatched file never reaches the engine.
            if (gridType != 2) { // sequences are only loaded on a sequence grid
                clearPad()
                return
            }

            var tempFinalPath: String = finalSamplePath

            // A .mid path is converted to the engine's sequence file; if the conversion fails, the
            // .mid path is kept and loaded as it is.
            if (finalSamplePath != null && finalSamplePath.endsWith(".mid")) {
                tempFinalPath = convertMidiSequenceFile(padWrapperInfo.sampleId, padWrapperInfo.filePath)

            }


            val packDir = StorageUtils.getPacksDirFile(context)
            if (packDir == null) {
                // The crash report and toast happen once per process for all controllers, through
                // the companion flag, but the load is abandoned on every call while the directory
                // is missing.
                if (!sPacksDirExceptionTriggered) {
                    sPacksDirExceptionTriggered = true

                    MobileServices.Crash.log("Application Data Dir : ${FileUtils.getApplicationDataDir(context)}")
                    MobileServices.Crash.logException(FileNotFoundException("Cannot find the packs directory"))

                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(context, "Cannot find packs directory. Make sure your storage is mounted.", Toast.LENGTH_LONG).show()
                    }
                }
                return
            }
            val appPackPath = packDir.absolutePath

            // a sequence coming from a pack is copied to a user directory before being loaded
            finalSamplePath = if (tempFinalPath.contains(appPackPath)) {
                // copyOriginalSequence reads the property rather than the parameter. It returns an
                // empty string when the copy fails or the property is not a sequence, and that
                // empty path is what loadEventSequence then receives.
                copyOriginalSequence()
            } else tempFinalPath

            RLEngine.instance!!.loadEventSequence(
                playerIndex,
                finalSamplePath
            )
        } else {
            if (gridType == 2) { // audio samples are not loaded on a sequence grid
                clearPad()
                return
            }
            // For audio, the load result comes back later through the engine's onSampleLoaded
            // callback.
            RLEngine.instance!!.players.loadSample(playerIndex, finalSamplePath)
        }
    }

    /**
     * Sends listeners the current info with a set holding only paramId.
     */
    fun notifyListeners(paramId: Int) {
        val currentParam = HashSet<Int>()
        currentParam.add(paramId)
        for (listener in padListeners) {
            listener.onPadChanged(padWrapperInfo, currentParam)
        }
    }

    /**
     * Writes the key to the Samples row, so it belongs to the sample and not the pad, then hands
     * the change to PackController and notifies key 8. The engine is not called, and
     * PackController.instance must be non-null.
     */
    fun setKeyValue(keyIndex: Int) {
        if (padWrapperInfo == null) {
            return
        }
        padWrapperInfo?.let {
            it.keyId = (keyIndex)
            val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
            val values = ContentValues()
            values.put("keyId", it.keyId)
            asyncQueryHandler.startUpdate(
                0,
                null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, it.sampleId),
                values,
                null,
                null
            )

            PackController.instance!!.applyKeyChangeToAllSamples(it.sampleId, keyIndex)
            notifyListeners(8)
        }
    }

    /**
     * Unlike gain or pan, the quantize value is written to memory, engine and pad row immediately,
     * followed by key 14, rather than waiting for an engine callback.
     */
    fun setQuantizeValue(quantizeValue: Float) {
        if (padWrapperInfo == null) {
            return
        }
        padWrapperInfo?.let {
            it.quantize = (quantizeValue)
            RLEngine.instance!!.players.setParamFloat(
                playerIndex,
                RLPlayer.SettableFloatParameter.QUANTIZE,
                it.quantize
            )
            val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
            val values = ContentValues()
            values.put("quantize", it.quantize)
            asyncQueryHandler.startUpdate(
                0,
                null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, it.padId),
                values,
                null,
                null
            )

            notifyListeners(14)
        }
    }


    /**
     * Only the engine is set here; memory and the database follow through onReplayQuantizeChanged,
     * which notifies key 25.
     */
    fun setReplayQuantizeValue(replayQuantizeValue: Float) {
        if (padWrapperInfo == null) {
            return
        }

        RLEngine.instance!!.players.setParamFloat(
            playerIndex,
            RLPlayer.SettableFloatParameter.REPLAY_QUANTIZE,
            replayQuantizeValue
        )
    }

    /**
     * Does nothing without a pad; otherwise updates memory, engine and pad row, then notifies key
     * 16.
     */
    fun setRepeatValue(repeatValue: Float) {
        padWrapperInfo?.let {
            it.repeatFreq = (repeatValue)
            RLEngine.instance!!.players.setParamFloat(
                playerIndex,
                RLPlayer.SettableFloatParameter.REPEAT,
                it.repeatFreq
            )
            val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
            val values = ContentValues()
            values.put("repeat", it.repeatFreq)
            asyncQueryHandler.startUpdate(
                0,
                null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, it.padId),
                values,
                null,
                null
            )

            notifyListeners(16)
        }
    }

    /**
     * Updates memory, engine and pad row, then notifies key 6.
     */
    fun setPlayMode(playMode: Int) {
        if (padWrapperInfo == null) {
            return
        }
        padWrapperInfo?.let {
            it.playModeId = (playMode)
            RLEngine.instance!!.players.setParamInt(
                playerIndex,
                RLPlayer.SettableIntParameter.PLAY_MODE,
                it.playModeId
            )
            val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
            val values = ContentValues()
            values.put("playModeId", it.playModeId)
            asyncQueryHandler.startUpdate(
                0,
                null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, it.padId),
                values,
                null,
                null
            )

            notifyListeners(6)
        }
    }

    /**
     * The value is clamped to -12..12 before reaching the engine, so 15 sends 12 and -20 sends
     * -12. The pad info's pitch is updated by onPitchChanged, and there is no pad check here.
     */
    fun setTranspose(transpose: Int) {

        val finalTranspose = Math.min(12, Math.max(-12, transpose))
        RLEngine.instance!!.players.setParamInt(
            playerIndex,
            RLPlayer.SettableIntParameter.PITCH,
            finalTranspose
        )
    }

    /**
     * Steps from the in-memory pitch and clamps the result; a pitch of 12 incremented gives 13,
     * which is sent as 12. Returns when there is no pad.
     */
    fun setTransposeIncrement(shouldIncrement: Boolean) {
        val currentTranspose = padWrapperInfo?.let {
            it.pitch

        } ?: return

        var newIncrementTransposeValue = if (shouldIncrement) currentTranspose + 1 else currentTranspose - 1
        newIncrementTransposeValue = Math.min(12, Math.max(-12, newIncrementTransposeValue))
        RLEngine.instance!!.players.setParamInt(
            playerIndex,
            RLPlayer.SettableIntParameter.PITCH,
            newIncrementTransposeValue
        )
    }

    /**
     * The flipped value is written to the pad row and then sent to the engine as 1 or 0; listeners
     * get key 18.
     */
    fun toggleReverse() {
        if (padWrapperInfo == null) {
            return
        }
        padWrapperInfo?.let {
            it.isReverse = (!it.isReverse)
            val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
            val values = ContentValues()
            values.put("reverse", it.isReverse)
            asyncQueryHandler.startUpdate(
                0,
                null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, it.padId),
                values,
                null,
                null
            )

            RLEngine.instance!!.players.setParamInt(
                playerIndex,
                RLPlayer.SettableIntParameter.REVERSE,
                if (it.isReverse) 1 else 0
            )
            notifyListeners(18)
        }
    }

    /**
     * Does nothing on gridType 1 or without a pad; otherwise flips the flag in memory, row and
     * engine and notifies key 27.
     */
    fun toggleTimeStretch() {
        padWrapperInfo?.let {
            if (gridType == 1) {
                return
            }
            it.isTimeStretch = (!it.isTimeStretch)
            val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
            val values = ContentValues()
            values.put("timeStretch", it.isTimeStretch)
            asyncQueryHandler.startUpdate(
                0,
                null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, it.padId),
                values,
                null,
                null
            )

            RLEngine.instance!!.players.setTimeStretch(
                playerIndex,
                it.isTimeStretch
            )

            notifyListeners(27)
        }
    }

    /**
     * The row and column come from RLPlayer, derived from gridType and playerIndex, rather than
     * from the pad info, so the saved position follows the player slot. Cut, envelope, fade,
     * override and BPM columns are not included; those travel through the callback queue.
     */
    private fun generatePadContentValues(): ContentValues {
        val values = ContentValues()
        values.put("rowNo", RLPlayer.rowIndex(gridType, playerIndex))
        values.put("columnNo", RLPlayer.colIndex(gridType, playerIndex))
        values.put("sampleTrackId", padWrapperInfo!!.sampleId)
        values.put("playModeId", padWrapperInfo!!.playModeId)
        values.put("mixerChannel", padWrapperInfo!!.mixColIndex)
        values.put("gain", padWrapperInfo!!.gain)
        values.put("pan", padWrapperInfo!!.pan)
        values.put("quantize", padWrapperInfo!!.quantize)
        values.put("repeat", padWrapperInfo!!.repeatFreq)
        values.put("pitch", padWrapperInfo!!.pitch)
        values.put("reverse", padWrapperInfo!!.isReverse)

        return values
    }

    /**
     * Writes the values from generatePadContentValues to this pad's row asynchronously; requires a
     * non-null pad.
     */
    fun saveCurrentPadInfoState() {
        val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)

        val values = generatePadContentValues()
        asyncQueryHandler.startUpdate(
            0,
            null,
            ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo!!.padId),
            values,
            null,
            null
        )
    }

    /**
     * Engine callback for load completion. State 0 only refreshes listeners; state 1 applies every
     * stored parameter to the player and refreshes listeners; other states do neither. The loading
     * flag is cleared in every case, and dontSaveInDB is held true throughout so callbacks caused
     * by the bulk push are not saved again.
     */
    fun onSampleLoaded(state: Int) {
        dontSaveInDB = true
        isLoadingSample = false
        if (state == 0) {
            for (listener in padListeners) {
                listener.onPadChanged(padWrapperInfo, PadWrapperInfo.allParams)
            }
        } else if (state == 1) {
            dispatchToListeners = false
            // Without pad info both flags are restored before returning, so later callbacks behave
            // normally.
            val currentPadInfo = padWrapperInfo
            if (currentPadInfo == null) {
                dontSaveInDB = false
                dispatchToListeners = true
                return
            }

            // an empty cut region is widened so the sample stays playable
            padWrapperInfo?.let {
                // With cutStart and cutEnd both 0.5, cutEnd becomes 0.6. With both 0.95, cutEnd
                // would pass 1, so cutStart becomes 0.85. With both 0, cutEnd becomes 0.1, and
                // with both 1, cutStart becomes 0.9.
                if (it.cutEnd == it.cutStart) {
                    if (it.cutEnd + 0.1f <= 1f) {
                        it.cutEnd=it.cutEnd+0.1f

                    } else if (it.cutStart > 0.01f) {
                        it.cutStart=(it.cutStart-0.1f)
                    }
                }
            }



            MobileServices.Crash.setString("Player $playerIndex","Pad loaded with : ${currentPadInfo.filePath}")

            // The pad's and sample's stored values are gathered into the scratch maps, keyed by
            // engine parameter id, so each type goes to the engine in a single call.
            currentPadInfo.fillPadAndSamplesParametersIntoMap(floatParamsByKeys, intParamsByKeys)

            //first we set all the intParameters

            RLEngine.instance!!
                .players.setParamsInt(
                playerIndex, CompatUtils.convertCollectionOfIntegerToIntArray(
                    intParamsByKeys.keys
                ), CompatUtils
                    .convertCollectionOfIntegerToIntArray(intParamsByKeys.values)
            )

            //then we set all the floatParameters
            RLEngine.instance!!.players.setParamsFloat(
                playerIndex,
                CompatUtils.convertCollectionOfIntegerToIntArray(floatParamsByKeys.keys),
                CompatUtils.convertCollectionOfFloatToFloatArray(floatParamsByKeys.values)
            )

            RLEngine.instance!!.players.computeBeats(playerIndex)

            val mixerColumnIndex = currentPadInfo.mixColIndex
            val shouldDoTimeStretch = currentPadInfo.isTimeStretch

            // Only gridType 1 players are routed to the pad's mixer column on load; time stretch
            // is applied on every grid.
            if (gridType == 1) {
                RLEngine.instance!!.players.setTrackIdx(playerIndex, mixerColumnIndex)
            }
            RLEngine.instance!!.players.setTimeStretch(playerIndex, shouldDoTimeStretch)

            // This one full refresh stands in for the per-key notifications that
            // dispatchToListeners suppressed during the bulk push.
            for (listener in padListeners) {
                listener.onPadChanged(currentPadInfo, PadWrapperInfo.allParams)
            }

            // Re-enabling is posted rather than immediate, so callbacks delivered before that
            // runnable runs also stay silent.
            Handler(Looper.getMainLooper()).post { dispatchToListeners = true }

            // Playback starts only when loadNewSample asked for it, and the flag is consumed so a
            // later load does not start on its own.
            if (padShouldStartAfterLoad) {
                padShouldStartAfterLoad = false
                RLEngine.instance!!.players.setState(playerIndex, true)
            }
        }

        // Reached for states 0, 1 and any other state.
        dontSaveInDB = false
    }

    /**
     * Clamps to 20..999 before the engine sees it, so 1500 sends 999 and 10 sends 20. For a pad
     * with a sample, the clamped value and sample id also go to PackController. The pad info's bpm
     * changes only through onBPMChanged.
     */
    fun setBpm(bpm: Float) {
        val newBpm = Math.min(Math.max(bpm, 20f), 999f)
        RLEngine.instance!!.players.setParamFloat(
            playerIndex, RLPlayer.SettableFloatParameter.BPM,
            newBpm
        )
        padWrapperInfo?.let {
            if (it.sampleId >= 0 && PackController.instance != null) {
                PackController.instance!!.applyBpmChangeToAllSamples(it.sampleId, newBpm)
            }
        }
    }

    /**
     * Acts only on the sequence grid with a pad present; beats are widened to Double for the
     * engine.
     */
    fun setSequenceLengthInBeats(beats: Float) {
        if (padWrapperInfo == null || gridType != 2) {
            return
        }
        RLEngine.instance!!.setSequenceLengthInBeats(playerIndex, beats.toDouble())
    }

    /**
     * Clears the pad's BPM override with a blocking update on the calling thread. For an audio pad
     * with a sample on gridType 0, it then recomputes beats and sends the Samples row's bpm,
     * column 0 of the projection, back to the engine.
     */
    fun resetBpm() {
        if (padWrapperInfo == null) return

        val values = ContentValues()
        values.put("override_bpm", -1)

        contentResolver.update(
            ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo!!.padId),
            values, null, null
        )
        padWrapperInfo?.let {
            if (it.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Audio && gridType == 0) {

                if (it.sampleId >= 0) {
                    RLEngine.instance!!.players.computeBeats(playerIndex)
                    val cr = contentResolver.query(
                        ContentUris.withAppendedId(
                            RemixLiveDatabaseHelper.Samples.CONTENT_URI,
                            it.sampleId
                        ), arrayOf(
                            "bpm",
                            "beats_float"
                        ), null, null, null
                    )
                    if (cr != null) {
                        if (cr.moveToFirst()) {
                            RLEngine.instance!!.players.setParamFloat(
                                playerIndex,
                                RLPlayer.SettableFloatParameter.BPM,
                                cr.getFloat(0)
                            )
                        }
                        cr.close()
                    }
                }
            }
        }
    }

    /**
     * Restores a pad's wave settings. The overrides are cleared in the pad row with a blocking
     * update; then start 0, end 1, attack 0, decay 0.5, sustain 1 and release 0 are moved, the cut
     * is set to the full 0..1 range and both fades to 0. Each change returns to memory and the
     * queue through the engine callbacks. For audio pads with a sample on gridType 0, BPM and
     * beats are then taken from the Samples row.
     */
    fun resetWaveInfos() {
        if (padWrapperInfo == null) return

        val values = ContentValues()

        values.put("override_bpm", -1)
        values.put("override_beats_float", -1)

        contentResolver.update(
            ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, padWrapperInfo!!.padId),
            values, null, null
        )

        RLEngine.instance!!.players.moveADSRValue(
            playerIndex, RLPlayer.SettableFloatParameter.START,
            0f
        )

        RLEngine.instance!!.players.moveADSRValue(
            playerIndex, RLPlayer.SettableFloatParameter.END,
            1f
        )

        RLEngine.instance!!.players.moveADSRValue(
            playerIndex, RLPlayer.SettableFloatParameter.ATTACK,
            0f
        )

        RLEngine.instance!!.players.moveADSRValue(
            playerIndex, RLPlayer.SettableFloatParameter.DECAY,
            0.5f
        )

        RLEngine.instance!!.players.moveADSRValue(
            playerIndex, RLPlayer.SettableFloatParameter.SUSTAIN,
            1f
        )

        RLEngine.instance!!.players.moveADSRValue(
            playerIndex, RLPlayer.SettableFloatParameter.RELEASE,
            0f
        )

        // The boolean selects the cut edge, as in setADSRValue: true moves the start, false the
        // end.
        RLEngine.instance!!.players.cutSample(playerIndex, true, 0f)
        RLEngine.instance!!.players.cutSample(playerIndex, false, 1f)

        RLEngine.instance!!.players.setParamFloat(
            playerIndex,
            RLPlayer.SettableFloatParameter.PAD_FADE_IN,
            0f
        )
        RLEngine.instance!!.players.setParamFloat(
            playerIndex,
            RLPlayer.SettableFloatParameter.PAD_FADE_OUT,
            0f
        )

        padWrapperInfo?.let {
            if (it.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Audio && gridType == 0) {
                if (it.sampleId >= 0) {
                    RLEngine.instance!!.players.computeBeats(playerIndex)
                    val cr = contentResolver.query(
                        ContentUris.withAppendedId(
                            RemixLiveDatabaseHelper.Samples.CONTENT_URI,
                            it.sampleId
                        ), arrayOf(
                            "bpm",
                            "beats_float"
                        ), null, null, null
                    )
                    if (cr != null) {
                        if (cr.moveToFirst()) {
                            RLEngine.instance!!.players.setParamFloat(
                                playerIndex,
                                RLPlayer.SettableFloatParameter.BPM,
                                cr.getFloat(0)
                            )
                            // beats_float is read with getInt and sent through the integer BEATS
                            // parameter.
                            RLEngine.instance!!.players.setParamInt(
                                playerIndex,
                                RLPlayer.SettableIntParameter.BEATS,
                                cr.getInt(1)
                            )
                        }
                        cr.close()
                    }
                }
            }
        }
    }

    /**
     * Adds to the in-memory bpm and clamps to 20..999, so 995 + 10 sends 999 and 25 - 10 sends 20.
     * A non-null pad is required.
     */
    fun incrementBpm(incrementValue: Float) {
        padWrapperInfo!!.let {
            val newBpm = Math.min(Math.max(it.bpm + incrementValue, 20f), 999f)
            RLEngine.instance!!.players.setParamFloat(
                playerIndex,
                RLPlayer.SettableFloatParameter.BPM,
                newBpm
            )
        }
    }

    /**
     * Routes a wave-editor change to the engine call for its parameter; other parameter types are
     * ignored. Nothing is stored here, since the engine callbacks write memory and the queue.
     */
    fun setADSRValue(paramADSRType: RLPlayer.SettableFloatParameter, newParam: Float) {
        if (padWrapperInfo == null) {
            return
        }

        when (paramADSRType) {
            RLPlayer.SettableFloatParameter.START, RLPlayer.SettableFloatParameter.ATTACK, RLPlayer.SettableFloatParameter.DECAY, RLPlayer.SettableFloatParameter.SUSTAIN, RLPlayer.SettableFloatParameter.RELEASE -> {
                RLEngine.instance!!.players.moveADSRValue(playerIndex, paramADSRType, newParam)
            }
            // On gridType 0 the end marker only snaps forward or backward depending on whether
            // newParam is above or below the current end; the size of the difference is not
            // passed, and an equal value does nothing. For example, end 0.5 and newParam 0.9 gives
            // one forward snap.
            RLPlayer.SettableFloatParameter.END -> if (gridType == 0) {
                padWrapperInfo?.let {
                    if (newParam > it.end) {
                        RLEngine.instance!!.players.snapEnd(playerIndex, true)
                    } else if (newParam < it.end) {
                        RLEngine.instance!!.players.snapEnd(playerIndex, false)
                    }
                }
            } else {
                RLEngine.instance!!.players.moveADSRValue(playerIndex, paramADSRType, newParam)
            }
            // The boolean tells cutSample which edge to move: true for CUT_START, false for
            // CUT_END.
            RLPlayer.SettableFloatParameter.CUT_START, RLPlayer.SettableFloatParameter.CUT_END -> {
                RLEngine.instance!!.players.cutSample(
                    playerIndex,
                    paramADSRType == RLPlayer.SettableFloatParameter.CUT_START,
                    newParam
                )
            }
            else -> {}
        }
    }

    /**
     * Engine only, with no pad check; memory and database follow through onPanChanged, key 13.
     */
    fun setPanValue(value: Float) {
        RLEngine.instance!!.players.setParamFloat(
            playerIndex, RLPlayer.SettableFloatParameter.PAN,
            value
        )
    }

    /**
     * Engine only; memory and database follow through onBifilterChanged, key 30.
     */
    fun setBifilterValue(value: Float) {
        RLEngine.instance!!.players.setParamFloat(
            playerIndex, RLPlayer.SettableFloatParameter.BIFILTER,
            value
        )
    }

    /**
     * Requires a pad. Stores the mixer column in memory, routes the engine player to it, writes
     * the pad row and notifies key 24, whatever the grid type.
     */
    fun setMixerChannel(trackIndex: Int) {
        padWrapperInfo!!.let {
            it.mixColIndex = (trackIndex)
            val values = ContentValues()
            values.put("mixerChannel", trackIndex)
            RLEngine.instance!!.players.setTrackIdx(playerIndex, trackIndex)
            val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
            asyncQueryHandler.startUpdate(
                0,
                null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Pads.CONTENT_URI, it.padId),
                values,
                null,
                null
            )

            notifyListeners(24)
        }
    }

    /**
     * Engine only; memory and database follow through onGainChanged, key 12.
     */
    fun setGainValue(value: Float) {
        RLEngine.instance!!.players.setParamFloat(
            playerIndex, RLPlayer.SettableFloatParameter.GAIN,
            value
        )
    }

    /**
     * Written to the Samples row by sampleId, then key 9 is notified; the engine is not told.
     */
    fun setInstrument(instrumentId: Int) {
        padWrapperInfo?.let {
            it.instrumentId = (instrumentId)

            val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
            val values = ContentValues()
            values.put("instrumentId", instrumentId)
            asyncQueryHandler.startUpdate(
                0,
                null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, it.sampleId),
                values,
                null,
                null
            )
            notifyListeners(9)
        }
    }

    /**
     * Written to the Samples row as typeId, then key 10 is notified.
     */
    fun setSampleType(sampleType: Int) {
        padWrapperInfo?.let {
            it.sampleType = (sampleType)

            val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
            val values = ContentValues()
            values.put("typeId", sampleType)
            asyncQueryHandler.startUpdate(
                0,
                null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, it.sampleId),
                values,
                null,
                null
            )

            notifyListeners(10)
        }
    }

    /**
     * Written to the Samples row, then key 5 is notified; null is stored as a null column value.
     */
    fun setName(newSampleName: String?) {
        padWrapperInfo?.let {
            it.name = (newSampleName)

            val asyncQueryHandler = RLAsyncQueryHandler(contentResolver)
            val values = ContentValues()
            values.put("name", newSampleName)
            asyncQueryHandler.startUpdate(
                0,
                null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, it.sampleId),
                values,
                null,
                null
            )

            notifyListeners(5)
        }
    }

    /**
     * Engine callback for the STATE listener, bound by name in registerToNative.
     */
    private fun onStateChanged(newState: Int) {
        padState = newState
    }

    /**
     * True for engine states 2 and 3 only.
     */
    fun padPlayingOrWaiting(): Boolean {
        return padState == 3 || padState == 2
    }

    /**
     * Each engine callback from here on passes the current field value and the new one to
     * updateValueIfNeeded, together with the PadWrapperInfo field name, the pad-row column and the
     * listener key; all of them do nothing without a pad.
     */
    private fun onGainChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.gain, value, "gain", "gain", 12)
        }
    }

    private fun onPanChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.pan, value, "pan", "pan", 13)
        }
    }

    /**
     * Cut start shares key 23 with cut end, start, end and the envelope callbacks, so listeners
     * get the same key for any of them.
     */
    private fun onCutStartChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.cutStart, value, "cutStart", "cut_start", 23)
        }
    }

    /**
     * Stores a value sent by the engine in the pad info field [parameterName], queues it for
     * [databaseColumnName] and notifies the listeners with [padParameter].
     */
    private fun <N> updateValueIfNeeded(
        currentValue: N,
        value: N,
        parameterName: String,
        databaseColumnName: String,
        padParameter: Int
    ) {
        // Values are compared with equals on the boxed types, so 0.5f against 0.5f is no change.
        // While a load is in progress the callback is dropped entirely: no field, queue or
        // listener update.
        if (currentValue != value && !isLoadingSample) {
            try {
                // The field is looked up by name through getField on the runtime class. If that
                // fails, the exception is only printed and the steps below still run, so the
                // database and listeners can receive a value the pad info does not hold.
                padWrapperInfo!!::class.java.getField(parameterName).set(padWrapperInfo, value)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            }

            if (!dontSaveInDB) {
                // Queued in the shared batch object, which merges columns per pad id until the
                // next flush.
                sPadOperationUpdate.addValueToUpdate(
                    padWrapperInfo!!.padId,
                    databaseColumnName,
                    value,
                    contentResolver
                )
            }
            // The listener set holds only padParameter, so listeners refresh just that group.
            if (dispatchToListeners) {
                val paramSet = HashSet<Int>()
                paramSet.add(padParameter)
                for (listener in padListeners) {
                    listener.onPadChanged(padWrapperInfo, paramSet)
                }
            }
        }
    }

    /**
     * Pitch arrives as an Int and is stored under key 17.
     */
    private fun onPitchChanged(pitch: Int) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.pitch, pitch, "pitch", "pitch", 17)
        }
    }

    /**
     * Fade values map to the fade_in_ms column, key 28.
     */
    private fun onPadFadeInChanged(fadeInMs: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.padFadeIn, fadeInMs, "padFadeIn", "fade_in_ms", 28)
        }
    }

    /**
     * Fade-out maps to fade_out_ms, key 29.
     */
    private fun onPadFadeOutChanged(fadeOutMs: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.padFadeOut, fadeOutMs, "padFadeOut", "fade_out_ms", 29)
        }
    }

    /**
     * A negative beat count for a sequence is reported as a non-fatal exception, but the value is
     * still stored and saved below.
     */
    private fun onBeatsChanged(value: Float) {
        padWrapperInfo?.let {
            if (it.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence && value < 0) {
                val messageToLog = "Engine is sending negative num beats to sequence : ${it.filePath} - current beats : ${it.beats}"
                MobileServices.Crash.logException(IllegalArgumentException(messageToLog))
            }
            updateValueIfNeeded(it.beats, value, "beats", "override_beats_float", 11)
        }
    }

    private fun onBifilterChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.padBifilter, value, "padBifilter", "biFilter", 30)
        }

    }

    /**
     * The engine's BPM is saved to override_bpm, not to the sample's own bpm column.
     */
    private fun onBPMChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.bpm, value, "bpm", "override_bpm", 15)
        }

    }

    private fun onCutEndChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.cutEnd, value, "cutEnd", "cut_end", 23)
        }
    }

    /**
     * Start, end, attack, decay, sustain and release are each saved to their override_ column
     * under key 23.
     */
    private fun onStartChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.start, value, "start", "override_start", 23)
        }

    }

    private fun onEndChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.end, value, "end", "override_end", 23)
        }
    }

    private fun onAttackChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.attack, value, "attack", "override_attack", 23)
        }
    }

    private fun onDecayChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.decay, value, "decay", "override_decay", 23)
        }
    }

    private fun onSustainChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.sustain, value, "sustain", "override_sustain", 23)
        }
    }

    private fun onReleaseChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.release, value, "release", "override_release", 23)
        }

    }

    /**
     * The Int is turned into a Boolean (value > 0) before comparison, so a change from 1 to 2
     * counts as no change.
     */
    private fun onLinkLaunchChanged(value: Int) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.isLinkLauncher, value > 0, "isLinkLauncher", "linkLauncher", 21)
        }
    }

    private fun onLinkGroupChanged(value: Int) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.linkGroup, value, "linkGroup", "linkGroup", 20)
        }
    }

    /**
     * For a positive value, creates a new sequence as long as the player's current length, falling
     * back to 4.0 beats when the engine or players object is null. The length is rounded to whole
     * beats, so 6.4 gives 6 and 3.5 gives 4. When a path comes back, the engine is pointed at it
     * and told to save the rolling sequence; otherwise nothing more happens.
     */
    private fun onCreateRollingSequence(value: Int){
        if (value > 0) {
            // First up create the new sequence
            val lengthInBeats = RLEngine.instance?.players?.getLengthInBeats(playerIndex) ?: 4.0

            val pathToNewRollingSequence = PackController.instance?.generateNewSequenceOnPlayer(2, playerIndex, lengthInBeats.roundToInt(), false)

            pathToNewRollingSequence?.let { path ->
                RLEngine.instance?.setSequenceFileReference(playerIndex, path)
                RLEngine.instance?.players?.setParamInt(playerIndex, RLPlayer.SettableIntParameter.SAVE_ROLLING_SEQUENCE, 1)

            }
        }
    }

    /**
     * Acts only for positive values and only with pad info; the deletion runs in a new IO scope
     * that is not awaited, and this controller's fields are not changed.
     */
    private fun onDeleteRollingSequence(value: Int){
        if (value > 0) {
            padWrapperInfo?.let { info ->
                val coroutineScope = CoroutineScope(Job() + Dispatchers.IO)
                coroutineScope.launch {
                    // sampleId, path and name all come from the info captured when the callback
                    // fired.
                    val sampleId = info.sampleId
                    val sampleFilePath = info.filePath ?: return@launch
                    val sampleName = info.name
                    SampleUtils.deleteSample(context, sampleId, sampleFilePath, sampleName)
                }
            }

        }
    }

    /**
     * The chokeGroup field is saved to the shockGroup column under key 22.
     */
    private fun onShockGroupChanged(value: Int) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.chokeGroup, value, "chokeGroup", "shockGroup", 22)
        }
    }

    /**
     * Saved to replaySequenceQuantize under key 25.
     */
    private fun onReplayQuantizeChanged(value: Float) {
        padWrapperInfo?.let {
            updateValueIfNeeded(it.replayQuantize, value, "replayQuantize", "replaySequenceQuantize", 25)
        }
    }

    /**
     * For sequence pads, writes the engine's sequence length to the Samples row's beats_float with
     * a blocking update when it differs from the in-memory beats. For example, an engine length of
     * 16 against stored beats of 8 writes 16. The in-memory beats are not changed here.
     */
    private fun onSampleUpdated(state: Int) {
        padWrapperInfo?.let {
            if (it.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence) {
                val seqLength = RLEngine.instance!!.getSequenceLengthInBeats(playerIndex).toFloat()
                if (seqLength != it.beats) {
                    val values = ContentValues().apply {
                        put("beats_float", seqLength)
                    }
                    contentResolver.update(
                        ContentUris.withAppendedId(
                            RemixLiveDatabaseHelper.Samples.CONTENT_URI,
                            it.sampleId
                        ), values, null, null
                    )
                }
            }
        }
    }

    /***
     * Makes a copy of the original sequence and points the pad to the copy.
     * @return the path of the copy, or an empty string
     */
    fun copyOriginalSequence(): String {
        padWrapperInfo?.let {
            if (it.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence) {
                val seqDirectory = RLUtils.getDirectoryForNewSequence(context)

                // duplicate the seq file to the user directory. set it inside padInfo object and update the db
                val newFilePath = RLUtils.duplicateSequence(
                    context,
                    it.filePath,
                    true,
                    -1,
                    seqDirectory
                )
                // When duplication yields nothing, the method returns before touching the pad info
                // or the database.
                if (TextUtils.isEmpty(newFilePath)) {
                    return ""
                }
                // save in DB
                val values = ContentValues().apply {
                    put("filePath", newFilePath)
                }
                // modify pad info object so it remains consistent
                it.filePath = (newFilePath)

                // Blocking update on the calling thread, done after the in-memory path has already
                // changed.
                contentResolver.update(
                    ContentUris.withAppendedId(
                        RemixLiveDatabaseHelper.Samples.CONTENT_URI,
                        it.sampleId
                    ), values, null, null
                )
                return it.filePath
            }
        }
        return ""
    }

    /**
     * Creates a default pad for an empty grid slot. It becomes the current info and is inserted as
     * a new pad row with a blocking insert. The mixer column starts equal to the grid column.
     */
    fun populateEmptyPadId(gridId: Long, colNo: Int, rowNo: Int) {
        val newPadInfo = PadWrapperInfo()
        newPadInfo.apply {
            gain = 1f
            pan = (1f / 2f)
            attack = (-1f)
            decay = (-1f)
            sustain = (-1f)
            release = (-1f)
            cutStart = (0f)
            cutEnd = (1f)
            mixColIndex = (colNo)
            this.colNo = (colNo)
            this.rowNo = (rowNo)
            pitch = (0)
            isReverse = (false)
            filePath = ("")
            // Per-grid defaults for quantize, play mode, media type and time stretch; a gridType
            // outside 0..2 leaves those four fields at PadWrapperInfo's own defaults.
            when (gridType) {
                0 -> {
                    quantize = (-1f)
                    playModeId = (0)
                    mediaType = (RemixLiveDatabaseHelper.Samples.MediaType.Audio)
                    isTimeStretch = (true)
                }
                1 -> {
                    quantize = (0f)
                    playModeId = (2)
                    mediaType = (RemixLiveDatabaseHelper.Samples.MediaType.Audio)
                    isTimeStretch = (false)
                }
                2 -> {
                    quantize = (-1f)
                    playModeId = (0)
                    mediaType = (RemixLiveDatabaseHelper.Samples.MediaType.Sequence)
                    isTimeStretch = (false)
                }
            }
            repeatFreq = (0f)
            sampleId = (-1)
        }

        padWrapperInfo = newPadInfo

        val values = ContentValues().apply {
            put("gain", newPadInfo.gain)
            put("pan", newPadInfo.pan)
            // The row gets -1 for override_start and override_end, while the in-memory start and
            // end are left at PadWrapperInfo's defaults.
            put("override_start", -1)
            put("override_end", -1)
            put("override_attack", newPadInfo.attack)
            put("override_decay", newPadInfo.decay)
            put("override_sustain", newPadInfo.sustain)
            put("override_release", newPadInfo.release)
            put("cut_start", newPadInfo.cutStart)
            put("cut_end", newPadInfo.cutEnd)
            put("playModeId", newPadInfo.playModeId)
            put("mixerChannel", newPadInfo.mixColIndex)
            put("columnNo", newPadInfo.colNo)
            put("rowNo", newPadInfo.rowNo)
            put("pitch", newPadInfo.pitch)
            put("reverse", newPadInfo.isReverse)
            put("quantize", newPadInfo.quantize)
            put("repeat", newPadInfo.repeatFreq)
            put("sampleGridId", gridId)
            put("sampleTrackId", newPadInfo.sampleId)
        }

        val padCreationUri = contentResolver.insert(RemixLiveDatabaseHelper.Pads.CONTENT_URI, values)
        // padId is set only when the returned URI ends in a numeric id; otherwise the pad info
        // keeps its default padId.
        if (padCreationUri != null && TextUtils.isDigitsOnly(padCreationUri.lastPathSegment)) {
            newPadInfo.padId = (ContentUris.parseId(padCreationUri))
        }
    }

    /**
     * Link group, shock group and link launch apply only on gridType 1 with a pad. Memory and the
     * database follow through the matching engine callbacks, keys 20, 22 and 21.
     */
    fun setLinkGroup(linkGroup: Int) {
        if (padWrapperInfo == null || gridType != 1) {
            return
        }
        RLEngine.instance!!.players.setParamInt(
            playerIndex,
            RLPlayer.SettableIntParameter.LINK_IDX,
            linkGroup
        )
    }

    fun setShockGroup(shockGroup: Int) {
        if (padWrapperInfo == null || gridType != 1) {
            return
        }
        RLEngine.instance!!.players.setParamInt(
            playerIndex,
            RLPlayer.SettableIntParameter.SHOCK_IDX,
            shockGroup
        )
    }

    fun setLinkLaunch(shouldLaunch: Boolean) {
        if (padWrapperInfo == null || gridType != 1) {
            return
        }
        RLEngine.instance!!.players.setParamInt(
            playerIndex,
            RLPlayer.SettableIntParameter.LINK_LAUNCHER,
            if (shouldLaunch) 1 else 0
        )
    }

    /**
     * A pad is empty when there is no info or the sample id is negative, the state clearPad and
     * populateEmptyPadId leave it in.
     */
    fun isPadEmpty(): Boolean {
        return padWrapperInfo == null || padWrapperInfo!!.sampleId < 0
    }

    /**
     * Converts a .mid file to the engine's sequence format next to it. String.replace swaps every
     * occurrence of ".mid" in the path, not just the suffix; for example "/seqs/groove.mid"
     * becomes "/seqs/groove" plus RLUtils.SEQ_EXTENSION.
     */
    private fun convertMidiSequenceFile(sequenceID: Long, midiSequenceFilePath: String) : String{
        // .mid sequences are converted to the engine sequence format
        val rlseqSequenceFilePath = midiSequenceFilePath.replace(".mid", RLUtils.SEQ_EXTENSION)
        if (!RLEngine.instance!!.convertSequenceTo8x6(
                midiSequenceFilePath,
                rlseqSequenceFilePath
            )
        ) {
            // When the conversion fails, the original path is returned and the file, row and pad
            // info are left as they were.
            return midiSequenceFilePath
        }

        // The delete's Boolean result is not checked, so the row update below goes ahead whether
        // or not the .mid file was removed.
        File(midiSequenceFilePath).delete() //this might throw a security exception

        val values = ContentValues()
        values.put("filePath", rlseqSequenceFilePath)
        contentResolver.update(
            ContentUris.withAppendedId(
                RemixLiveDatabaseHelper.Samples.CONTENT_URI,
                sequenceID
            ), values,
            null,
            null
        )
        // Requires a non-null pad; the pad info then points at the converted file.
        padWrapperInfo!!.filePath = (rlseqSequenceFilePath)

        return rlseqSequenceFilePath
    }

    /**
     * Batches pad-row updates coming from engine callbacks. Columns accumulate per pad id in the
     * sparse array, and each flush writes one update per pad and empties the array.
     */
    private class UpdateOperationPadObject : RLAsyncQueryHandler.OnSpecificDatabaseOperationObject {
        private val asynchronousSparseArray: LongSparseArray<ContentValues> = LongSparseArray()
        private var handler: RLAsyncQueryHandler? = null

        /**
         * Synchronized with addValueToUpdate on the same object, so no value is added while a
         * flush is running. The first flush writes everything pending, and later scheduled flushes
         * find the array empty.
         */
        @Synchronized
        override fun onSpecificOperationObject(contentResolver: ContentResolver) {
            val arraySize = asynchronousSparseArray.size()
            var padId: Long
            var currentValues: ContentValues
            for (i in 0 until arraySize) {
                padId = asynchronousSparseArray.keyAt(i)
                currentValues = asynchronousSparseArray.valueAt(i)
                contentResolver.update(
                    ContentUris.withAppendedId(
                        RemixLiveDatabaseHelper.Pads.CONTENT_URI,
                        padId
                    ), currentValues, null, null
                )
            }
            asynchronousSparseArray.clear()
        }

        /**
         * Picks the ContentValues.put overload matching the value's runtime class: Float uses
         * put(String, Float), Boolean put(String, Boolean), Integer put(String, Integer). A type
         * without such an overload raises NoSuchMethodException, which is printed, and the value
         * is dropped.
         */
        @Synchronized
        fun <N> addValueToUpdate(padId: Long, databaseColumnName: String, currentValue: N, contentResolver: ContentResolver) {
            // LongSparseArray returns null for an unknown pad id, so the first column for a pad
            // starts a new ContentValues.
            var currentValues = asynchronousSparseArray[padId]
            if (currentValues == null) {
                currentValues = ContentValues()
            }
            try {
                // A null value returns before anything is queued or scheduled.
                if (currentValue == null) {
                    return
                }
                currentValues!!::class.java.getMethod(
                    "put",
                    String::class.java,
                    currentValue!!::class.java
                ).invoke(currentValues, databaseColumnName, currentValue)
                asynchronousSparseArray.put(padId, currentValues)
                // The handler is created once, with the first resolver passed in; resolvers from
                // later calls are not used for it.
                if (handler == null) {
                    handler = RLAsyncQueryHandler(contentResolver)
                }
                // A flush is scheduled on every add, and the pending values of all pads go out
                // together in whichever flush runs first.
                handler!!.startSpecificOperation(0, this)
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Shared by every PadController instance, so one flush can write rows for several pads.
         */
        private val sPadOperationUpdate = UpdateOperationPadObject()
        /**
         * Makes the missing packs directory report and toast happen only once for all controllers.
         */
        private var sPacksDirExceptionTriggered = false
    }
}
