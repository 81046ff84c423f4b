/*
 * List screen state: loading, empty, or loaded with the live sets to show.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.LiveSetInfo

sealed interface LiveSetsUiState {
    object Loading : LiveSetsUiState
    object Empty : LiveSetsUiState
    data class Success(val liveSets: List<LiveSetInfo>) : LiveSetsUiState
}
