package com.evlevan.remixlive.controllers

import android.os.SystemClock
import com.evlevan.common.controllers.PackController
import com.evlevan.common.objects.LiveSetEntryInfo
import com.evlevan.common.objects.LiveSetInfo
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/** What the live-set queue is doing: nothing, or playing one live set from one of its entries. */
sealed interface LiveSetQueueState {
    object Idle : LiveSetQueueState

    data class Playing(
        val liveSet: LiveSetInfo,
        val currentIndex: Int,
        val nextEntry: LiveSetEntryInfo? = liveSet.liveSetEntries.getOrNull(currentIndex + 1),
    ) : LiveSetQueueState {
        val currentEntry: LiveSetEntryInfo get() = liveSet.liveSetEntries[currentIndex]
    }
}

/**
 * Plays a live set as a queue of projects: each entry played is loaded into the engine through
 * PackController, and the queue knows the entry that comes next.
 */
class LiveSetQueuePlaylistController private constructor() {
    private val _state = MutableStateFlow<LiveSetQueueState>(LiveSetQueueState.Idle)
    val state: StateFlow<LiveSetQueueState> = _state.asStateFlow()

    /** Milliseconds since the current entry started, each second while playing; 0 when idle. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val timeElapsed: Flow<Long> = state.flatMapLatest { state ->
        if (state !is LiveSetQueueState.Playing) flowOf(0L) else flow {
            val start = SystemClock.uptimeMillis()
            while (true) {
                emit(SystemClock.uptimeMillis() - start)
                delay(1000)
            }
        }
    }

    fun playLiveSet(liveSet: LiveSetInfo, startAt: Int = 0) {
        val entry = liveSet.liveSetEntries.getOrNull(startAt) ?: return
        _state.value = LiveSetQueueState.Playing(liveSet, startAt)
        PackController.instance?.loadPack(entry.packInfo.packId, false, null)
    }

    /** Plays the entry after the current one (nothing when there is none). */
    fun playNextEntry() {
        val playing = state.value as? LiveSetQueueState.Playing ?: return
        playLiveSet(playing.liveSet, playing.currentIndex + 1)
    }

    fun stop() {
        _state.value = LiveSetQueueState.Idle
    }

    companion object {
        @JvmStatic
        val instance: LiveSetQueuePlaylistController by lazy { LiveSetQueuePlaylistController() }
    }
}
