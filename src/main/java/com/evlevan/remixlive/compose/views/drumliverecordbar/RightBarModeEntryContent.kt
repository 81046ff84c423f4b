/*
 * Lists every BarMode as a selectable popup row. Choosing a row reports the mode and closes the
 * caller's submenu by writing the MutableState it passed in.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
private fun RightBarModeEntryContent(
    currentBarMode: BarMode,
    onBarModeClick: (BarMode) -> Unit,
    isSubMenuExpanded: MutableState<Boolean>,
) {
    LazyColumn {
        // Builds one row per enum constant, in declaration order.
        items(BarMode.values().toList()) { mode ->
            val selected = currentBarMode == mode
            // The flag passed in is true only for PUNCH_RECORDER.
            ContextMenuElement(mode == BarMode.PUNCH_RECORDER) {
                // A row is selected only when its mode equals currentBarMode. A click reports the
                // mode, then clears the shared open flag.
                PopupMenuItem(
                    selected = selected,
                    onClick = {
                        onBarModeClick(mode)
                        isSubMenuExpanded.value = false
                    }
                ) {
                    // The label is the constant's declared identifier.
                    Text(mode.name, color = Color.White)
                }
            }
        }
    }
}
