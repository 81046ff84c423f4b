/*
 * Callback that accepts a SortItem, ignores it and does nothing.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.remixlive.compose.components.home.SortItem

internal object LivesetsPreviewerIgnoreSort : (SortItem) -> Unit {
    override fun invoke(value: SortItem) = Unit
}
