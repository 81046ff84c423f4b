/*
 * Callback with no arguments that simply returns Unit when invoked.
 */
package com.evlevan.remixlive.compose.views.livesets

internal object LivesetsPreviewerOpenAction : () -> Unit {
    override fun invoke() = Unit
}
