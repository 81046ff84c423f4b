/*
 * Provides a sequence-length dropdown. The trigger shows the current value and toggles a lazy list
 * of sequenceLengthChoices, and any pick reports its value through onSequenceLengthClick and
 * collapses the list. Visibility is kept in a remembered local flag.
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
    // Remembered, so it starts false and lasts across recompositions. Only onToggle flips it, and
    // the other paths force it to false.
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
                // One row per value, in order, and an empty list shows nothing. Example: choices
                // 1, 2, 4 with length 4 tints row 4 accent, and the others are white. Clicking 1
                // reports 1 before the flag closes the popup.
                items(
                    items = sequenceLengthChoices,
                ) { value ->
                    DropdownMenuItem(
                        onClick = {
                            onSequenceLengthClick(value)
                            isSubMenuExpanded = false
                        },
                        text = {
                            SequenceLengthText(
                                color = if (value == sequenceLength) accentColor else Color.White,
                                sequenceLength = value
                            )
                        },
                    )
                }
            }
        }
    )

}
