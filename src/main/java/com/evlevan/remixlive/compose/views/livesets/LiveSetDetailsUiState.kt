/*
 * States of a live set screen: Loading, Success with the loaded LiveSetInfo, or Empty.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.LiveSetInfo

sealed interface LiveSetDetailsUiState {
    object Loading : LiveSetDetailsUiState
    data class Success(val liveSet: LiveSetInfo) : LiveSetDetailsUiState
    object Empty : LiveSetDetailsUiState
}
