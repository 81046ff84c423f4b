package com.evlevan.remixlive.compose.theme

import androidx.compose.ui.graphics.Color

// Foreground greys, from white (FG1) down to dim (FG5), and the fills behind them.
val FG1 = Color(0xFFFFFFFF)
val FG2 = Color(0xFFD9D9D9)
val FG3 = Color(0xFFB3B3B3)
val FG4 = Color(0xFF8C8C8C)
val FG5 = Color(0xFF666666)

val FillGrey0 = Color(0xFF0F0F0F)
val FillGrey1 = Color(0xFF1E1E1E)
val FillGrey2 = Color(0xFF2E2E2E)
val FillGrey3 = Color(0xFF3E3E3E)

val AccentColor = Color(0xFFFF3D3D)
val DarkRed2 = Color(0xFFB71C1C)
