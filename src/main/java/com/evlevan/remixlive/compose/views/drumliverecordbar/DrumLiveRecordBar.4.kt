package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.ComposePopoverDialog
import com.evlevan.remixlive.compose.theme.DarkRed2
import com.evlevan.remixlive.compose.theme.FG2
import com.evlevan.remixlive.compose.theme.FG5
import com.evlevan.remixlive.compose.theme.FillGrey2
import com.evlevan.remixlive.compose.theme.FillGrey3

/**
 * Drop-down menu button of the record bar, holding the sequence,
 * quantize, length and bar mode entries.
 */
@Composable
@ExperimentalMaterial3Api
fun DropDownRecordBarButton(
    modifier : Modifier,
    onClearNotes : () -> Unit,
    onEditSequence : () -> Unit,
    onReplayQuantizeClick : (quantize: Float) -> Unit,
    onApplyQuantize : () -> Unit,
    onSequenceLengthClick : (length : Int) -> Unit,
    onDoubleSequenceLengthClick : () -> Unit,
    onBarModeClick : (BarMode) -> Unit,
    onConfirmDeleteSequence : () -> Unit,
    replayQuantize : Float,
    recordSeqLength : Int,
    isEmptySequence : Boolean,
    isCreatedSequence : Boolean,
    barMode : BarMode
) {
    // Open state lives only in this composable. Plain remember keeps it across recompositions but
    // not across activity recreation, so the menu comes back closed.
    val isMenuExpanded = remember { mutableStateOf(false) }

    // Shared by every entry except delete. Disabled entries show FG5 for both text and icon.
    val menuItemColors = MenuDefaults.itemColors(
        textColor = Color.White,
        leadingIconColor = Color.White,
        disabledTextColor = FG5,
        disabledLeadingIconColor = FG5
    )
    // The button fills this Box, so its size comes entirely from the caller's modifier.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The popover width is fixed at 215dp, whatever the size of the button.
        ComposePopoverDialog(
            isExpanded = isMenuExpanded.value,
            modifier = Modifier.width(215.dp),
            onDismissRequest = {
                isMenuExpanded.value = false
            }
        ) {
            // The column scrolls so every entry stays reachable when the popover is taller than
            // the space it gets.
            val scrollState = rememberScrollState()
            Column(
                modifier = Modifier.verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Delete is the only entry with its own red colors instead of the shared ones. It
                // is enabled only for a created sequence, and it closes the menu after asking for
                // confirmation.
                DropdownMenuItem(
                    text = {
                        Text(text = stringResource(R.string.delete_sequence))
                    },
                    onClick = {
                        onConfirmDeleteSequence()
                        isMenuExpanded.value = false
                    },
                    colors = MenuDefaults.itemColors(
                        textColor = DarkRed2,
                        leadingIconColor = DarkRed2,
                        disabledTextColor = FG5,
                        disabledLeadingIconColor = FG5
                    ),
                    enabled = isCreatedSequence,
                    leadingIcon = {
                        Icon(
                            painterResource(R.drawable.ic_trash),
                            contentDescription = "Record bar remove sequence",
                            tint = Color.Unspecified
                        )
                    }
                )
                // Clearing is offered only when the sequence holds notes.
                DropdownMenuItem(
                    text = {
                        Text(text = stringResource(R.string.clear_notes))
                    },
                    onClick = {
                        onClearNotes()
                        isMenuExpanded.value = false
                    },
                    colors = menuItemColors,
                    enabled = isEmptySequence.not(),
                    leadingIcon = {
                        Icon(
                            painterResource(R.drawable.ic_wand),
                            contentDescription = "Record bar clear notes",
                            tint = Color.Unspecified
                        )
                    }
                )
                // Like delete, editing needs a created sequence, not just a non-empty one.
                DropdownMenuItem(
                    text = {
                        Text(text = stringResource(R.string.edit_sequence))
                    },
                    onClick = {
                        onEditSequence()
                        isMenuExpanded.value = false
                    },
                    colors = menuItemColors,
                    enabled = isCreatedSequence,
                    leadingIcon = {
                        Icon(
                            painterResource(R.drawable.ic_grid),
                            contentDescription = "Record bar edit sequence",
                            tint = Color.Unspecified
                        )
                    }
                )
                Divider(color = FillGrey3)
                // The quantize, length and bar mode sub-entries get the parent's callbacks
                // directly, plus the shared item colors.
                ReplayQuantizeEntry(
                    modifier = Modifier,
                    quantize = replayQuantize,
                    onQuantizeClick = onReplayQuantizeClick,
                    colors = menuItemColors
                )
                // This entry, like the double-length one, leaves the menu open after its callback,
                // so it can be used again without reopening. It is always enabled.
                DropdownMenuItem(
                    text = {
                        Text(text = stringResource(R.string.apply_quantize))
                    },
                    onClick = {
                        onApplyQuantize()
                    },
                    colors = menuItemColors,
                    leadingIcon = {
                        Icon(
                            painterResource(R.drawable.ic_grid),
                            contentDescription = "Record bar apply quantize",
                            tint = Color.Unspecified
                        )
                    }
                )
                Divider(color = FillGrey3)
                SequenceLengthEntry(
                    length = recordSeqLength,
                    onLengthClick = onSequenceLengthClick,
                    isEmpty = isEmptySequence,
                    colors = menuItemColors
                )
                // Enabled only when the sequence has notes and a positive length; a length of 0
                // keeps it disabled even if notes exist.
                DropdownMenuItem(
                    text = {
                        Text(text = stringResource(R.string.double_seq_length))
                    },
                    onClick = {
                        onDoubleSequenceLengthClick()
                    },
                    colors = menuItemColors,
                    enabled = isEmptySequence.not() && recordSeqLength > 0,
                    leadingIcon = {
                        Icon(
                            painterResource(R.drawable.ic_double_size),
                            contentDescription = "Record bar double size",
                            tint = Color.Unspecified
                        )
                    }
                )
                Divider(color = FillGrey3)
                RightBarModeEntry(
                    modifier = Modifier,
                    mode = barMode,
                    onModeClick = onBarModeClick,
                    colors = menuItemColors
                )
            }
        }
        // Clicking the button only opens the menu. It closes through dismissal or through the
        // entries that reset the flag themselves.
        FilledIconButton(
            onClick = { isMenuExpanded.value = true },
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(4.dp),
            colors = IconButtonDefaults.filledIconButtonColors(
                containerColor = FillGrey2,
                contentColor = FG2
            )
        ) {
            // An Unspecified tint draws the drawable in its own colors, so the button's FG2
            // content color does not recolor this icon.
            Icon(
                painter = painterResource(id = R.drawable.ic_score_drum_notes),
                contentDescription = "Record bar options",
                tint = Color.Unspecified,
                modifier = Modifier.padding(3.dp)
            )
        }
    }
}
