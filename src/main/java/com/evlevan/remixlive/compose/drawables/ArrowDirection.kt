package com.evlevan.remixlive.compose.drawables

/** The side of its anchor where a popover's arrow points. */
enum class ArrowDirection { Top, Bottom, Left, Right }
