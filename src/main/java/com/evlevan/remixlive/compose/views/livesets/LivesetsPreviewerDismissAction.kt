/*
 * Zero-argument callback that performs no work when it is invoked.
 */
package com.evlevan.remixlive.compose.views.livesets

internal object LivesetsPreviewerDismissAction : () -> Unit {
    override fun invoke() = Unit
}
