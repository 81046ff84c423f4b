/*
 * Holds the projects screen's sort choice in the SavedStateHandle and exposes it as a StateFlow
 * keyed by CURRENT_SORT. Search calls are delegated to a HomeSearchRepository built on the same
 * handle, and it supplies the search query flow.
 */
package com.evlevan.remixlive.compose.views.projects

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle

import com.evlevan.remixlive.compose.components.home.CurrentSort
import com.evlevan.remixlive.compose.components.home.SortItem
import com.evlevan.remixlive.repository.HomeSearchRepository

import kotlinx.coroutines.flow.StateFlow

class ProjectsViewModel(application: Application, val savedStateHandle: SavedStateHandle) :
    AndroidViewModel(application) {
    /**
     * Defaults to dateLastOpened descending until onSortClick writes a value, and each write to
     * CURRENT_SORT shows up in this flow.
     */
    val currentSortFlow: StateFlow<CurrentSort> = savedStateHandle.getStateFlow(
        CURRENT_SORT,
        CurrentSort("dateLastOpened", true)
    )

    val searchRepository = HomeSearchRepository(savedStateHandle)
    val searchQuery: StateFlow<String?> = searchRepository.getCurrentSearchQuery()

    fun searchQueryChanged(searchQuery: String) {
        searchRepository.onSearchChanged(searchQuery)
    }

    fun searchExplicitelyTriggered() {
        searchRepository.endSearch()
    }

    fun expandSearchBar() {
        searchRepository.startSearch()
    }

    // Clicking the active criteria flips its direction; another criteria starts ascending
    fun onSortClick(sortEntry: SortItem) {
        // For example, with dateLastOpened descending, tapping dateLastOpened stores it ascending,
        // while tapping any other criteria stores that criteria ascending.
        val currentSort = currentSortFlow.value
        if (sortEntry.criteriaName == currentSort.criteriaName) {
            savedStateHandle[CURRENT_SORT] = CurrentSort(
                currentSort.criteriaName,
                !currentSort.isDescending
            )
        } else {
            savedStateHandle[CURRENT_SORT] = CurrentSort(sortEntry.criteriaName, false)
        }
    }

    companion object {
        const val CURRENT_SORT = "current_sort"
    }
}
