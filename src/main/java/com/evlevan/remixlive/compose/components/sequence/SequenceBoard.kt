/*
 * Renders a sequence as a board of coloured notes laid over bars and turns touches on it into
 * bar-editing actions. SequenceBoard lays out one Note per NoteItem, draws the board through
 * drawSequenceBoardContent and runs a gesture loop. That loop either validates ghost notes,
 * reports a long press, or highlights the touched bar and opens EditSequenceDropDown. The
 * highlighted range and the menu's open flag are state shared by the gesture loop and the menu:
 * the loop sets both, and each menu action passes the range to its callback before it is cleared.
 * Bar counts assume four beats per bar throughout.
 */
package com.evlevan.remixlive.compose.components.sequence

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.objects.NoteItem
import com.evlevan.common.utils.ColorUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.ComposePopoverDialog
import com.evlevan.remixlive.compose.drawables.ArrowDirection
import com.evlevan.remixlive.compose.theme.FG5
import com.evlevan.remixlive.compose.views.drumliverecordbar.PlayerIdxAndChannel

/**
 * The onXBars callbacks receive the inclusive, zero-based bar range that was highlighted when the
 * menu item was chosen.
 */
@Composable
fun SequenceBoard(
    modifier: Modifier,
    sequenceInTicks: Float,
    noteItems: Map<PlayerIdxAndChannel, List<NoteItem>>,
    sequenceProgress: Float,
    onDeleteBars: (IntRange) -> Unit,
    onClearBars: (IntRange) -> Unit,
    onDuplicateBars: (IntRange) -> Unit,
    onCropBars: (IntRange) -> Unit,
    hasGhostNotes: Boolean,
    sequenceCreated: Boolean,
    onValidateNotes: () -> Unit,
    onLongPress: () -> Unit
) {
    // Content for the Layout below, emitted in map order and then list order, which is the order
    // SequenceBoardMeasurePolicy receives its measurables; every note of one player and channel
    // shares that channel's active colour.
    val sequenceNotes = @Composable {
        noteItems.forEach { (playerIdxAndChannel, noteItemList) ->
            val color = Color(
                ColorUtils.getActiveColorForChannel(
                    playerIdxAndChannel.channelIdx
                )
            )
            noteItemList.forEach {
                // A ghost note is never narrower than 3dp inside its 1dp padding, however short it
                // is.
                val modifier1 = if (it.isGhost) Modifier.widthIn(min = 3.dp) else Modifier
                Note(Modifier.padding(1.dp).then(modifier1), it, color)
            }
        }
    }

    // One dp in pixels, handed to the board drawing as its stroke width.
    val pixelStroke = with(LocalDensity.current) { 1.dp.toPx() }
    // Null when no bar is highlighted; only a short tap sets it, and dismissing the menu or any
    // menu action clears it.
    var highlightedBarsRange by remember { mutableStateOf<IntRange?>(null) }
    var isDropDownExpanded by remember { mutableStateOf(false) }
    // 4 beats per bar
    val numBars =
        sequenceInTicks / (RLEngine.numSequenceTicksPerBeat()
            .times(4)).toFloat()

    // The gesture block restarts whenever sequenceInTicks, hasGhostNotes or sequenceCreated
    // change, so the numBars and flags it captures stay current; isDropDownExpanded is state and
    // is read afresh on each gesture.
    BoxWithConstraints(modifier = modifier.pointerInput(sequenceInTicks, hasGhostNotes, sequenceCreated) {
        awaitEachGesture {
            // While the menu is open, touches on the board do nothing. awaitEachGesture then waits
            // for every pointer to lift before starting the next gesture. The down is awaited
            // first, so that an open menu does not make the gesture loop spin without waiting.
            val down = awaitFirstDown()
            if (!isDropDownExpanded) {
                // The squared touch slop is compared with the squared distance from the down
                // position, which avoids a square root; despite the name, movement in any
                // direction counts.
                val verticalSlopSquared = (viewConfiguration.touchSlop * viewConfiguration.touchSlop)
                var wasDragged = false
                val downTime = System.currentTimeMillis()
                // Tracks only the first pointer and stops when it lifts, when a new down arrives,
                // or once it has moved past the slop; a long press is therefore recognised only on
                // release, not while the finger is still held.
                do {
                    val event = awaitPointerEvent()
                    val dragX = event.changes[0].position.x - down.position.x
                    val dragY = event.changes[0].position.y - down.position.y
                    if (dragX * dragX + dragY * dragY > verticalSlopSquared) {
                        wasDragged = true
                    }
                } while (
                    !event.changes[0].changedToDown()
                    &&
                    event.changes[0].pressed
                    &&
                    !wasDragged
                )
                val upTime = System.currentTimeMillis()
                if (!wasDragged) {
                    // Ghost notes take priority: while any exist, a short or long tap only
                    // validates them and no menu opens.
                    if (hasGhostNotes) {
                        onValidateNotes()
                    } else {
                        // Until a sequence exists, taps without ghost notes do nothing.
                        if (sequenceCreated) {
                            // The hold is measured up to now, which is taken right after the
                            // finger lifted, so this is the time the finger stayed down.
                            if (System.currentTimeMillis() - downTime >= viewConfiguration.longPressTimeoutMillis) {
                                onLongPress()
                            } else if (upTime - downTime <= viewConfiguration.longPressTimeoutMillis) {
                                // Maps the tap's x to a bar by its share of the board width,
                                // truncating: on a 400 px wide board with numBars 4.0, a tap at x
                                // = 250 gives 250 / 400 * 4 = 2.5, so bar 2 is highlighted.
                                val touchedBarIndex =
                                    (down.position.x / size.width * numBars).toInt()
                                // Only single bars are highlighted here, so every range the menu
                                // receives from this board covers exactly one bar.
                                highlightedBarsRange = touchedBarIndex..touchedBarIndex
                                isDropDownExpanded = true
                            }
                        }
                    }
                }
            }
        }
    }
    ) {
        // Notes are placed by SequenceBoardMeasurePolicy from the same notes, progress and length,
        // while drawSequenceBoardContent draws the bars and the highlighted range; clipToBounds
        // keeps both inside the board.
        Layout(
            content = sequenceNotes,
            modifier = Modifier.clipToBounds().drawWithContent {
                drawSequenceBoardContent(
                    sequenceInTicks = sequenceInTicks,
                    noteItems = noteItems,
                    numBars = numBars,
                    pixelStroke = pixelStroke,
                    highlightedBarsRange = highlightedBarsRange,
                )
            },
            measurePolicy = SequenceBoardMeasurePolicy(
                noteItems = noteItems,
                sequenceProgress = sequenceProgress,
                sequenceInTicks = sequenceInTicks
            )
        )
        // The offset is the highlighted bars' centre minus half the board width, so it is measured
        // from the board's horizontal centre: with maxWidth 400dp and numBars 4 each bar is 100dp
        // wide, and for bar 2 it is 2 * 100 + (100 - 400) / 2 = 50dp, the bar's centre at 250dp
        // minus 200dp. With no range it points at bar 0. Each action forwards the range before
        // clearing it.
        EditSequenceDropDown(
            isExpanded = isDropDownExpanded,
            onDismiss = {
                isDropDownExpanded = false
                highlightedBarsRange = null
            },
            // centers the popover horizontally on the highlighted bars
            offset = DpOffset(
                (((highlightedBarsRange?.let { (it.first + it.last) / 2f } ?: 0f) * (maxWidth / numBars)) + ((maxWidth / numBars) - maxWidth) / 2),
                0.dp
            ),
            numBars = numBars,
            barRange = highlightedBarsRange,
            onDuplicate = {
                highlightedBarsRange?.let { onDuplicateBars(it) }
                highlightedBarsRange = null
            },
            onClear = {
                highlightedBarsRange?.let { onClearBars(it) }
                highlightedBarsRange = null
            },
            onDelete = {
                highlightedBarsRange?.let { onDeleteBars(it) }
                highlightedBarsRange = null
            },
            onCrop = {
                highlightedBarsRange?.let { onCropBars(it) }
                highlightedBarsRange = null
            }
        )
    }
}

/**
 * Popover menu with duplicate, crop, clear and delete items; each item runs its action and then
 * onDismiss, so the menu closes after any choice.
 */
@Composable
fun EditSequenceDropDown(
    isExpanded: Boolean,
    onDismiss: () -> Unit,
    offset: DpOffset,
    numBars: Float,
    barRange: IntRange?,
    onDuplicate: () -> Unit,
    onClear: () -> Unit,
    onDelete: () -> Unit,
    onCrop: () -> Unit
) {
    // White items, with FG5 for disabled text and icons; only the duplicate item can become
    // disabled.
    val itemColors = MenuDefaults.itemColors(
        textColor = Color.White,
        leadingIconColor = Color.White,
        disabledLeadingIconColor = FG5,
        disabledTextColor = FG5
    )

    // Fixed menu width; the column scrolls vertically when the items do not fit the available
    // height.
    val width = 170.dp
    ComposePopoverDialog(isExpanded = isExpanded,
        modifier = Modifier.width(width),
        onDismiss = onDismiss,
        positionedAbove = ArrowDirection.Top,
        offset = offset,
        allowedDirections = arrayOf(ArrowDirection.Top),
        content = {
            Column(
                modifier = Modifier
                    .verticalScroll(state = rememberScrollState(), enabled = true),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Enabled while the sequence length plus the selected bars, in beats, stays within
                // RLEngine's maximum: with numBars 4 and range 1..1, (4 + 1 - 1 + 1) * 4 = 20
                // beats must not exceed it. A null range always enables the item.
                DropdownMenuItem(
                    text = {
                        duplicateLabel()
                    },
                    leadingIcon = {
                        duplicateIcon()
                    },
                    // duplicating must not exceed the maximum sequence length (4 beats per bar)
                    enabled = barRange == null || ((numBars + barRange.last - barRange.first + 1) * 4 <= RLEngine.getMaxSequenceLengthInBeats()),
                    onClick = {
                        onDuplicate()
                        onDismiss()
                    },
                    colors = itemColors
                )
                DropdownMenuItem(
                    text = {
                        cropLabel()
                    },
                    leadingIcon = {
                        cropIcon()
                    },
                    onClick = {
                        onCrop()
                        onDismiss()
                    },
                    colors = itemColors
                )
                DropdownMenuItem(
                    text = {
                        clearLabel()
                    },
                    leadingIcon = {
                        clearIcon()
                    },
                    onClick = {
                        onClear()
                        onDismiss()
                    },
                    colors = itemColors
                )
                // Delete uses the red fill colour for its text and icon and sets no disabled
                // colours, since the item is always enabled.
                DropdownMenuItem(
                    text = {
                        deleteLabel()
                    },
                    leadingIcon = {
                        deleteIcon()
                    },
                    onClick = {
                        onDelete()
                        onDismiss()
                    },
                    colors = MenuDefaults.itemColors(
                        textColor = colorResource(R.color.remixlive_fill_red_0),
                        leadingIconColor = colorResource(R.color.remixlive_fill_red_0)
                    )
                )
            }
        }
    )
}
