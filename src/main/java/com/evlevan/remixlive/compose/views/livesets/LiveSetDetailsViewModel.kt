/*
 * Drives the details screen of one live set, whose id must be in the saved state. A use-case flow
 * gives Loading, Empty or Success, and that flow feeds the entry list and playback start. The
 * shared playlist controller's state and elapsed time combine into a Playing state for this set
 * only. Edit mode and the selected entries live in SavedStateHandle. A drag calls moveEntry
 * repeatedly, which only reorders an in-memory list, then onMoveEnded rewrites the stored order
 * through the content resolver.
 */
package com.evlevan.remixlive.compose.views.livesets

import android.app.Application
import android.content.ContentValues
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.objects.LiveSetEntryInfo
import com.evlevan.remixlive.controllers.LiveSetQueuePlaylistController
import com.evlevan.remixlive.controllers.LiveSetQueueState
import com.evlevan.remixlive.domain.GetLiveSetUseCase
import com.evlevan.remixlive.utils.buildInSelection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn

/**
 * Key under which the edit-mode flag is kept in SavedStateHandle.
 */
const val editingArgs = "editing"
/**
 * Key under which the selected entries are kept in SavedStateHandle.
 */
const val entriesSelectedArgs = "entriesSelected"

class LiveSetDetailsViewModel(application: Application, private val savedStateHandle: SavedStateHandle) : AndroidViewModel(application) {

    /**
     * checkNotNull throws IllegalStateException when "liveSetId" is absent, so the screen cannot
     * be built without that argument.
     */
    private val liveSetId = checkNotNull(savedStateHandle.get<Long>("liveSetId"))

    val isEditing = savedStateHandle.getStateFlow(editingArgs, initialValue = false)

    /**
     * Playing only when the controller is playing this same live set; any other set, or any other
     * controller state, shows Idle. Each stateIn with WhileSubscribed(5000) keeps its upstream
     * alive for five seconds after the last collector leaves.
     */
    val playingUiState = combine(
        LiveSetQueuePlaylistController.instance.state,
        LiveSetQueuePlaylistController.instance.timeElapsed.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0),
    ) { state, positionMs ->
        if (state is LiveSetQueueState.Playing && state.liveSet.liveSetId == liveSetId) {
            LiveSetPlayingUiState.Playing(
                timeElapsed = positionMs,
                queue = state
            )
        } else {
            LiveSetPlayingUiState.Idle
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LiveSetPlayingUiState.Idle)

    /**
     * Set to true only after a playback start succeeds; nothing in this class sets it back to
     * false.
     */
    private var _needsToDismissHome: MutableState<Boolean> = mutableStateOf(false)
    val needsToDismissHome: State<Boolean> = _needsToDismissHome

    val entriesSelected = savedStateHandle.getStateFlow(entriesSelectedArgs, emptyList<LiveSetEntryInfo>())

    /**
     * A null live set maps to Empty, and Loading is shown until the first emission arrives.
     */
    val uiState = GetLiveSetUseCase(application.contentResolver).invoke(liveSetId).map { liveSet ->
        if (liveSet == null) LiveSetDetailsUiState.Empty
        else {
            LiveSetDetailsUiState.Success(liveSet)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LiveSetDetailsUiState.Loading)

    /**
     * Non-null only between a drag and the end of its write; while set, it overrides the stored
     * order.
     */
    private val tempDraggingEntries =  MutableStateFlow<List<LiveSetEntryInfo>?>(null)

    /**
     * Any state other than Success yields an empty list, even while a drag list exists.
     */
    val entries = combine(tempDraggingEntries, uiState){ tempValues, uiState ->
        if (uiState !is LiveSetDetailsUiState.Success) emptyList()
        else tempValues ?: uiState.liveSet.liveSetEntries
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The drag list is cleared only after the write, so entries keeps the dragged order until the
     * stored rows have been replaced.
     */
    fun onMoveEnded() {
        viewModelScope.launch(Dispatchers.IO) {
            updateEntries(liveSetId, entries.value)
            tempDraggingEntries.value = null
        }
    }
    /**
     * Replaces the whole stored order: every row of this live set is deleted, then one row per
     * entry is inserted in list order.
     */
    private fun updateEntries(liveSetId: Long, list: List<LiveSetEntryInfo>) {
        val contentResolver = getApplication<Application>().contentResolver
        val entryUri = RemixLiveDatabaseHelper.LiveSetEntry.getEntriesByLiveSetUri(liveSetId)
        // A null selection deletes every row under this live set's entries URI.
        contentResolver.delete(entryUri, null, null)
        val contentValues = list.mapIndexed { index, liveSetEntryInfo ->
            ContentValues().apply {
                put("projectId", liveSetEntryInfo.packInfo.packId)
                put("liveSetId", liveSetId)
            }
        }
        contentResolver.bulkInsert(RemixLiveDatabaseHelper.LiveSetEntry.CONTENT_URI, contentValues.toTypedArray())
    }

    /**
     * Only the in-memory drag list changes here; nothing is stored until onMoveEnded. For example,
     * [A,B,C,D] with fromIndex 1 and toIndex 3 gives [A,C,D,B]. Equal indices leave the list
     * unchanged.
     */
    fun moveEntry(fromIndex: Int, toIndex: Int) {
        val currentEntries = entries.value
        tempDraggingEntries.value = currentEntries.mapIndexed { index, liveSetEntryInfo ->
            when {
                // The target slot receives the dragged entry.
                toIndex == index -> currentEntries[fromIndex]
                // Moving down: entries between the two indices each shift up one slot.
                fromIndex <= index && index < toIndex -> currentEntries[index + 1]
                // Moving up: for example, [A,B,C,D] with fromIndex 3 and toIndex 1 gives
                // [A,D,B,C], as B and C shift down one slot.
                toIndex < index && index <= fromIndex -> currentEntries[index - 1]
                else -> currentEntries[index]
            }
        }
    }

    fun toggleEditMode() {
        savedStateHandle[editingArgs] = !isEditing.value
        // Reads the flag after flipping it, so the selection is cleared only when leaving edit
        // mode.
        if (!isEditing.value) {
            savedStateHandle[entriesSelectedArgs] = emptyList<LiveSetEntryInfo>()
        }
    }

    fun toggleLiveSetPlayState(shouldPlayLiveSet: Boolean, at: Int = 0) {
        if (shouldPlayLiveSet) {
            with(LiveSetQueuePlaylistController.instance) {
                // Returns without playing or flagging a dismiss while the live set is not loaded.
                val liveSetToPlay = (uiState.value as? LiveSetDetailsUiState.Success)?.liveSet ?: return
                playLiveSet(liveSet = liveSetToPlay, startAt = at)
                _needsToDismissHome.value = true
            }
        } else {
            LiveSetQueuePlaylistController.instance.stop()
        }
    }

    /**
     * Adds the entry when absent and removes it when present, matching by equals.
     */
    fun toggleSelectedEntry(entry: LiveSetEntryInfo) {
        val selectedEntriesSnapshot = entriesSelected.value
        if (selectedEntriesSnapshot.contains(entry)) savedStateHandle[entriesSelectedArgs] = selectedEntriesSnapshot - entry
        else savedStateHandle[entriesSelectedArgs] = selectedEntriesSnapshot + entry
    }

    fun removeEntriesSelected() {
        viewModelScope.launch(Dispatchers.IO) {
            // The selection is copied before it is cleared, so the delete still has the ids.
            val entriesSelectedSnapshot = entriesSelected.value
            // Only the SavedStateHandle write runs on Main; the delete continues on IO.
            withContext(Dispatchers.Main){
                savedStateHandle[entriesSelectedArgs] = emptyList<LiveSetEntryInfo>()
            }
            val projectIdsToDelete = entriesSelectedSnapshot.map { it.packInfo.packId }
            val selection = buildInSelection(projectIdsToDelete)
            // Rows are matched by projectId, so every row of a selected project in this live set
            // is deleted, including repeats of that project.
            getApplication<Application>().contentResolver.delete(
                RemixLiveDatabaseHelper.LiveSetEntry.getEntriesByLiveSetUri(liveSetId),
                "projectId IN $selection",
                null
            )
        }
    }

    fun removeEntry(entry: LiveSetEntryInfo) {

    }
}
