/*
 * Renders a picker for sequence length. A trigger shows the current value and toggles a popup of
 * sequenceLengthChoices, and choosing an entry reports it through onSequenceLengthClick and closes
 * the popup. The open state is held in a local remembered flag.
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
    // The flag starts false and persists across recompositions via remember. A toggle inverts it,
    // and a collapse request always forces it to false.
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
                // Makes one row per list entry, in order, and an empty list gives an empty popup.
                // Example: choices 1, 2, 4, 8 with length 2 tints only row 2 accent. Clicking 8
                // reports 8, then closes.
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
