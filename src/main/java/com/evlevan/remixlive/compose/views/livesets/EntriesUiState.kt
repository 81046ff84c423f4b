/*
 * Two states of an entries list: Loading, or Success carrying the loaded LiveSetEntryInfo list.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.LiveSetEntryInfo

sealed interface EntriesUiState {
    data class Success(val entries: List<LiveSetEntryInfo>) : EntriesUiState
    object Loading : EntriesUiState
}
