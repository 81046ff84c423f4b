package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MenuItemColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.ComposePopoverDialog
import com.evlevan.remixlive.compose.drawables.ArrowDirection

@Composable
private fun SequenceLengthText(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    sequenceLength: Int
) {
    // A non-positive length means the sequence has no fixed length
    val text = if (sequenceLength > 0)
        // The count selects the plural form, and the same value fills the string's number.
        pluralStringResource(
            id = R.plurals.beats_quantity,
            count = sequenceLength,
            sequenceLength
        )
    else
        stringResource(id = R.string.free_length)

    Text(
        text,
        modifier = modifier,
        color = color
    )
}

/**
 * Shows the current length and opens a popover of choices; the picked value, -1 for free length,
 * goes to onSequenceLengthClick.
 */
@Composable
fun SequenceLengthEntry(
    modifier: Modifier = Modifier,
    sequenceLength: Int,
    isEmptySequence: Boolean,
    menuColors: MenuItemColors,
    onSequenceLengthClick: (Int) -> Unit
) {
    // Popover visibility survives recomposition but starts closed whenever the entry re-enters
    // composition.
    var isSubMenuExpanded by remember {
        mutableStateOf(false)
    }
    // Free length (-1) is offered only while the sequence is empty; every other choice is a power
    // of two from 1 to 32 beats.
    val sequenceLengthChoices = if (isEmptySequence) {
        listOf(-1, 1, 2, 4, 8, 16, 32)
    } else {
        listOf(1, 2, 4, 8, 16, 32)
    }

    // BoxWithConstraints supplies maxWidth for the popover's arrow offset; for a 280dp-wide entry
    // the offset is -250dp.
    BoxWithConstraints(modifier = modifier) {
        DropdownMenuItem(
            text = {
                SequenceLengthText(sequenceLength = sequenceLength)
            },
            onClick = {
                isSubMenuExpanded = true
            },
            modifier = Modifier,
            leadingIcon = {
            },
            trailingIcon = {
            },
            colors = menuColors,
        )

        // The popover opens to the left of the entry, with its arrow pointing back at it
        ComposePopoverDialog(
            expanded = isSubMenuExpanded,
            onDismissRequest = {
                isSubMenuExpanded = false
            },
            arrowDirection = ArrowDirection.Left,
            arrowOffset = DpOffset(-maxWidth + 30.dp, 0.dp),
            focusable = true,
            modifier = Modifier.width(200.dp)
        ) {
            Column {
                // Choices show in list order; a pick reports its value and then closes the
                // popover.
                sequenceLengthChoices.forEach { choice ->
                    DropdownMenuItem(
                        text = {
                            SequenceLengthText(sequenceLength = choice)
                        },
                        onClick = {
                            onSequenceLengthClick(choice)
                            isSubMenuExpanded = false
                        }
                    )
                }
            }
        }
    }
}
