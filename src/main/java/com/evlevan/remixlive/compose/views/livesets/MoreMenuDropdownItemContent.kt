/*
 * Renders one row of a lazily built sort list. The instance is itself a composable lambda that
 * takes the item scope and an index, so a lazy list can call it once for each position. The index
 * picks a SortItem, clicking the row passes that item to the callback, and an arrow is shown only
 * when the row's criteria name matches the current sort.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.home.CurrentSort
import com.evlevan.remixlive.compose.components.home.SortItem
import com.evlevan.remixlive.compose.theme.FG1

/**
 * Content of one sort entry row in the more menu dropdown list.
 */
internal class MoreMenuDropdownItemContent(
    private val items: List<SortItem>,
    private val onSortClick: (SortItem) -> Unit,
    private val currentSort: CurrentSort,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items; an index out of range throws instead of drawing an
        // empty row.
        val item = items[index]
        // Keying the cached click lambda on the callback and the item keeps the same instance
        // across recompositions until either one changes, so clickable is not given a new lambda
        // each time.
        val onClick = remember(onSortClick, item) { { onSortClick(item) } }
        Row(
            modifier = Modifier
                .fillMaxSize()
                .height(40.dp)
                .padding(horizontal = 12.dp)
                .clickable(onClick = onClick),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 24dp box keeps the titles lined up whether or not the arrow is drawn.
            Box(modifier = Modifier.size(24.dp)) {
                // Arrow only on the active sort, pointing down when descending
                if (currentSort.criteriaName == item.criteriaName) {
                    val rotationModifier = if (currentSort.isDescending) Modifier.rotate(180f) else Modifier
                    Icon(
                        painter = painterResource(R.drawable.vector_sort_arrow),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center).then(rotationModifier),
                        tint = FG1,
                    )
                }
            }
            Text(
                text = stringResource(item.titleId),
                color = FG1,
            )
        }
    }
}
