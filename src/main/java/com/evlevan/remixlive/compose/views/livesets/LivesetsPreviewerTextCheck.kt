/*
 * Callback that accepts a String, ignores it, and does nothing.
 */
package com.evlevan.remixlive.compose.views.livesets

internal object LivesetsPreviewerTextCheck : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
