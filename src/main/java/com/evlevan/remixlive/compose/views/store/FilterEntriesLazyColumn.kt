/*
 * Fills a lazy list with two sections, each a sticky header followed by one 40 dp row per entry:
 * pack types first, then categories. It is passed where a LazyListScope lambda is expected, and
 * every row reports taps through the same onEntryClick callback. The headers have fixed keys,
 * while the rows use no key and so are identified by position.
 */
package com.evlevan.remixlive.compose.views.store

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evlevan.remixlive.R

@OptIn(ExperimentalFoundationApi::class)
internal class FilterEntriesLazyColumn(
    private val filterPackTypes: List<FilterEntry>,
    private val filterCategories: List<FilterEntry>,
    private val onEntryClick: (FilterEntry) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Sticky, so the header stays pinned at the top while its rows scroll under it.
        lazyColumn.stickyHeader(
            key = "pack_type",
            content = {
                HeaderItem(text = stringResource(id = R.string.pack_type), modifier = Modifier)
            }
        )
        lazyColumn.items(filterPackTypes) { entry ->
            FilterEntryItem(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                entry = entry,
                onEntryClick = onEntryClick
            )
        }

        lazyColumn.stickyHeader(
            key = "categories",
            content = {
                HeaderItem(text = stringResource(id = R.string.categories), modifier = Modifier)
            }
        )
        // An empty list leaves the categories header with no rows beneath it.
        lazyColumn.items(filterCategories) { entry ->
            FilterEntryItem(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                entry = entry,
                onEntryClick = onEntryClick
            )
        }
    }
}
