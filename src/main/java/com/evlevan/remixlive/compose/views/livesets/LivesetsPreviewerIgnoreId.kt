/*
 * Callback that accepts a Long, ignores it and does nothing.
 */
package com.evlevan.remixlive.compose.views.livesets

internal object LivesetsPreviewerIgnoreId : (Long) -> Unit {
    override fun invoke(value: Long) = Unit
}
