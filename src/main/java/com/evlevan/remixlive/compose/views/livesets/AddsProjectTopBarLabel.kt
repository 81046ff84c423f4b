/*
 * Draws a text label inside a row, with wording chosen by the showNonAddedProjectsOnly flag given
 * at construction.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlevan.remixlive.R

class AddsProjectTopBarLabel(
    private val showNonAddedProjectsOnly: Boolean

) {
    @Composable
    operator fun RowScope.invoke() {
        // True picks the show_all string and false picks show_non_added_only, so the label changes
        // only when an instance is built with the other flag.
        val title = if (showNonAddedProjectsOnly) {
            stringResource(R.string.show_all)
        } else {
            stringResource(R.string.show_non_added_only)
        }
        Text(title)
    }
}
