/*
 * Binds one sort entry to the sort callback so that a no-argument click passes that entry along.
 */
package com.evlevan.remixlive.compose.views.projects

import com.evlevan.remixlive.compose.components.home.SortItem

private class SortItemClickHandler(
    private val onSortClick: (SortItem) -> Unit,
    private val sortEntry: SortItem
) : () -> Unit {
    override fun invoke() {
        onSortClick(sortEntry)
    }
}
