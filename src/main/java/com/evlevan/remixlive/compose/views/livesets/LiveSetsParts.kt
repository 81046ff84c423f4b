/*
 * Short composable names that forward to the live-set screens' lambdas and to the more-menu item
 * builder, so callers such as the recordings screen's sort menu can use them directly.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.home.CurrentSort
import com.evlevan.remixlive.compose.components.home.SortItem
import com.evlevan.remixlive.compose.theme.FG1

// The small pieces that the live-set screens call by these names; the first three are the
// screen's own lambdas (AddsProjectsToLiveSetScreenLambda1-3).

@Composable
fun TopBarTitle() = AddsProjectsToLiveSetScreenLambda1()

@Composable
fun dismissIcon() = AddsProjectsToLiveSetScreenLambda2()

/**
 * Invoked with the caller's RowScope as receiver, so the lambda lays out inside the caller's row.
 */
@Composable
fun RowScope.ConfirmButtonText() = AddsProjectsToLiveSetScreenLambda3.invoke(this)

/**
 * Every callback is empty and the string blank, so the bar draws but no tap does anything.
 */
@Composable
fun PreviewContent() = AddsProjectTopBar({}, {}, "", {}, true, {})

/**
 * Text for an empty live-set list, inset 24 dp on every side.
 */
@Composable
fun EmptyLiveSetsContent() = Text(stringResource(R.string.no_live_sets), color = FG1, modifier = Modifier.padding(24.dp))

/**
 * Wraps sortItem in a one-element list and draws its item 0, so each call renders exactly one sort
 * row; currentSort is passed through unchanged.
 */
@Composable
fun LazyItemScope.SortMenuItem(sortItem: SortItem, onSortClick: (SortItem) -> Unit, currentSort: CurrentSort) =
    MoreMenuDropdownItemContent(listOf(sortItem), onSortClick, currentSort).invoke(this, 0)
