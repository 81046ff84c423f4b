/*
 * Thin wrapper that passes its sort and manage-packs callbacks, the sort entries and the current
 * sort straight through to MoreMenu, adding no state or logic of its own.
 */
package com.evlevan.remixlive.compose.views.projects

import androidx.compose.runtime.Composable

import com.evlevan.remixlive.compose.components.home.CurrentSort
import com.evlevan.remixlive.compose.components.home.SortItem

@Composable
fun ProjectsTopBarMenu(
    onSortClick: (SortItem) -> Unit,
    onManagePacksClick: () -> Unit,
    sortEntries: List<SortItem>,
    currentSort: CurrentSort,
) {
    MoreMenu(
        onSortClick = onSortClick,
        onManagePacksClick = onManagePacksClick,
        sortEntries = sortEntries,
        currentSort = currentSort
    )
}
