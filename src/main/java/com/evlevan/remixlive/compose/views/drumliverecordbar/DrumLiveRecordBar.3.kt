package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.evlevan.remixlive.compose.components.ComposePopoverDialog
import com.evlevan.remixlive.compose.theme.DarkRed2
import com.evlevan.remixlive.compose.theme.FG2
import com.evlevan.remixlive.compose.theme.FG5
import com.evlevan.remixlive.compose.theme.FillGrey2
import com.evlevan.remixlive.compose.theme.FillGrey3

// Dropdown step sequencer bar button: a filled icon button that opens a popover menu with
// the sequence actions.
@Composable
fun DropDownStepSequencerBarButton(
    modifier: Modifier,
    onClearNotes: () -> Unit,
    onReplayQuantizeClick: (Float) -> Unit,
    onSequenceLengthClick: (Int) -> Unit,
    onDoubleSequenceLengthClick: () -> Unit,
    onFollowPlayClick: () -> Unit,
    onApplyQuantize: () -> Unit,
    replayQuantize: Float,
    recordSeqLength: Int,
    isEmptySequence: Boolean,
    isCreatedSequence: Boolean,
    followPlayHead: Boolean,
    onConfirmDeleteDialog: () -> Unit,
) {
    // The open state belongs to this button alone and starts closed. Only the button click sets it
    // to true.
    var isMenuExpanded by remember { mutableStateOf(false) }

    val menuColors = MenuDefaults.itemColors(
        textColor = Color.White,
        leadingIconColor = Color.White,
        disabledTextColor = FG5,
        disabledLeadingIconColor = FG5
    )

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // A fixed width keeps the popover the same size whatever the size of the button.
        val popupWidth = 215.dp

        ComposePopoverDialog(
            isDialogDisplayed = isMenuExpanded,
            modifier = Modifier.width(popupWidth),
            onDismissRequest = { isMenuExpanded = false }
        ) {

            // The entries scroll so the lower items stay reachable when the popover is shorter
            // than its content.
            val scrollState = rememberScrollState()
            Column(
                modifier = Modifier.verticalScroll(scrollState)
            ) {

                // Red marks the destructive delete entry, but it uses the same disabled colour as
                // the other entries.
                val confirmDeleteDialogColors = MenuDefaults.itemColors(
                    textColor = DarkRed2,
                    leadingIconColor = DarkRed2,
                    disabledTextColor = FG5,
                    disabledLeadingIconColor = FG5
                )

                // Closes the menu before asking for delete confirmation, so the popover is not
                // left open behind the confirmation dialog. Only a created sequence can be
                // deleted.
                DropdownMenuItem(
                    text = {},
                    onClick = {
                        isMenuExpanded = false
                        onConfirmDeleteDialog()
                    },
                    leadingIcon = {},
                    enabled = isCreatedSequence,
                    colors = confirmDeleteDialogColors
                )

                // Clearing is offered only when the sequence has notes, and it closes the menu
                // like delete does.
                DropdownMenuItem(
                    text = {},
                    onClick = {
                        isMenuExpanded = false
                        onClearNotes()
                    },
                    leadingIcon = {},
                    enabled = !isEmptySequence,
                    colors = menuColors
                )
                Divider(color = FillGrey3)
                //region ReplayQuantize
                ReplayQuantizeEntry(
                    modifier = Modifier,
                    replayQuantize = replayQuantize,
                    colors = menuColors,
                    onReplayQuantizeClick = onReplayQuantizeClick
                )
                // Unlike delete and clear, applying quantize leaves the menu open, so more
                // settings can be changed in the same visit.
                DropdownMenuItem(
                    text = {},
                    onClick = { onApplyQuantize() },
                    leadingIcon = {},
                    colors = menuColors
                )
                //endregion
                Divider(color = FillGrey3)
                //region SequenceLength
                SequenceLengthEntry(
                    recordSeqLength = recordSeqLength,
                    isEmptySequence = isEmptySequence,
                    colors = menuColors,
                    onSequenceLengthClick = onSequenceLengthClick
                )
                // Doubling needs notes and a positive length, since doubling a length of 0 stays
                // 0. The menu stays open after the click.
                DropdownMenuItem(
                    text = {},
                    onClick = onDoubleSequenceLengthClick,
                    leadingIcon = {},
                    enabled = !isEmptySequence && recordSeqLength > 0,
                    colors = menuColors
                )
                //endregion
                Divider(color = FillGrey3)
                // Toggling follow-play keeps the menu open so the check mark can be seen to change
                // right away.
                DropdownMenuItem(
                    text = {},
                    onClick = onFollowPlayClick,
                    leadingIcon = {
                        if (followPlayHead) {
                            Icon(imageVector = Icons.Default.Check, contentDescription = null)
                        }
                    },
                    colors = menuColors
                )
            }
        }

        val menuButtonColors = IconButtonDefaults.filledIconButtonColors(
            containerColor = FillGrey2,
            contentColor = FG2,
        )
        // Fills the box sized by the caller's modifier, so the caller decides the button's size.
        FilledIconButton(
            onClick = { isMenuExpanded = true },
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(4.dp),
            colors = menuButtonColors
        ) {

        }
    }
}
