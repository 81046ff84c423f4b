/*
 * Shows a sequence-length picker whose trigger displays the current length and toggles a popup
 * listing every value in sequenceLengthChoices. Picking a value reports it through
 * onSequenceLengthClick and closes the popup. The open flag is held here, so the caller only
 * supplies the current length and handles picks.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.evlevan.remixlive.compose.theme.accentColor

@Composable
private fun SequenceLengthEntry(
    modifier: Modifier = Modifier,
    sequenceLength: Int,
    sequenceLengthChoices: List<Int>,
    onSequenceLengthClick: (Int) -> Unit,
) {
    // The flag is remembered for this call site, so the popup starts closed and keeps its state
    // across recompositions. The trigger's toggle and any collapse request both write this one
    // flag.
    var isSubMenuExpanded by remember { mutableStateOf(false) }
    VerticalPopupMenuItem(
        modifier = Modifier
            .fillMaxHeight()
            .height(IntrinsicSize.Min),
        isOpened = isSubMenuExpanded,
        onToggle = {
            isSubMenuExpanded = !isSubMenuExpanded
        },
        onCollapseRequest = {
            isSubMenuExpanded = false
        },
        content = {
            SequenceLengthText(sequenceLength = sequenceLength)
        },
        menuContent = {
            LazyColumn {
                // Builds one row per list entry, in list order, and an empty list gives an empty
                // popup. Example: with choices 1, 2, 4, 8 and sequenceLength 4, only row 4 is
                // drawn in accentColor. Clicking 8 reports 8 and then closes the popup.
                items(
                    items = sequenceLengthChoices,
                ) { value ->
                    DropdownMenuItem(
                        text = {
                            SequenceLengthText(
                                color = if (value == sequenceLength) accentColor else Color.White,
                                sequenceLength = value
                            )
                        },
                        onClick = {
                            onSequenceLengthClick(value)
                            isSubMenuExpanded = false
                        }
                    )
                }
            }
        }
    )

}
