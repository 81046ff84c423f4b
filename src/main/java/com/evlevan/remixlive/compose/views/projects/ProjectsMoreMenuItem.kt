/*
 * Draws one row of the projects sort menu inside a lazy list: a 24 dp slot for a direction arrow,
 * then the sort's title. The row looks up its SortItem by index and compares it with the current
 * sort to decide whether to show the arrow. Taps are reported through onSortClick, so the caller
 * decides how the sort changes.
 */
package com.evlevan.remixlive.compose.views.projects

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

@Composable
fun LazyItemScope.ProjectsMoreMenuItem(
    items: List<SortItem>,
    index: Int,
    onSortClick: (SortItem) -> Unit,
    currentSort: CurrentSort
) {
    // index must lie within items, because an out-of-range index throws when the list is read.
    val sortItem = items[index]
    Row(
        modifier = Modifier
            .fillMaxSize()
            .height(40.dp)
            .padding(horizontal = 12.dp)
            .clickable { onSortClick(sortItem) },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The box keeps its 24 dp size even when it is empty, so the titles of all rows line up
        // whether or not the arrow is drawn.
        Box(
            modifier = Modifier.size(24.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The arrow only marks the active criteria; it points down when descending
            if (currentSort.criteriaName == sortItem.criteriaName) {
                Icon(
                    painter = painterResource(R.drawable.vector_sort_arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .then(if (currentSort.isDescending) Modifier.rotate(180f) else Modifier),
                    tint = FG1
                )
            }
        }
        Text(stringResource(sortItem.titleId), color = FG1)
    }
}
