/*
 * Shows the localized OK label. It takes a RowScope argument but never uses it, and sets no color,
 * so the Text default applies instead of FG1.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlevan.remixlive.R

internal object CreateLiveSetScreenLambda3 {
    @Composable
    fun invoke(RowScope: RowScope) {
        Text(text = stringResource(id = R.string.ok))
    }
}
