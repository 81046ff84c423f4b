package com.evlevan.remixlive.repository;

import androidx.lifecycle.SavedStateHandle;

import kotlinx.coroutines.flow.StateFlow;

/**
 * The search state of a home tab, kept in the tab's SavedStateHandle: a null query means the
 * search bar is collapsed, an empty one that it is open with no text.
 */
public class HomeSearchRepository {
    private static final String SEARCH_QUERY = "search_query";

    private final SavedStateHandle savedStateHandle;

    public HomeSearchRepository(SavedStateHandle savedStateHandle) {
        this.savedStateHandle = savedStateHandle;
    }

    public StateFlow<String> getCurrentSearchQuery() {
        return savedStateHandle.getStateFlow(SEARCH_QUERY, null);
    }

    public void startSearch() {
        savedStateHandle.set(SEARCH_QUERY, "");
    }

    public void onSearchChanged(String searchQuery) {
        savedStateHandle.set(SEARCH_QUERY, searchQuery);
    }

    /** Ends the search: a blank query collapses the bar, a typed one stays as the filter. */
    public void endSearch() {
        String query = savedStateHandle.get(SEARCH_QUERY);
        if (query == null || query.trim().isEmpty()) savedStateHandle.set(SEARCH_QUERY, null);
    }
}
