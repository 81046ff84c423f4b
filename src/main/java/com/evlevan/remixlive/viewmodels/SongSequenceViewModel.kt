package com.evlevan.remixlive.viewmodels

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableFloat
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evlevan.common.controllers.PackController
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.nativeInterface.RLSongTracks
import com.evlevan.common.objects.NoteItem
import kotlin.math.ceil
import kotlin.math.max

/**
 * The song screen's state over the engine's song sequence: its notes (blocks of the tracks), the
 * selection and clipboard, loop, undo/redo, transport and song recording.
 */
class SongSequenceViewModel : ViewModel(), RLEngine.Listener {

    val songSequenceBpm = ObservableFloat(120f)
    val noteItemsClipBoard = ObservableArrayList<NoteItem>()
    val songSequenceLoopEnabled = ObservableBoolean(false)
    val tracksControlledByTimelineArray = MutableLiveData<Array<Boolean>>()
    val songSequenceBrowsed = ObservableBoolean(false)
    val isInRecordingState = MutableLiveData(false)
    val noteItemIdsSelected = ObservableArrayList<Long>()
    val songSequenceLengthInBeats = ObservableInt(MIN_LENGTH_IN_BEATS)
    val songLoopInInTicks = MutableLiveData(-1f)
    val songLoopOutInTicks = MutableLiveData(-1f)
    val songSequenceSeek = MutableLiveData(0f)
    val isPlaying = MutableLiveData(false)
    val songSequenceUndoEnabled = ObservableBoolean(false)
    val songSequenceRedoEnabled = ObservableBoolean(false)

    /** The notes to draw: all of them after a full read, else those changed since the last one. */
    val updatedSongEvents = MutableLiveData<UpdatedSongEvents>()

    /** The song's notes by id, as last read from the engine. */
    val songNotes = LinkedHashMap<Long, NoteItem>()

    private var engine: RLEngine? = null
    private var songPlayerIdx = -1
    private var trackListeners = listOf<TrackListener>()

    init {
        RLEngine.addListener(this)
    }

    override fun engineDidStart() {
        val rlEngine = RLEngine.instance ?: return
        engine = rlEngine
        songPlayerIdx = rlEngine.songSequencePlayerIdx
        PackController.instance?.packInfo?.let { songSequenceBpm.set(it.bpm) }
        rlEngine.players.registerListener(songPlayerIdx, RLPlayer.ListenableParam._NOTEITEM_SUBSET_UPDATED, "onSongNotesUpdated", this)
        rlEngine.players.registerListener(songPlayerIdx, RLPlayer.ListenableParam._SEQUENCE_UNDO_POSSIBLE, "onUndoPossible", this)
        rlEngine.players.registerListener(songPlayerIdx, RLPlayer.ListenableParam._SEQUENCE_REDO_POSSIBLE, "onRedoPossible", this)
        tracksControlledByTimelineArray.value = Array(2 * rlEngine.numTracks) { false }
        trackListeners = List(2 * rlEngine.numTracks) { TrackListener(it) }
        trackListeners.forEach {
            rlEngine.songTracks.registerListener(it.idx, RLSongTracks.ListenableParam.CONTROLLED_BY_TIMELINE, "onControlledByTimeline", it)
        }
        isInRecordingState.value = rlEngine.isSongSequenceRecording
        // The play position follows the engine's clock, as the sequence panel's play head does.
        rlEngine.registerTimeSyncedListener(RLEngine.ListenableParam.MASTER_CLOCK_STEP, "onClockStep", this)
        rlEngine.registerListener(RLEngine.ListenableParam.MASTER_CLOCK_STATE, "onClockState", this)
        refreshSongNotes()
    }

    override fun engineWillStop() {
        val rlEngine = engine ?: return
        rlEngine.players.unRegisterListener(songPlayerIdx, this)
        rlEngine.unRegisterListener(this)
        trackListeners.forEach { rlEngine.songTracks.unRegisterListener(it.idx, it) }
        engine = null
    }

    /** The song screen is closed: its listeners go with it. */
    override fun onCleared() {
        engineWillStop()
        RLEngine.removeListener(this)
        super.onCleared()
    }

    /** Reads all of the song's notes from the engine. */
    fun refreshSongNotes() {
        val rlEngine = engine ?: return
        val notes = rlEngine.getNoteItemArray(songPlayerIdx, false)
        songNotes.clear()
        notes.forEach { songNotes[it.id] = it }
        noteItemIdsSelected.retainAll(songNotes.keys)
        updateLength()
        updatedSongEvents.value = UpdatedSongEvents(false, notes)
    }

    @Suppress("unused")
    private fun onSongNotesUpdated(updateIndex: Int) {
        val rlEngine = engine ?: return
        val notes = rlEngine.getNoteItemArray(songPlayerIdx, false, updateIndex)
        for (note in notes) {
            if (note.hasBeenDeleted()) songNotes.remove(note.id) else songNotes[note.id] = note
        }
        noteItemIdsSelected.retainAll(songNotes.keys)
        updateLength()
        updatedSongEvents.value = UpdatedSongEvents(true, notes)
    }

    /** The clock's step: the position in the song (0..1) of the beat that the clock is at. */
    @Suppress("unused")
    private fun onClockStep(step: Int) {
        val beats = step.toFloat() / RLEngine.numStepsPerBeat()
        songSequenceSeek.value = (beats / songSequenceLengthInBeats.get()).coerceIn(0f, 1f)
    }

    @Suppress("unused")
    private fun onClockState(state: Int) = isPlaying.setValue(state == 1)

    @Suppress("unused")
    private fun onUndoPossible(possible: Int) = songSequenceUndoEnabled.set(possible != 0)

    @Suppress("unused")
    private fun onRedoPossible(possible: Int) = songSequenceRedoEnabled.set(possible != 0)

    private fun onTrackControlled(idx: Int, controlled: Boolean) {
        val tracks = tracksControlledByTimelineArray.value?.copyOf() ?: return
        if (idx !in tracks.indices) return
        tracks[idx] = controlled
        tracksControlledByTimelineArray.value = tracks
    }

    /** The song is at least MIN_LENGTH_IN_BEATS long, and a bar longer than its last note. */
    private fun updateLength() {
        val lastEnd = songNotes.values.maxOfOrNull { it.eventEnd } ?: 0
        val beats = ceil(lastEnd / TICKS_PER_BEAT / 4f).toInt() * 4 + 4
        songSequenceLengthInBeats.set(max(MIN_LENGTH_IN_BEATS, beats))
    }

    /** Adds a block of the player's pad to the song, at startBeat for numBeats beats. */
    fun addTrackToSong(playerIdx: Int, startBeat: Float, numBeats: Int) {
        engine?.addNoteItemWithDurationAndStartOffset(
            songPlayerIdx, playerIdx, (startBeat * TICKS_PER_BEAT).toInt(), (numBeats * TICKS_PER_BEAT).toInt(), 0
        )
    }

    fun selectNote(noteId: Long, selected: Boolean) {
        if (selected) {
            if (!noteItemIdsSelected.contains(noteId)) noteItemIdsSelected.add(noteId)
        } else {
            noteItemIdsSelected.remove(noteId)
        }
    }

    /** Moves the selected blocks by beats. */
    fun moveSelectedNotes(beats: Float) {
        if (noteItemIdsSelected.isEmpty()) return
        engine?.moveRelativeSongSequenceNoteItems(0, noteItemIdsSelected.toLongArray(), beats)
    }

    /** Moves the start of the selected blocks by beats. */
    fun moveSelectedNotesStart(beats: Float) {
        if (noteItemIdsSelected.isEmpty()) return
        engine?.moveRelativeSongSequenceNoteItemsStart(0, noteItemIdsSelected.toLongArray(), beats)
    }

    /** Lengthens the selected blocks by beats. */
    fun resizeSelectedNotes(beats: Float) {
        if (noteItemIdsSelected.isEmpty()) return
        engine?.resizeRelativeSongSequenceNoteItems(0, noteItemIdsSelected.toLongArray(), beats)
    }

    fun browseSongSequence(browsed: Boolean) = songSequenceBrowsed.set(browsed)

    fun copySelectedNotes() {
        noteItemsClipBoard.clear()
        noteItemIdsSelected.mapNotNullTo(noteItemsClipBoard) { songNotes[it] }
    }

    fun cutSelectedNotes() {
        copySelectedNotes()
        deleteSelectedNotes()
    }

    /** Puts the copied blocks back at the seek position, keeping their spacing. */
    fun pasteCopiedNotes() {
        val rlEngine = engine ?: return
        val first = noteItemsClipBoard.minOfOrNull { it.eventStart } ?: return
        val at = ((songSequenceSeek.value ?: 0f) * songSequenceLengthInBeats.get() * TICKS_PER_BEAT).toInt()
        for (note in noteItemsClipBoard) {
            rlEngine.addNoteItemWithDurationAndStartOffset(
                songPlayerIdx, note.playerIdx, at + note.eventStart - first, note.eventEnd - note.eventStart, note.startOffsetInTicks
            )
        }
    }

    fun deleteSelectedNotes() {
        if (noteItemIdsSelected.isEmpty()) return
        val ids = noteItemIdsSelected.toLongArray()
        noteItemIdsSelected.clear()
        engine?.removeNoteItems(songPlayerIdx, ids)
    }

    fun seekBackSong() = songSequenceSeek.setValue(0f)

    fun playSong() {
        engine?.toggleClockPlayPause()
    }

    fun stopSong() {
        engine?.forceStopClock(false)
        songSequenceSeek.value = 0f
    }

    fun toggleLoop() {
        val rlEngine = engine ?: return
        if ((songLoopInInTicks.value ?: -1f) < 0f) setLoopRange(0f, songSequenceLengthInBeats.get().toFloat())
        rlEngine.toggleSongLoop()
        songSequenceLoopEnabled.set(!songSequenceLoopEnabled.get())
    }

    /** Sets the loop from inBeat to outBeat. */
    fun setLoopRange(inBeat: Float, outBeat: Float) {
        val rlEngine = engine ?: return
        rlEngine.setSongLoopIn(inBeat)
        rlEngine.setSongLoopOut(outBeat)
        songLoopInInTicks.value = inBeat * TICKS_PER_BEAT
        songLoopOutInTicks.value = outBeat * TICKS_PER_BEAT
    }

    fun undoEdit() {
        engine?.undoEditSequence(songPlayerIdx)
    }

    fun redoEdit() {
        engine?.redoEditSequence(songPlayerIdx)
    }

    /** Starts or stops recording the pads' play into the song. */
    fun toggleSongRecording() {
        val rlEngine = engine ?: return
        if (rlEngine.isSongSequenceRecording) rlEngine.stopSongSequenceRecording() else rlEngine.startSongSequenceRecording()
        isInRecordingState.value = rlEngine.isSongSequenceRecording
    }

    /** Listens to one song track, as the engine calls listeners by method name. */
    private inner class TrackListener(val idx: Int) {
        @Suppress("unused")
        fun onControlledByTimeline(controlled: Boolean) = onTrackControlled(idx, controlled)
    }

    companion object {
        const val TICKS_PER_BEAT = 500f
        const val MIN_LENGTH_IN_BEATS = 64
    }
}
