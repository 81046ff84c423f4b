/*
 * Composables that give ProjectsScreen's more-menu header, divider and sort row shorter signatures
 * by wrapping the underlying item builders.
 */
package com.evlevan.remixlive.compose.views.projects

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import com.evlevan.remixlive.compose.components.home.CurrentSort
import com.evlevan.remixlive.compose.components.home.SortItem
import com.evlevan.remixlive.compose.theme.FG4

// The projects menu's pieces under the names ProjectsScreen calls them by.

@Composable
fun LazyItemScope.ProjectsMoreMenuHeader(onManagePacksClick: () -> Unit) =
    with(ManagePacksItem(onManagePacksClick)) { Content() }

/**
 * Divider in FG4 between menu entries.
 */
@Composable
fun ListDivider() = Divider(color = FG4)

/**
 * An overload, not recursion: it wraps sortItem in a one-element list, renders index 0, and
 * reorders the arguments to match the underlying call.
 */
@Composable
fun LazyItemScope.ProjectsMoreMenuItem(sortItem: SortItem, currentSort: CurrentSort, onSortClick: (SortItem) -> Unit) =
    ProjectsMoreMenuItem(listOf(sortItem), 0, onSortClick, currentSort)
