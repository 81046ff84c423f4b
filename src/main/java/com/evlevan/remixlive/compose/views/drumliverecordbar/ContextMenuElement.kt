package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import com.evlevan.remixlive.compose.theme.FillGrey3

/** An element of a context menu; one that starts a group of its own has a divider above it. */
@Composable
fun ContextMenuElement(dividerAbove: Boolean, content: @Composable () -> Unit) {
    Column {
        if (dividerAbove) Divider(color = FillGrey3)
        content()
    }
}
