package com.evlevan.remixlive.compose.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/** A line of text in the given style (the menus' label element). */
@Composable
fun ComposeTextEl(modifier: Modifier = Modifier, text: String, textStyle: TextStyle) {
    Text(text = text, modifier = modifier, style = textStyle)
}
