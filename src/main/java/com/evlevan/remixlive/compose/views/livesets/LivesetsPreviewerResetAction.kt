/*
 * Zero-argument callback; invoking it changes nothing and returns Unit.
 */
package com.evlevan.remixlive.compose.views.livesets

internal object LivesetsPreviewerResetAction : () -> Unit {
    override fun invoke() = Unit
}
