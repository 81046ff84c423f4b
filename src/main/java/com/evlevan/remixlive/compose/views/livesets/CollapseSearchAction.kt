/*
 * A no-argument callback that sets the held searchCollapsed state to true on every call.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.runtime.MutableState

class CollapseSearchAction(
    private val searchCollapsed: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        searchCollapsed.value = true
    }
}
