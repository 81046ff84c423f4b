/*
 * Renders the grid cell at an index as a ProjectCardCell for items[index], filling the width with
 * a height taken from a dimension resource. The toggle callback becomes the card's click handler.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.evlevan.remixlive.R

class ProjectGridItemContent(
    private val items: List<ProjectAdded>,
    private val onToggleProjectToAdd: (ProjectAdded) -> Unit
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // The index must be within the bounds of items, or this lookup throws
        // IndexOutOfBoundsException.
        val project = items[index]
        ProjectCardCell(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.home_add_projects_card_height)),
            projectAdded = project,
            onClick = onToggleProjectToAdd
        )
    }
}
