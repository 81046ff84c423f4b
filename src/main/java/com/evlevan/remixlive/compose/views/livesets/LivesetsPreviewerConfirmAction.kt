/*
 * Callback with no arguments; calling it has no effect whatsoever.
 */
package com.evlevan.remixlive.compose.views.livesets

internal object LivesetsPreviewerConfirmAction : () -> Unit {
    override fun invoke() = Unit
}
