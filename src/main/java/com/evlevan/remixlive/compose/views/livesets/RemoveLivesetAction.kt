/*
 * Binds a liveset to a removal callback, producing a no-argument action that passes the whole
 * LiveSetInfo when invoked.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.LiveSetInfo

import kotlin.Unit
import kotlin.jvm.functions.Function0

class RemoveLivesetAction(
    private val onRemoveLiveSetClick: (LiveSetInfo) -> Unit,
    private val liveset: LiveSetInfo,
) : Function0<Unit> {
    override fun invoke() {
        onRemoveLiveSetClick(liveset)
    }
}
