/*
 * Shows the add-projects title as a localized string resource in the FG1 theme color, drawn by
 * calling the object with no arguments.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG1

internal object AddsProjectsToLiveSetScreenLambda1 {
    @Composable
    operator fun invoke() {
        Text(text = stringResource(id = R.string.add_projects), color = FG1)
    }
}
