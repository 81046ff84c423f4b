/*
 * Sets up one dark theme for both Material libraries. RemixLiveTheme nests the Material 2 theme
 * around the Material 3 one, so composables from either library see the app's colours and
 * typography.
 */
package com.evlevan.remixlive.compose.theme

import androidx.compose.material.darkColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.evlevan.remixlive.R

/**
 * Every text style here uses this one bold font; the styles not listed in the Typography keep
 * Material 3's defaults.
 */
val remixlive_font = FontFamily(Font(R.font.sofia_pro_bold))

val RemixLiveTypography = Typography(
    titleLarge = TextStyle(fontFamily = remixlive_font, fontSize = 22.sp),
    titleMedium = TextStyle(fontFamily = remixlive_font, fontSize = 16.sp),
    bodyMedium = TextStyle(fontFamily = remixlive_font, fontSize = 14.sp),
    labelMedium = TextStyle(fontFamily = remixlive_font, fontSize = 12.sp),
)

/**
 * Material 3 components take their colours from this scheme and Material 2 components from the
 * palette below, so the two lists hold the same six colours.
 */
private val RemixLiveColors = darkColorScheme(
    primary = AccentColor,
    onPrimary = FG1,
    background = FillGrey0,
    onBackground = FG1,
    surface = FillGrey1,
    onSurface = FG1,
)

// The screens use both Material libraries (the Scaffolds are Material 2): both get the dark colours.
private val RemixLiveMaterial2Colors = darkColors(
    primary = AccentColor,
    onPrimary = FG1,
    background = FillGrey0,
    onBackground = FG1,
    surface = FillGrey1,
    onSurface = FG1,
)

@Composable
fun RemixLiveTheme(content: @Composable () -> Unit) {
    androidx.compose.material.MaterialTheme(colors = RemixLiveMaterial2Colors) {
        MaterialTheme(colorScheme = RemixLiveColors, typography = RemixLiveTypography, content = content)
    }
}
