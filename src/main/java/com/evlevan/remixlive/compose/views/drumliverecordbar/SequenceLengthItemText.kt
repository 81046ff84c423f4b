/*
 * Displays the sequence length as a trigger for a popup of sequenceLengthChoices. Selecting an
 * entry sends it to onSequenceLengthClick and hides the popup. The popup's visibility is local
 * state, while the chosen length is owned by the caller.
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
    // Remembered here, so it starts closed and survives recomposition. onToggle flips it, and
    // onCollapseRequest sets it to false only.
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
                // Rows keep the list's order, and each is tinted accent only when equal to
                // sequenceLength. Example: with choices 4, 8 and length 8, row 8 is accent.
                // Clicking 4 calls onSequenceLengthClick(4), then closes the popup.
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
