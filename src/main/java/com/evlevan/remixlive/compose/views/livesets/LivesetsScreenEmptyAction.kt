/*
 * Callback with no arguments whose body does nothing when called.
 */
package com.evlevan.remixlive.compose.views.livesets

internal object LivesetsScreenEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
