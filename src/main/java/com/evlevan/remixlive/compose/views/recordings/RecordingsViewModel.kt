/*
 * Keeps the recordings screen's sort choice in the SavedStateHandle under "current_sort" and
 * exposes it as a StateFlow, so it is restored with the saved state. Search state goes to a
 * HomeSearchRepository built on the same handle. onSortClick reads the flow's current value and
 * writes a new CurrentSort back to the handle, which the flow then emits.
 */
package com.evlevan.remixlive.compose.views.recordings

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.evlevan.remixlive.compose.components.home.CurrentSort
import com.evlevan.remixlive.compose.components.home.SortItem
import com.evlevan.remixlive.repository.HomeSearchRepository
import kotlinx.coroutines.flow.StateFlow

class RecordingsViewModel(
    val savedStateHandle: SavedStateHandle
) : ViewModel() {

    val searchRepository = HomeSearchRepository(savedStateHandle)

    /**
     * Until the first write, this yields dateAdded in descending order.
     */
    val currentSortFlow: StateFlow<CurrentSort> = savedStateHandle.getStateFlow(
        key = "current_sort",
        initialValue = CurrentSort(
            criteriaName = "dateAdded", isDescending = true
        )
    )

    /**
     * The three search methods below pass straight through to the repository that backs this flow.
     */
    val searchQuery: StateFlow<String?> = searchRepository.currentSearchQuery

    fun searchQueryChanged(searchQuery: String) {
        searchRepository.onSearchChanged(searchQuery)
    }

    fun endSearch() {
        searchRepository.endSearch()
    }

    fun startSearch() {
        searchRepository.startSearch()
    }

    // Clicking the active criteria flips the order; another criteria starts ascending.
    fun onSortClick(sortEntry: SortItem) {
        val currentSort = currentSortFlow.value
        if (sortEntry.criteriaName == currentSort.criteriaName) {
            // For example, dateAdded descending becomes dateAdded ascending. The key must match
            // the one currentSortFlow reads, or the flow would not emit.
            savedStateHandle["current_sort"] =
                CurrentSort(
                    criteriaName = currentSort.criteriaName,
                    isDescending = !currentSort.isDescending
                )
        } else {
            savedStateHandle["current_sort"] =
                CurrentSort(criteriaName = sortEntry.criteriaName, isDescending = false)
        }
    }
}
