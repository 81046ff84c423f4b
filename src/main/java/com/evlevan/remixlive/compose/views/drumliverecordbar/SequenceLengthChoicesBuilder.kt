/*
 * Builds a sequence-length picker. A trigger shows the current length and toggles a popup of
 * sequenceLengthChoices, and a pick goes to onSequenceLengthClick and closes the popup. Whether
 * the popup is open is kept as local remembered state.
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
    // The flag starts false and survives recomposition through remember. Both collapse paths set
    // it to false rather than flipping it.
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
                // Makes one row per value, in the given order, and an empty list leaves the popup
                // empty. Example: choices 4, 8, 16 with length 8 tints only row 8 accent. Clicking
                // 16 calls onSequenceLengthClick(16), then closes the popup.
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
