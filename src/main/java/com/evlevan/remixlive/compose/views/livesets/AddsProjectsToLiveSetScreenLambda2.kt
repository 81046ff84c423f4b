/*
 * Draws a close icon tinted FG1 for dismissing the add-projects screen. The localized cancel
 * string is its content description, so accessibility services announce the icon's purpose;
 * without it the icon would be unlabeled.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG1

internal object AddsProjectsToLiveSetScreenLambda2 {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(id = R.string.cancel),
            tint = FG1
        )
    }
}
