/*
 * Binds a liveset to an id callback, producing a no-argument action that reports that liveset's id
 * when invoked.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.LiveSetInfo

import kotlin.Unit
import kotlin.jvm.functions.Function0

class LivesetClickAction(
    private val onLivesetClick: (Long) -> Unit,
    private val liveset: LiveSetInfo,
) : Function0<Unit> {
    override fun invoke() {
        onLivesetClick(liveset.liveSetId)
    }
}
