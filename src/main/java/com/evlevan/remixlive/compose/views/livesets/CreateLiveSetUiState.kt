/*
 * States of creating a live set: idle, in progress, done with the new id, or failed with a
 * message.
 */
package com.evlevan.remixlive.compose.views.livesets

sealed interface CreateLiveSetUiState {
    object Idle : CreateLiveSetUiState
    object Creating : CreateLiveSetUiState
    data class Success(val liveSetId: Long) : CreateLiveSetUiState
    data class Error(val message: String) : CreateLiveSetUiState
}
