/*
 * Builds the state of the screen for picking projects to add to a live set, and saves the picks.
 * The selected ids, the search text and the show-non-added toggle live in the SavedStateHandle, so
 * each setter writes there and the exposed flows emit again. uiState combines those flows with the
 * live set and a single query of user packs. saveProjectsAdded either hands the ids to a temporary
 * repository or bulk-inserts entry rows, and reports its progress through insertToDBUiState.
 */
package com.evlevan.remixlive.compose.views.livesets

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.objects.PackWrapperInfo
import com.evlevan.remixlive.domain.GetLiveSetUseCase
import com.evlevan.remixlive.repository.TempLiveSetRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

class AddsProjectsToLiveSetViewModel(
    application: Application,
    private val savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {

    /**
     * Ids picked on this screen. They are kept in the SavedStateHandle so the selection survives
     * process recreation, and they change only through toggleAddProject.
     */
    val projectIdsToAddFlow = savedStateHandle.getStateFlow(
        projectsToAddArg,
        emptyList<Long>()
    )

    private val tempLiveSetRepository: TempLiveSetRepository =
        TempLiveSetRepository()

    /**
     * This is -1 when no id was passed, and saveProjectsAdded treats that as a live set not yet
     * stored in the database.
     */
    private val liveSetId: Long =
        savedStateHandle.get<Long>("liveSetId")?.toLong() ?: -1L

    private val liveSet = GetLiveSetUseCase(
        contentResolver = application.contentResolver
    )(liveSetId)

    private val _insertToDBUiState = MutableStateFlow<InsertProjectsToDBUiState>(
        InsertProjectsToDBUiState.Idle
    )
    val insertToDBUiState: StateFlow<InsertProjectsToDBUiState> = _insertToDBUiState.asStateFlow()

    val searchQuery = savedStateHandle.getStateFlow("search_query", "")
    val showNonAddedProjectsOnly =
        savedStateHandle.getStateFlow(SHOW_NON_ADDED_ONLY_KEY, true)

    /**
     * Stays Loading until every combined flow has emitted once. The upstream is kept for 5 s after
     * the last subscriber leaves, and a later restart runs the pack query again.
     */
    val uiState: StateFlow<AddProjectUiState> =
        combine(
            projectIdsToAddFlow,
            liveSet,
            searchQuery,
            showNonAddedProjectsOnly,
            getProjects(application.contentResolver)
        ) { projectIdsToAdd, liveSet, searchQuery, showNonAddedProjectsOnly, projects ->
            when {
                // Empty is chosen only when there are no user packs at all. If the search removes
                // every pack, the state is ProjectsToAdd with an empty list.
                projects.isEmpty() -> AddProjectUiState.Empty
                else -> {
                    // A case-sensitive substring match: an empty query keeps every pack, and "Dr"
                    // keeps "Drums" but not "drums".
                    val result = projects.filter { pack ->
                        pack.name.contains(searchQuery)
                    }.mapNotNull { pack ->
                        val isAdded =
                            liveSet?.liveSetEntries?.any { it.packInfo.packId == pack.packId } == true
                        // Packs already in the live set are hidden while the toggle is on (the
                        // default) and shown as added otherwise. Example: with pack 5 in the set
                        // and ids [8] selected, pack 5 is hidden and pack 8 is toAdd.
                        if (isAdded) {
                            if (showNonAddedProjectsOnly) null else
                                ProjectAdded(
                                    pack,
                                    AddedState.added
                                )
                        } else ProjectAdded(
                            pack,
                            if (pack.packId in projectIdsToAdd) AddedState.toAdd else AddedState.nonAdded
                        )
                    }
                    AddProjectUiState.ProjectsToAdd(
                        result
                    )
                }
            }
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = AddProjectUiState.Loading
        )

    /**
     * Flips the pack id in the selection: with [3, 7] selected, toggling 7 gives [3] and toggling
     * 9 gives [3, 9]. Writing the new list to the handle is what makes uiState update.
     */
    fun toggleAddProject(packWrapperInfo: PackWrapperInfo) {
        if (projectIdsToAddFlow.value.contains(packWrapperInfo.packId)) {
            savedStateHandle[projectsToAddArg] = projectIdsToAddFlow.value - packWrapperInfo.packId
        } else {
            savedStateHandle[projectsToAddArg] = projectIdsToAddFlow.value + packWrapperInfo.packId
        }
    }

    /**
     * On the temporary path Success is set at once, while on the database path it is set only
     * after bulkInsert returns.
     */
    fun saveProjectsAdded() {
        _insertToDBUiState.value = InsertProjectsToDBUiState.Writing
        if (liveSetId < 0) {
            //no live set in the database yet: keep the ids in the temporary repository
            tempLiveSetRepository.addProjectIds(projectIdsToAdd = projectIdsToAddFlow.value)
            _insertToDBUiState.value = InsertProjectsToDBUiState.Success
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                val contentResolver = getApplication<Application>().contentResolver
                addProjectsToLiveSet(
                    contentResolver = contentResolver,
                    projectIds = projectIdsToAddFlow.value,
                    liveSetId = liveSetId
                )
                withContext(Dispatchers.Main) {
                    _insertToDBUiState.value = InsertProjectsToDBUiState.Success
                }
            }
        }
    }

    private fun addProjectsToLiveSet(
        contentResolver: ContentResolver,
        projectIds: List<Long>,
        liveSetId: Long,
    ) {
        // One row per selected id, all pointing at the same live set; an empty selection gives an
        // empty array.
        val contentValuesArray = projectIds.mapIndexed { index, projectId ->
            ContentValues().apply {
                put("projectId", projectId)
                put("liveSetId", liveSetId)
            }
        }.toTypedArray()
        contentResolver.bulkInsert(
            RemixLiveDatabaseHelper.LiveSetEntry.CONTENT_URI,
            contentValuesArray
        )
    }

    fun onSearchQueryChanged(searchQuery: String) {
        savedStateHandle["search_query"] = searchQuery
    }

    fun onToggleShowNonAddedProjectsOnly() {
        savedStateHandle[SHOW_NON_ADDED_ONLY_KEY] = !showNonAddedProjectsOnly.value
    }

    private fun getProjects(
        contentResolver: ContentResolver,
    ): Flow<List<PackWrapperInfo>> = flow {
        var cursorPacks: Cursor? = null
        // Selects only user packs, ordered by packOrder. A null cursor leaves the list empty,
        // which uiState shows as Empty.
        cursorPacks = contentResolver.query(
            RemixLiveDatabaseHelper.Packs.CONTENT_URI,
            null,
            "isUser = ?",
            arrayOf("1"),
            "packOrder"
        )
        val projects = mutableListOf<PackWrapperInfo>()
        while (cursorPacks != null && cursorPacks.moveToNext()) {
            projects.add(PackWrapperInfo(cursorPacks))
        }
        cursorPacks?.close()
        emit(projects)
    }
}
