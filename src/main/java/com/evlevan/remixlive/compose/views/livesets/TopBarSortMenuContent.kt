/*
 * Turns the sort menu's state into a composable lambda that takes no arguments. The constructor
 * captures the callback, the entries and the current sort, and calling the lambda hands all three
 * unchanged to MoreMenuDropdown.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.runtime.Composable

import com.evlevan.remixlive.compose.components.home.CurrentSort
import com.evlevan.remixlive.compose.components.home.SortItem

/**
 * Content of the top bar's sort menu, showing the more menu dropdown.
 */
internal class TopBarSortMenuContent(
    private val onSortClick: (SortItem) -> Unit,
    private val sortEntries: List<SortItem>,
    private val currentSort: CurrentSort,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        MoreMenuDropdown(
            onSortClick = onSortClick,
            sortEntries = sortEntries,
            currentSort = currentSort,
        )
    }
}
