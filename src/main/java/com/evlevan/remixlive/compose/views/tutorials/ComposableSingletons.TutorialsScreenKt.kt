/*
 * Holds one shared composable lambda that draws the help vector icon tinted with FG1, meant as
 * content for a row-scoped slot such as a button's content.
 */
package com.evlevan.remixlive.compose.views.tutorials

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG1

/**
 * Because this is an object, its lambda is created once and the same instance is reused by every
 * caller.
 */
object `ComposableSingletons$TutorialsScreenKt` {
    // Button content: help icon tinted with the foreground color
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.vector_help),
            contentDescription = stringResource(R.string.edit),
            tint = FG1
        )
    }
}
