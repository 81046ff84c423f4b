/*
 * Backs a live-set creation screen: it watches the repository's temporary live set, turns its
 * added project ids into a list of entries read from the packs content provider, and exposes that
 * list and the progress of a create request as StateFlows. createLiveSet takes the current name
 * and loaded entries, inserts one live set row, then one entry row per project, and reports
 * Creating, Error or Success. Name changes and removals go through the repository, which owns
 * tempLiveSetFlow, so each new value it sets starts a fresh entries query.
 */
package com.evlevan.remixlive.compose.views.livesets

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.objects.LiveSetEntryInfo
import com.evlevan.common.objects.PackWrapperInfo
import com.evlevan.common.objects.TempLiveSet
import com.evlevan.remixlive.R
import com.evlevan.remixlive.repository.TempLiveSetRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateLivesetViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    private val tempLiveSetRepository = TempLiveSetRepository()

    /**
     * This is the repository's own flow object, so edits made through the repository and the reset
     * in onCleared both pass through it.
     */
    val tempLiveSetFlow: MutableStateFlow<TempLiveSet> = tempLiveSetRepository.tempLiveSet

    /**
     * Each new TempLiveSet cancels any query still running for the previous one and starts
     * another; the shared result stays active for 5 seconds after the last collector leaves and
     * reads Loading until a first list arrives.
     */
    val entriesUiState: StateFlow<EntriesUiState> = this.tempLiveSetFlow.transformLatest {
        val contentResolver = application.contentResolver
        emitAll(this@CreateLivesetViewModel.getProjectsToAdd(
            contentResolver = contentResolver,
            projectIds = it.addedProjectIds
        ))
    }.map { projects ->
        EntriesUiState.Success(projects)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = EntriesUiState.Loading
    )

    /**
     * Starts as Idle; only createLiveSet moves it to Creating, Error or Success.
     */
    private val _createLiveSetUiState = MutableStateFlow<CreateLiveSetUiState>(CreateLiveSetUiState.Idle)
    val createLiveSetUiState: StateFlow<CreateLiveSetUiState> = this._createLiveSetUiState.asStateFlow()

    /**
     * Runs one query for all ids and emits a single list; the query only runs when the flow is
     * collected.
     */
    private fun getProjectsToAdd(
        contentResolver: ContentResolver,
        projectIds: List<Long>
    ) = flow {
        //select * from projects where id in (,)
        val ids = buildProjectIdSelection(projectIds)
        val projects = contentResolver.query(
            /* uri = */
            RemixLiveDatabaseHelper.Packs.CONTENT_URI,
            /* projection = */
            null,
            /* selection = */
            "_id IN $ids",
            /* selectionArgs = */
            null,
            /* sortOrder = */
            null
        )
        val records = mutableListOf<LiveSetEntryInfo>()
        // Positions are 1-based and follow the cursor's row order, since no sort order is passed,
        // so they may differ from the order of projectIds.
        var position = 1
        // A null cursor skips the loop and emits an empty list.
        while (projects?.moveToNext() == true) {
            val info = LiveSetEntryInfo(position, PackWrapperInfo(projects))
            records.add(info)
            position++
        }

        projects?.close()

        emit(records)
    }

    /**
     * Builds the parenthesised list for the IN clause: [3, 7] gives "(3,7," and then "(3,7)"; an
     * empty list leaves "(" untouched by the trim and returns "()".
     */
    private fun buildProjectIdSelection(projectIds: List<Long>): String {
        val ids = StringBuilder("(")

        for (id in projectIds) {
            ids.append("$id,")
        }

        if (ids.last() == ',') ids.deleteCharAt(ids.lastIndex)

        ids.append(")")

        return ids.toString()
    }

    fun createLiveSet() {
        viewModelScope.launch {
            val contentResolver = getApplication<Application>().contentResolver
            _createLiveSetUiState.value = CreateLiveSetUiState.Creating

            val liveSet = this@CreateLivesetViewModel.tempLiveSetFlow.value
            // An empty name stops before any insert, leaving Error as the final state.
            if (liveSet.name.isEmpty()) {
                withContext(Dispatchers.Main) {
                    this@CreateLivesetViewModel._createLiveSetUiState.value = CreateLiveSetUiState.Error(getApplication<Application>().getString(R.string.cannot_create_a_liveset_with_no_name))
                }
                return@launch
            }

            // Reading value does not start the shared flow; polling every 400 ms while waiting is
            // under 5000 allows at most 13 delays (about 5.2 s), after which anything other than
            // Success counts as no entries.
            val entriesUiStateValue = if (this@CreateLivesetViewModel.entriesUiState.value is EntriesUiState.Loading) {
                // Wait up to 5 seconds for the entries to finish loading
                var waiting = 0L
                while (this@CreateLivesetViewModel.entriesUiState.value is EntriesUiState.Loading && waiting < 5000) {
                    delay(400L)
                    waiting += 400
                }

                (this@CreateLivesetViewModel.entriesUiState.value as? EntriesUiState.Success)?.entries ?: listOf()
            } else {
                (this@CreateLivesetViewModel.entriesUiState.value as? EntriesUiState.Success)?.entries ?: listOf()
            }

            withContext(Dispatchers.IO) {
                //insert logic
                val values = ContentValues().apply {
                    put("name", liveSet.name)
                    // Stored in seconds since the epoch.
                    put("date_updated", System.currentTimeMillis() / 1000)
                }
                var newValues: List<ContentValues>
                // The new row id is taken from the last path segment of the returned URI; a null
                // URI or a non-numeric segment yields null.
                val newId = contentResolver.insert(RemixLiveDatabaseHelper.LiveSet.CONTENT_URI, values)
                    ?.lastPathSegment?.toLongOrNull()

                if (newId == null) {
                    withContext(Dispatchers.Main) {
                        _createLiveSetUiState.value = CreateLiveSetUiState.Error(getApplication<Application>().getString(R.string.error_cannot_create_a_new_live_set))
                    }
                    // This leaves only the IO block, but nothing follows it in the coroutine, so
                    // creation ends with Error and no entry rows.
                    return@withContext
                }

                newValues = entriesUiStateValue.map {
                    ContentValues().apply {
                        put("liveSetId", newId)
                        put("projectId", it.packInfo.packId)
                    }
                }

                // Each insert links the new live set id to one pack id; Success is set after the
                // loop whatever these inserts return.
                for (newValue in newValues) {
                    contentResolver.insert(RemixLiveDatabaseHelper.LiveSetEntry.CONTENT_URI, newValue)
                }

                withContext(Dispatchers.Main) {
                    this@CreateLivesetViewModel._createLiveSetUiState.value = CreateLiveSetUiState.Success(newId)
                }
            }
        }

    }

    /**
     * The repository updates tempLiveSetFlow, which re-runs the entries query through
     * transformLatest.
     */
    fun changeLiveSetName(newName: String) {
        tempLiveSetRepository.changeLiveSetName(newName)
    }

    fun removeEntry(entry: LiveSetEntryInfo) {
        // Entries are removed by pack id, so the resulting list is rebuilt from the provider
        // rather than edited in place.
        tempLiveSetRepository.removeProjectId(entry.packInfo.packId)
    }

    /** The create screen is left (a live set created or not): the next one starts from an empty form. */
    override fun onCleared() {
        // The value is replaced rather than the flow itself, so any other holder of the
        // repository's flow also sees the empty live set.
        tempLiveSetFlow.value = TempLiveSet()
    }
}
