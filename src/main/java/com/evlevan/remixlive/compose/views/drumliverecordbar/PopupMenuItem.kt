/*
 * Draws one tappable menu row: the content sits in a full-width box with rounded corners, filled
 * green when selected and transparent otherwise.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A row of a popup menu, on green when it is the selected one; a tap calls onClick. */
@Composable
fun PopupMenuItem(selected: Boolean, onClick: () -> Unit, content: @Composable () -> Unit) {
    // Modifier order matters here: the outer 2 dp padding insets the clip, so the fill and ripple
    // stop 2 dp from each side, clickable after clip keeps the ripple rounded, and the inner
    // padding sits inside the tap area.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 2.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(if (selected) Color(0xff008046) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 2.dp, vertical = 4.dp)
    ) { content() }
}
