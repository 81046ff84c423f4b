/*
 * Exposes a shared RowScope content lambda that draws the trash drawable, with the localized
 * delete string as its accessibility description and Icon's default tint.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.evlevan.remixlive.R

@ExperimentalComposeUiApi
val livesetsDeleteIcon: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.vector_menu_trash),
        contentDescription = stringResource(id = R.string.delete)
    )

}
