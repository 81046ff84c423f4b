/*
 * Playback screen state: idle, or playing with elapsed time and the queue's playing state.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.remixlive.controllers.LiveSetQueueState

sealed interface LiveSetPlayingUiState {
    object Idle : LiveSetPlayingUiState
    data class Playing(
        val timeElapsed: Long,
        val queue: LiveSetQueueState.Playing,
    ) : LiveSetPlayingUiState
}
