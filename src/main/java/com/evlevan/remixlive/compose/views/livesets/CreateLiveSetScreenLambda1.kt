/*
 * Shows the create-a-new-live-set title as a localized string resource in the FG1 theme color,
 * drawn by calling the object with no arguments.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG1

internal object CreateLiveSetScreenLambda1 {
    @Composable
    operator fun invoke() {
        Text(text = stringResource(id = R.string.create_a_new_live_set), color = FG1)
    }
}
