package com.evlevan.remixlive.compose.theme

// The same colours under the lower-case names that part of the code uses (a file of their own, so
// that their getters don't clash with the upper-case ones on the JVM).
val fG1 = FG1
val fillGrey0 = FillGrey0
val fillGrey1 = FillGrey1
val fillGrey2 = FillGrey2
val fillGrey3 = FillGrey3
val accentColor = AccentColor
