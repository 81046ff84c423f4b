/*
 * Adapts a per-project span function to the grid's index-based span signature by looking up
 * items[index].
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ProjectGridSpan(
    private val span: (LazyGridItemSpanScope, ProjectAdded) -> GridItemSpan,
    private val items: List<ProjectAdded>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        // The scope is passed through unchanged, so the per-project rule can read values such as
        // maxLineSpan.
        return span(scope, items[index])
    }
}
