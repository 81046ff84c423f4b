/*
 * Lists a live set's entries as fixed-height rows in a LazyColumn, with an optional add row at the
 * end. The playing entry is found from the playing UI state. Reordering is left to the caller:
 * dragging a row's handle only reports from/to moves, one row at a time, to both move callbacks.
 * The rows change only when the caller passes a reordered entries list back. The drag handler
 * reads the row's index and the list through updated state, so after each move it works on the
 * positions from the latest composition.
 */
package com.evlevan.remixlive.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evlevan.common.objects.LiveSetEntryInfo
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.AccentColor
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FillGrey1
import com.evlevan.remixlive.compose.views.livesets.LiveSetPlayingUiState

/**
 * One drag step is this height in pixels (rowPx), which does not count the 4 dp gap between rows.
 */
private val rowHeight = 56.dp

/**
 * The entries of a live set in play order. While movable, each row has a drag handle that moves
 * the entry one row per row height dragged; the entry being played is shown in the accent colour.
 */
@Composable
fun LiveSetEntriesList(
    modifier: Modifier = Modifier,
    entries: List<LiveSetEntryInfo>,
    isMovable: Boolean = false,
    onMoveItem: (from: Int, to: Int) -> Unit = { _, _ -> },
    onMoveEntry: (from: Int, to: Int) -> Unit = { _, _ -> },
    onMoveEnded: () -> Unit = {},
    onItemClick: (position: Int, entry: LiveSetEntryInfo) -> Unit = { _, _ -> },
    content: @Composable (LiveSetEntryInfo) -> Unit = {},
    liveSetPlayingUiState: LiveSetPlayingUiState = LiveSetPlayingUiState.Idle,
    isAddButtonVisible: Boolean = false,
    onClickAddEntry: () -> Unit = {},
) {
    val rowPx = with(LocalDensity.current) { rowHeight.toPx() }
    val currentEntries = rememberUpdatedState(entries)
    // While the state is anything other than Playing, this is null and no row is highlighted.
    val playingIndex = (liveSetPlayingUiState as? LiveSetPlayingUiState.Playing)?.queue?.currentIndex
    LazyColumn(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Keys must be unique, since two entries with the same packId make the LazyColumn fail.
        // Keying by packId keeps a row's composition, and its running drag gesture, attached to
        // the entry as it moves.
        itemsIndexed(entries, key = { _, entry -> entry.packInfo.packId }) { index, entry ->
            val currentIndex = rememberUpdatedState(index)
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(rowHeight)
                    .background(FillGrey1, RoundedCornerShape(4.dp))
                    .clickable { onItemClick(index, entry) }
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                content(entry)
                Text("${index + 1}", color = if (index == playingIndex) AccentColor else FG1)
                Text(entry.packInfo.name, color = if (index == playingIndex) AccentColor else FG1, modifier = Modifier.weight(1f))
                if (isMovable) {
                    var dragged = 0f
                    Icon(
                        painterResource(R.drawable.vector_drag),
                        contentDescription = stringResource(R.string.move_entry),
                        tint = FG1,
                        modifier = Modifier.size(24.dp).pointerInput(Unit) {
                            // dragged sums the vertical movement since the last reported move; it
                            // is reset when the finger lifts, and then onMoveEnded is called.
                            detectVerticalDragGestures(onDragEnd = { dragged = 0f; onMoveEnded() }) { _, dy ->
                                dragged += dy
                                val from = currentIndex.value
                                // Moves stop at the list's ends: dragging the first row up or the
                                // last row down reports nothing.
                                val to = when {
                                    dragged >= rowPx && from < currentEntries.value.lastIndex -> from + 1
                                    dragged <= -rowPx && from > 0 -> from - 1
                                    else -> return@detectVerticalDragGestures
                                }
                                // The step just used is taken off so that the rest carries over:
                                // with rowPx = 112, a drag of 130 px moves from 2 to 3 and leaves
                                // 18 px toward the next step.
                                dragged -= (to - from) * rowPx
                                onMoveItem(from, to)
                                onMoveEntry(from, to)
                            }
                        }
                    )
                }
            }
        }
        // The add row is a plain item without a key, placed after all the entries.
        if (isAddButtonVisible) {
            item {
                Text(
                    stringResource(R.string.add_entries), color = FG1,
                    modifier = Modifier.fillMaxWidth().clickable(onClick = onClickAddEntry).padding(12.dp)
                )
            }
        }
    }
}
