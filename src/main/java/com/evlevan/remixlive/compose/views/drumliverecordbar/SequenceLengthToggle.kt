/*
 * Shows the current sequence length as a trigger that toggles a popup of sequenceLengthChoices. A
 * pick goes to onSequenceLengthClick and closes the popup. The open state is local and remembered,
 * while the caller owns the length.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.layout.fillMaxHeight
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
    // Begins false and persists across recompositions. onToggle inverts it, and onCollapseRequest
    // only clears it.
    var isSubMenuExpanded by remember { mutableStateOf(false) }
    VerticalPopupMenuItem(
        modifier = Modifier.fillMaxHeight(),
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
                // Builds rows in list order, and an empty list leaves the popup blank. Example:
                // choices 1, 4, 16 with length 16 tints row 16 accent. Clicking 4 reports 4, then
                // closes, and the trigger shows 4 once the caller passes it back.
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
