/*
 * Keeps the UI state for one drum sequence player and forwards the record bar's edit commands to
 * the native engine. When PackController reports that it has been created, the view model starts
 * observing the pad selection LiveData for group 2. Each selection detaches the previous pad and
 * native listeners, loads a snapshot of the notes, and registers new callbacks. The native
 * callbacks write into private MutableStateFlows, and the public flows for emptiness, per-player
 * grouping, length and progress are derived from them. Every command is a no-op until a sequence
 * has been selected.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evlevan.common.controllers.PackController
import com.evlevan.common.controllers.PadController
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.NoteItem
import com.evlevan.common.objects.PadWrapperInfo
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class DrumLiveRecordBarViewModel : ViewModel(),
    PackController.Listener, PadController.PadChangedListener {

    /**
     * Set only by indexObserver. While it is null, toggleSequence, the edit methods, undo and redo
     * do nothing.
     */
    var currentSequenceController: PadController? = null

    private val _noteItems = MutableStateFlow<List<NoteItem>>(emptyList())
    /**
     * -1 means no sequence has been selected yet, so onCleared only unregisters native listeners
     * when this is 0 or more.
     */
    private val _sequenceIdx = MutableStateFlow(-1)
    val sequenceIdx = _sequenceIdx.asStateFlow()
    private val _sequenceInfo = MutableStateFlow<PadWrapperInfo?>(null)
    /**
     * Starts at -1. In sequencePlayState, the values -1 and 0 also reset the progress to 0.
     */
    private val _playerState = MutableStateFlow(-1)
    private val _hasGhostNotes = MutableStateFlow(false)
    val hasGhostNotes: StateFlow<Boolean> = _hasGhostNotes.asStateFlow()
    private val _undoPossible = MutableStateFlow(false)
    val undoPossible: StateFlow<Boolean> = _undoPossible.asStateFlow()
    private val _redoPossible = MutableStateFlow(false)
    val redoPossible: StateFlow<Boolean> = _redoPossible.asStateFlow()
    val playerState = _playerState.asStateFlow()
    /**
     * The ghost-note flag is combined only so that a change to it triggers a recount; its value is
     * ignored. An empty list counts as empty because all() is true for no elements.
     */
    val isEmptySequence: StateFlow<Boolean> = combine(_noteItems, _hasGhostNotes) { notes, _ ->
        notes.all { it.isGhost }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * Groups notes by player and mix column. The column comes from that player's pad controller
     * when one exists, otherwise from RLPlayer.colIndex for group 2.
     */
    val noteItemsByPlayer = _noteItems.map { items ->
        items.groupBy {
            PlayerIdxAndChannel(
                it.playerIdx,
                PackController.instance?.getPadControllerForPlayerIndex(it.playerIdx)?.padWrapperInfo?.mixColIndex
                    ?: RLPlayer.colIndex(2, it.playerIdx)
            )
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * Playback position in beats, written by the time-synced progress callback.
     */
    private val sequenceProgressBeatsState = MutableStateFlow(4.0f)

    /**
     * Uses the pad's own beat count when it is above 0, otherwise the progress with a floor of 4.
     * For example, with no info and progress 6 the length is 6 beats, and with progress 2 it is 4
     * beats. The result is then converted to ticks.
     */
    val sequenceLengthInTicksState = combine(sequenceProgressBeatsState, _sequenceInfo) { progress, info ->
        val beatsLength = info?.beats?.takeIf { it > 0f } ?: progress.coerceAtLeast(4f)
        val beats = if (beatsLength == 0f) 4f else beatsLength

        (beats.toDouble() * RLEngine.numSequenceTicksPerBeat()).toFloat()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 1000f)


    /**
     * Divides progress by the length in beats, floored at 1. With an 8-beat length and progress 2,
     * the value is 0.25. The length is read as a snapshot, so a length change alone emits nothing
     * until the next progress update.
     */
    val sequenceProgressNormalized = sequenceProgressBeatsState.map { progress ->
        progress / (sequenceLengthInTicksState.value / RLEngine.numSequenceTicksPerBeat().toFloat()).coerceAtLeast(1f)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), .0f)

    val sequenceInfo = _sequenceInfo.asStateFlow()

    /**
     * Negative indexes are ignored, and the current sequence stays as it is.
     */
    private val indexObserver = Observer<Int> { index ->
        if (index < 0) return@Observer

        // The old listeners are removed first. Otherwise the previous player would keep pushing
        // notes and progress into this view model's flows.
        currentSequenceController?.let { previousController ->
            unregisterFromNativeListener(previousController.playerIndex)
            previousController.unRegisterPadListener(this@DrumLiveRecordBarViewModel)
        }

        // Converts the selected pad index into the player index that the engine APIs use.
        val sequenceIdx = RLPlayer.playerIndexFromPadIndex(2, index)
        _sequenceIdx.value = sequenceIdx
        // An initial snapshot, because the native callbacks only report later changes.
        _noteItems.value = RLEngine.instance?.getNoteItemArray(sequenceIdx, false) ?: emptyList()
        currentSequenceController = PackController.instance?.getPadControllerForPlayerIndex(sequenceIdx)
        currentSequenceController?.registerPadListener(this@DrumLiveRecordBarViewModel, false)
        _sequenceInfo.value = currentSequenceController?.padWrapperInfo
        // Registered last, after the snapshot and pad info are in place, so that callbacks update
        // a state that is already filled.
        registerFromNativeListener(sequenceIdx)
    }

    /**
     * Only the PackController listener is added here. The selection observer is attached later, in
     * packControllerCreated.
     */
    init {
        PackController.addListener(this)
    }

    // The native player calls back the private methods named here
    private fun registerFromNativeListener(seqIdx: Int) {
        RLEngine.instance?.players?.registerListener(
            seqIdx,
            RLPlayer.ListenableParam._SMP_LOADED,
            "sequenceLoaded",
            this
        )
        RLEngine.instance?.players?.registerListener(
            seqIdx,
            RLPlayer.ListenableParam._NOTEITEM_SUBSET_UPDATED,
            "noteItemSubsetUpdated",
            this
        )
        // Progress uses the time-synced registration, unlike the other parameters.
        RLEngine.instance?.players?.registerTimeSyncedListener(
            seqIdx,
            RLPlayer.ListenableParam._PROGRESS_BEATS,
            "sequenceProgressBeat",
            this
        )
        RLEngine.instance?.players?.registerListener(
            seqIdx,
            RLPlayer.ListenableParam.STATE,
            "sequencePlayState",
            this
        )
        RLEngine.instance?.players?.registerListener(
            seqIdx,
            RLPlayer.ListenableParam._HAS_GHOST_NOTES,
            "hasGhostNotes",
            this
        )
        RLEngine.instance?.players?.registerListener(
            seqIdx,
            RLPlayer.ListenableParam._SEQUENCE_REDO_POSSIBLE,
            "redoPossible",
            this
        )
        RLEngine.instance?.players?.registerListener(
            seqIdx,
            RLPlayer.ListenableParam._SEQUENCE_UNDO_POSSIBLE,
            "undoPossible",
            this
        )
    }

    private fun unregisterFromNativeListener(seqIdx: Int) {
        // Removes this object's registrations for that player in one call.
        RLEngine.instance?.players?.unRegisterListener(seqIdx, this)
    }

    override fun onCleared() {
        PackController.removeListener(this)
        // Skipped while the index is still -1, since no native registration was made then.
        _sequenceIdx.value.takeIf { it >= 0 }?.let { unregisterFromNativeListener(it) }
        currentSequenceController?.unRegisterPadListener(this)
        super.onCleared()
    }

    /**
     * observeForever is used because a ViewModel has no lifecycle owner. It must be matched by
     * removeObserver in packControllerWillBeDestroyed.
     */
    override fun packControllerCreated() {
        PackController.instance?.getPadIndexSelectionLiveDataFor(2)
            ?.observeForever(indexObserver)
    }

    override fun packControllerWillBeDestroyed() {
        PackController.instance?.getPadIndexSelectionLiveDataFor(2)
            ?.removeObserver(indexObserver)
    }

    /**
     * Signals the player by setting its pressed state to true.
     */
    fun toggleSequence() {
        RLEngine.instance?.players?.let { players ->
            currentSequenceController?.playerIndex?.let { playerIdx ->
                players.setPressedState(playerIdx, true)
            }
        }
    }

    @Suppress("unused")
    private fun noteItemSubsetUpdated(subsetId: Int) {
        val previousNotes = _noteItems.value
        val noteItemMap = previousNotes.associateBy { it.id }.toMutableMap()

        viewModelScope.launch {
            val newNotes = RLEngine.instance?.getNoteItemArray(
                currentSequenceController?.playerIndex ?: return@launch,
                false,
                subsetId
            ) ?: return@launch

            newNotes.forEach { newNote ->
                if (newNote.hasBeenDeleted()) {
                    noteItemMap.remove(newNote.id)
                } else {
                    noteItemMap[newNote.id] = newNote
                }
            }
            // Existing notes keep their order, and new ids are appended in the order the subset
            // returns them.
            withContext(Dispatchers.Main) {
                _noteItems.value = noteItemMap.values.toList()
            }
        }
    }

    @Suppress("unused")
    private fun sequenceProgressBeat(beats: Float) {
        sequenceProgressBeatsState.value = beats
    }

    @Suppress("unused")
    private fun sequencePlayState(state: Int) {
        _playerState.value = state
        // A state of -1 or 0 resets the progress to 0, which also brings
        // sequenceProgressNormalized back to 0.
        if (state == -1 || state == 0) sequenceProgressBeatsState.value = 0f
    }

    @Suppress("unused")
    private fun hasGhostNotes(state: Int) {
        // Any nonzero value counts as true. The undo and redo callbacks below follow the same
        // rule.
        _hasGhostNotes.value = state != 0
    }

    @Suppress("unused")
    private fun undoPossible(state: Int) {
        _undoPossible.value = state != 0
    }

    @Suppress("unused")
    private fun redoPossible(state: Int) {
        _redoPossible.value = state != 0
    }

    @Suppress("unused")
    private fun sequenceLoaded(state: Int) {
        // A state of 1 reloads the full note array for the current sequenceIdx with the second
        // argument set to true. Any other state empties the list.
        viewModelScope.launch {
            _noteItems.value = if (state == 1) {
                RLEngine.instance?.getNoteItemArray(
                    sequenceIdx.value,
                    true
                ) ?: emptyList()
            } else {
                emptyList()
            }
        }
    }

    /**
     * Before asking the player to save the rolling sequence, makes sure a sequence file exists. A
     * missing or negative sample id leads to a new file whose length is the engine's current
     * length, rounded: 7.6 beats becomes 8. The file reference is set before the save parameter is
     * sent.
     */
    fun validateGhostNotes() {
        viewModelScope.launch {
            val info = currentSequenceController?.padWrapperInfo
            val sampleId = info?.sampleId ?: -1L
            if (sampleId < 0) { // If no sequence is loaded, create a new sequence file for recording
                val engine = RLEngine.instance ?: return@launch
                val lengthInBeats = engine.getSequenceLengthInBeats(
                    currentSequenceController?.playerIndex ?: return@launch
                )
                val sequenceController = currentSequenceController ?: return@launch
                PackController.instance?.generateNewSequenceOnPlayer(
                    2,
                    sequenceController.playerIndex,
                    lengthInBeats.roundToInt(),
                    false
                )?.let { path ->
                    RLEngine.instance?.setSequenceFileReference(
                        sequenceController.playerIndex,
                        path
                    )
                }
            }
            withContext(Dispatchers.Main) {
                RLEngine.instance?.players?.let { players ->
                    currentSequenceController
                        ?.playerIndex
                        ?.let {
                            players.setParamInt(
                                it,
                                RLPlayer.SettableIntParameter.SAVE_ROLLING_SEQUENCE,
                                1
                            )
                        }
                }
            }
        }
    }

    /**
     * Sends DISCARD_ROLLING_SEQUENCE to the current player.
     */
    fun clearGhostNotes() {
        RLEngine.instance?.players?.let { players ->
            currentSequenceController?.playerIndex?.let { playerIdx ->
                players.setParamInt(
                    playerIdx,
                    RLPlayer.SettableIntParameter.DISCARD_ROLLING_SEQUENCE,
                    1
                )
            }
        }
    }

    /**
     * Clears the current player's sequence through the engine, passing true.
     */
    fun clearNotes() {
        RLEngine.instance?.let { engine ->
            currentSequenceController?.playerIndex?.let { playerIdx ->
                engine.clearSequence(
                    playerIdx,
                    true
                )
            }
        }
    }

    /**
     * Sends APPLY_SEQUENCE_QUANTIZE with a value of 0.
     */
    fun applyQuantize() {
        RLEngine.instance?.players?.let { players ->
            currentSequenceController?.playerIndex?.let { playerIdx ->
                players.setParamInt(
                    playerIdx,
                    RLPlayer.SettableIntParameter.APPLY_SEQUENCE_QUANTIZE,
                    0
                )
            }
        }
    }

    /**
     * The whole-beat length is passed to the engine as a Double.
     */
    fun setSequenceLength(seqLength: Int) {
        RLEngine.instance?.let { engine ->
            currentSequenceController?.playerIndex?.let { playerIdx ->
                engine.setSequenceLengthInBeats(playerIdx, seqLength.toDouble())
            }
        }
    }

    fun setReplayQuantize(replayQuantize: Float) {
        RLEngine.instance?.players?.let { players ->
            currentSequenceController?.playerIndex?.let { playerIdx ->
                players.setParamFloat(
                    playerIdx,
                    RLPlayer.SettableFloatParameter.REPLAY_QUANTIZE,
                    replayQuantize
                )
            }
        }
    }

    /**
     * Doubles the length and caps it at 32 beats, then truncates to an Int. 12 beats becomes 24,
     * and 20 beats becomes 32 instead of 40.
     */
    fun doubleSequenceLength() {
        _sequenceInfo.value?.let { info ->
            setSequenceLength((info.beats * 2).coerceAtMost(32f).toInt())
        }
    }

    /**
     * Nothing to do while a pad loads; the new state arrives through onPadChanged.
     */
    override fun onPadLoading(padController: PadController) { }

    override fun onPadChanged(padInfo: PadWrapperInfo?, paramKeys: Set<Int>) {
        // Stores a copy rather than the controller's own object.
        _sequenceInfo.value = padInfo?.clone()
    }

    /**
     * Converts bars to beats at 4 beats per bar, with the last bar included. The range 1..2 covers
     * beats 4 up to 12.
     */
    fun duplicateBars(barRange: IntRange) {
        RLEngine.instance?.let { engine ->
            currentSequenceController?.playerIndex?.let { playerIdx ->
                engine.players?.duplicateSequenceRange(
                    playerIdx,
                    barRange.first * 4f,
                    (barRange.last + 1) * 4f
                )
            }
        }
    }

    /**
     * Uses the same bar-to-beat conversion as duplicateBars.
     */
    fun cropBars(barRange: IntRange) {
        RLEngine.instance?.let { engine ->
            currentSequenceController?.playerIndex?.let { playerIdx ->
                engine.players?.cropSequenceRange(
                    playerIdx,
                    barRange.first * 4f,
                    (barRange.last + 1) * 4f
                )
            }
        }
    }

    /**
     * Uses the same bar-to-beat conversion as duplicateBars.
     */
    fun deleteBars(barRange: IntRange) {
        RLEngine.instance?.let { engine ->
            currentSequenceController?.playerIndex?.let { playerIdx ->
                engine.players?.deleteSequenceRange(
                    playerIdx,
                    barRange.first * 4f,
                    (barRange.last + 1) * 4f
                )
            }
        }
    }

    /**
     * Uses the same bar-to-beat conversion as duplicateBars.
     */
    fun clearBars(barRange: IntRange) {
        RLEngine.instance?.let { engine ->
            currentSequenceController?.playerIndex?.let { playerIdx ->
                engine.players?.clearSequenceRange(
                    playerIdx,
                    barRange.first * 4f,
                    (barRange.last + 1) * 4f
                )
            }
        }
    }

    /**
     * Whether undo is available is reported back through the undoPossible callback.
     */
    fun undo() {
        RLEngine.instance?.let { engine ->
            currentSequenceController?.playerIndex?.let { playerIdx ->
                engine.players?.setParamInt(
                    playerIdx,
                    RLPlayer.SettableIntParameter.UNDO_SEQUENCE,
                    1
                )
            }
        }
    }

    /**
     * Whether redo is available is reported back through the redoPossible callback.
     */
    fun redo() {
        RLEngine.instance?.let { engine ->
            currentSequenceController?.playerIndex?.let { playerIdx ->
                engine.players?.setParamInt(
                    playerIdx,
                    RLPlayer.SettableIntParameter.REDO_SEQUENCE,
                    1
                )
            }
        }
    }
}
