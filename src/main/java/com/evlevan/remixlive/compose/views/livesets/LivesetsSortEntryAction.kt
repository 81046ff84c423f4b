/*
 * Binds one SortItem to a sort callback, so that each call of this zero-argument action passes the
 * stored sortEntry to onSortClick.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.remixlive.compose.components.home.SortItem

internal class LivesetsSortEntryAction(
    private val onSortClick: (SortItem) -> Unit,
    private val sortEntry: SortItem
) : () -> Unit {
    override fun invoke() {
        onSortClick(sortEntry)
    }
}
