/*
 * Callback that accepts a Long id, discards it, and does nothing.
 */
package com.evlevan.remixlive.compose.views.livesets

internal object LivesetsScreenIgnoreId : (Long) -> Unit {
    override fun invoke(value: Long) = Unit
}
