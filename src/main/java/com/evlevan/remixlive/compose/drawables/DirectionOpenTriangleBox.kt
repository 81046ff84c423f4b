package com.evlevan.remixlive.compose.drawables

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** A solid triangle pointing left (callers rotate it), the mark of an entry that opens a sub menu. */
val DirectionOpenTriangleBox: ImageVector = ImageVector.Builder(
    name = "DirectionOpenTriangleBox",
    defaultWidth = 16.dp,
    defaultHeight = 16.dp,
    viewportWidth = 16f,
    viewportHeight = 16f
).apply {
    path(fill = SolidColor(Color.White)) {
        moveTo(4f, 8f)
        lineTo(12f, 2f)
        lineTo(12f, 14f)
        close()
    }
}.build()
