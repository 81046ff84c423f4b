/*
 * Zero-argument callback that has no effect each time it runs.
 */
package com.evlevan.remixlive.compose.views.livesets

internal object LivesetsScreenEmptyCallback : () -> Unit {
    override fun invoke() = Unit
}
