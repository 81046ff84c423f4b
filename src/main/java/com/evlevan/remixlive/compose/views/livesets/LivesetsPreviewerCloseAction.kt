/*
 * Callback with no arguments whose invocation does nothing at all.
 */
package com.evlevan.remixlive.compose.views.livesets

internal object LivesetsPreviewerCloseAction : () -> Unit {
    override fun invoke() = Unit
}
