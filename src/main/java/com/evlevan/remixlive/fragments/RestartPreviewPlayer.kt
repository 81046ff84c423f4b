package com.evlevan.remixlive.fragments

import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.objects.PadWrapperInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Loads a pool track's sample into the preview player, off the main thread; the engine's
 * _SMP_LOADED callback then starts the preview.
 */
class RestartPreviewPlayer(
    private val padInfo: PadWrapperInfo,
    private val previewPlayerIdx: Int,
    private val path: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        RLEngine.instance?.players?.loadSample(previewPlayerIdx, path ?: padInfo.filePath)
    }
}
