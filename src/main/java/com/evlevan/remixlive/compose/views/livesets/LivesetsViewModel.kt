/*
 * Exposes the live sets as a StateFlow for the UI and rebuilds the list whenever the registered
 * live set URI flow emits, the sort choice changes or the search query changes. Sort and edit-mode
 * values live in the SavedStateHandle, so the click handlers only write keys there and the
 * combined flow picks up the new values. Each rebuild runs getLiveSets on the IO dispatcher, which
 * reads entries, packs and live sets through the ContentResolver and joins them in memory. Deletes
 * and renames write only to the content provider and never change uiState directly.
 */
package com.evlevan.remixlive.compose.views.livesets

import android.app.Application
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.objects.LiveSetEntryInfo
import com.evlevan.common.objects.LiveSetInfo
import com.evlevan.common.objects.PackWrapperInfo
import com.evlevan.remixlive.compose.components.home.CurrentSort
import com.evlevan.remixlive.compose.components.home.SortItem
import com.evlevan.remixlive.repository.HomeSearchRepository
import com.evlevan.remixlive.utils.register
import java.text.Normalizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LivesetsViewModel(
    application: Application, val savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * Defaults to date_updated descending; onSortClick always replaces the whole CurrentSort value
     * under this key.
     */
    val currentSortFlow = savedStateHandle.getStateFlow("current_sort", CurrentSort("date_updated", true))
    val searchRepository = HomeSearchRepository(savedStateHandle)
    val searchQuery = searchRepository.currentSearchQuery

    val isEditing = savedStateHandle.getStateFlow("editing", false)

    /**
     * The value emitted by the registered URI flow is ignored and only triggers a requery. stateIn
     * starts with Loading and keeps the upstream running 5 seconds after the last subscriber
     * leaves, so a short gap in collection does not restart the queries.
     */
    val uiState: StateFlow<LiveSetsUiState> = combine(
        application.contentResolver.register(
            RemixLiveDatabaseHelper.LiveSet.CONTENT_URI
        ), currentSortFlow, searchQuery
    ) { _, currentSort, query ->
        getLiveSets(getApplication<Application>().contentResolver, currentSort, query)
    }
        .flowOn(Dispatchers.IO)
        .map { liveSets ->
            if (liveSets.isEmpty()) {
                // An empty result, including a search that matches nothing, yields Empty, which
                // also forces edit mode off in onEach.
                LiveSetsUiState.Empty
            } else {
                LiveSetsUiState.Success(liveSets)
            }
        }
        .onEach { uiState ->
            if (uiState !is LiveSetsUiState.Success) {
                //if we don't have any liveset why are we in edit mode?
                savedStateHandle["editing"] = false
            }
        }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000L),
            LiveSetsUiState.Loading
        )


    /**
     * Function designed to do some sort of a query requesting several tables at once: it queries 3 separate tables
     * and joins the results in memory.
     */
    private fun getLiveSets(contentResolver: ContentResolver, currentSort: CurrentSort, searchQuery: String?): List<LiveSetInfo> {
        var sqlQuery: Cursor?
        val builder = StringBuilder("(")

        // Collects the distinct projectId values referenced by entries, so the pack query only
        // loads packs that some entry uses.
        sqlQuery = contentResolver.query(
            RemixLiveDatabaseHelper.LiveSetEntry.CONTENT_URI.buildUpon()
                .appendQueryParameter("distinct", "true").build(),
            arrayOf("projectId"),
            null,
            null,
            "projectId"
        )

        sqlQuery?.apply {
            while (moveToNext()) {
                builder.append(getString(0))
                builder.append(',')
            }
        }
        // Drops the trailing comma, e.g. ids 3 and 7 give "(3,7," and then "(3,7)". With no
        // entries the builder holds just "(", so nothing is removed and the result is "()".
        if (builder.toString().last() == ',') {
            builder.deleteCharAt(builder.length - 1)
        }
        builder.append(")")

        sqlQuery?.close()
        sqlQuery = contentResolver.query(
            RemixLiveDatabaseHelper.Packs.CONTENT_URI,
            null,
            "_id IN " + builder,
            null,
            null
        )

        // Keyed by pack _id so the entry loop can resolve each entry's projectId to its pack.
        val packMap = LinkedHashMap<Long, PackWrapperInfo>()
        while (sqlQuery?.moveToNext() == true) {
            val packId = sqlQuery.getLong(sqlQuery.getColumnIndexOrThrow("_id"))
            val project = PackWrapperInfo(sqlQuery)
            packMap[packId] = project
        }
        sqlQuery?.close()

        sqlQuery = contentResolver.query(
            RemixLiveDatabaseHelper.LiveSetEntry.CONTENT_URI,
            null,
            null,
            null,
            "playOrder , liveSetId"
        )

        // Groups entries by liveSetId. getOrPut runs before the pack lookup, so a live set whose
        // packs are all missing still gets an empty list, and entries without a pack are skipped
        // by continue.
        val entryMap = LinkedHashMap<Long, MutableList<LiveSetEntryInfo>>()
        while (sqlQuery?.moveToNext() == true) {
            val liveSetId = sqlQuery.getLong(sqlQuery.getColumnIndexOrThrow("liveSetId"))
            val entryList = entryMap.getOrPut(liveSetId) { mutableListOf() } as MutableList<LiveSetEntryInfo>
            val playOrder = sqlQuery.getInt(sqlQuery.getColumnIndexOrThrow("playOrder"))
            val projectId = sqlQuery.getLong(sqlQuery.getColumnIndexOrThrow("projectId"))
            val info = packMap[projectId] ?: continue
            val projectLiveSetEntryInfo = LiveSetEntryInfo(playOrder, info)
            entryList.add(projectLiveSetEntryInfo)
        }

        sqlQuery?.close()

        // An empty direction leaves SQL's default ascending order, e.g. CurrentSort("name", false)
        // gives "name " and CurrentSort("date_updated", true) gives "date_updated DESC".
        val sortDirection = if (currentSort.isDescending) {
            "DESC"
        } else {
            ""
        }
        val sortCriterias = "${currentSort.criteriaName} $sortDirection"

        val selection: String?
        val selectionArgs: Array<String>?

        if (searchQuery.isNullOrEmpty()) {
            selection = null
            selectionArgs = null
        } else {
            // Matches the raw query or its NFD-decomposed form through two LIKE placeholders, and
            // the surrounding % signs make each a substring match.
            val normalizedQuery = Normalizer.normalize(searchQuery, Normalizer.Form.NFD)
            selection = "(" + "name LIKE ?" + " OR " + "name LIKE ?" + " )"
            selectionArgs = arrayOf("%$searchQuery%", "%$normalizedQuery%")
        }

        sqlQuery = contentResolver.query(
            RemixLiveDatabaseHelper.LiveSet.CONTENT_URI,
            arrayOf("_id", "name", "date_updated"),
            selection,
            selectionArgs,
            sortCriterias
        )

        val livesetList = mutableListOf<LiveSetInfo>()

        while (sqlQuery?.moveToNext() == true) {
            val id = sqlQuery.getLong(0)
            // Live sets with no entries get a fresh empty list; otherwise the entries are ordered
            // by playOrder before the LiveSetInfo is built.
            val entries = entryMap[id] ?: mutableListOf<LiveSetEntryInfo>()
            if (entries.size > 1) {
                entries.sortBy {
                    it.playOrder
                }
            }

            livesetList.add(
                LiveSetInfo(
                    liveSetId = id,
                    name = sqlQuery.getString(1),
                    updateDate = sqlQuery.getLong(2),
                    entries = entries
                )
            )
        }

        sqlQuery?.close()

        return livesetList
    }

    /**
     * The search methods only forward to HomeSearchRepository, whose currentSearchQuery feeds
     * uiState.
     */
    fun searchQueryChanged(searchQuery: String) {
        searchRepository.onSearchChanged(searchQuery)
    }

    fun searchExplicitelyTriggered() {
        searchRepository.endSearch()
    }

    fun expandSearchBar() {
        searchRepository.startSearch()
    }

    /**
     * Tapping the current criterion flips its direction, and a new criterion starts ascending. For
     * example, tapping name while sorted by date_updated descending gives name ascending, and
     * tapping name again gives name descending.
     */
    fun onSortClick(sortEntry: SortItem) {
        val lastSort = currentSortFlow.value
        if (sortEntry.criteriaName == lastSort.criteriaName) {
            //toggle descending
            savedStateHandle["current_sort"] = CurrentSort(lastSort.criteriaName, !lastSort.isDescending)
        } else {
            //set current category, keep ascending
            savedStateHandle["current_sort"] = CurrentSort(sortEntry.criteriaName, false)
        }
    }

    /**
     * Flips the saved editing flag; uiState sets it back to false whenever the state is not
     * Success.
     */
    fun toggleEditMode() {
        savedStateHandle["editing"] = !isEditing.value
    }

    /**
     * Builds the row URI by appending the live set id and deletes it off the main thread.
     */
    fun removeLiveSet(liveSet: LiveSetInfo) {
        viewModelScope.launch(Dispatchers.IO) {
            val uri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.LiveSet.CONTENT_URI, liveSet.liveSetId)
            getApplication<Application>().contentResolver.delete(uri, null, null)
        }
    }

    /**
     * Skips empty or unchanged names. Otherwise it stores the name and date_updated in seconds
     * (currentTimeMillis / 1000), so the renamed set also moves within a date_updated sort.
     */
    fun renameLiveSet(liveSet: LiveSetInfo, newName: String) {
        if (newName.isNotEmpty() && newName != liveSet.name) {
            viewModelScope.launch(Dispatchers.IO) {
                val uri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.LiveSet.CONTENT_URI, liveSet.liveSetId)
                val contentValues = ContentValues().apply {
                    put("name", newName)
                    put("date_updated", System.currentTimeMillis() / 1000)
                }
                getApplication<Application>().contentResolver.update(uri, contentValues, null, null)
            }
        }
    }
}
