/*
 * Top bar navigation icon: a close icon labelled cancel while editing, and a back arrow labelled
 * back otherwise, both tinted FG1.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG1

private class TopBarNavIcon(
    private val isEditing: Boolean
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Icon and content description both switch on isEditing, so the accessibility text always
        // matches the icon shown.
        Icon(
            imageVector = if (isEditing) Icons.Default.Close else Icons.Default.ArrowBack,
            contentDescription = stringResource(if (isEditing) R.string.cancel else R.string.back),
            tint = FG1
        )
    }
}
