/*
 * Supplies the parts of a note sequence board: a note box, a MeasurePolicy that places note boxes
 * by time and row, a background of bars, and label and icon pairs for board actions. The policy
 * pairs the n-th note with the n-th measurable, so it needs its children emitted in the same order
 * as it walks noteItems, entry by entry and note by note. Note times are in ticks and are scaled
 * to pixels by width / sequenceInTicks.
 */
package com.evlevan.remixlive.compose.components.sequence

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Constraints
import com.evlevan.common.objects.NoteItem
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG5
import com.evlevan.remixlive.compose.theme.FillGrey1
import com.evlevan.remixlive.compose.views.drumliverecordbar.PlayerIdxAndChannel
import kotlin.math.roundToInt

/** One note of the board, in its channel's colour; a ghost (not yet validated) note is faded. */
@Composable
fun Note(modifier: Modifier, noteItem: NoteItem, color: Color) {
    Box(modifier.background(if (noteItem.isGhost) color.copy(alpha = 0.5f) else color, RoundedCornerShape(1f)))
}

/**
 * Places the notes emitted by SequenceBoard (same map order): one row per player, x from the note's
 * start in the sequence, width from its duration; a note still held (no end yet) reaches the
 * progress.
 */
class SequenceBoardMeasurePolicy(
    private val noteItems: Map<PlayerIdxAndChannel, List<NoteItem>>,
    private val sequenceProgress: Float,
    private val sequenceInTicks: Float,
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // An unbounded side (the board in a scrolling or wrapping parent) takes its minimum.
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else constraints.minWidth
        val height = if (constraints.hasBoundedHeight) constraints.maxHeight else constraints.minHeight
        // Every row gets the same whole-pixel height: a height of 300 with 4 players gives 75 px
        // rows.
        val rowHeight = if (noteItems.isEmpty()) height else height / noteItems.size
        // The tick count is at least 1, so an empty or zero-length sequence does not divide by
        // zero.
        val ticks = sequenceInTicks.coerceAtLeast(1f)
        val placed = ArrayList<Pair<Placeable, Pair<Int, Int>>>()
        var index = 0
        noteItems.values.forEachIndexed { row, notes ->
            notes.forEach { note ->
                val measurable = measurables.getOrNull(index++) ?: return@forEach
                // A held note ends at the playhead: with 1920 ticks and progress 0.75, it reaches
                // tick 1440.
                val end = if (note.hasEnd()) note.eventEnd.toFloat() else sequenceProgress * ticks
                val x = (note.eventStart / ticks * width).roundToInt()
                // For example, width 800 with 1920 ticks and a note from 480 to 960 gives x = 200
                // and w = 200; a note that ends before it starts gets width 0.
                val w = ((end - note.eventStart) / ticks * width).roundToInt().coerceAtLeast(0)
                // The note gets exactly the row's height and at least its computed width, capped
                // at the board width.
                val placeable = measurable.measure(Constraints(w.coerceAtMost(width), width, rowHeight, rowHeight))
                placed.add(placeable to (x to row * rowHeight))
            }
        }
        return layout(width, height) {
            placed.forEach { (placeable, position) -> placeable.place(position.first, position.second) }
        }
    }
}

/** Board background: the bar separators and the highlighted bars behind the notes. */
fun ContentDrawScope.drawSequenceBoardContent(
    sequenceInTicks: Float,
    noteItems: Map<PlayerIdxAndChannel, List<NoteItem>>,
    numBars: Float,
    pixelStroke: Float,
    highlightedBarsRange: IntRange?,
) {
    drawRect(FillGrey1)
    if (numBars > 0f) {
        val barWidth = size.width / numBars
        highlightedBarsRange?.let {
            // The range includes both ends: with 200 px bars, 1..2 fills 400 px starting at x =
            // 200.
            drawRect(FG5, Offset(it.first * barWidth, 0f), Size((it.last - it.first + 1) * barWidth, size.height))
        }
        var bar = 1
        // Separators go only between bars, not at the edges: 4 bars on 800 px draw lines at 200,
        // 400 and 600, and 4.5 bars draw lines after bars 1 to 4.
        while (bar < numBars) {
            drawRect(FG5, Offset(bar * barWidth, 0f), Size(pixelStroke, size.height))
            bar++
        }
    }
    // Children are drawn last, so the notes cover the background and the separators.
    drawContent()
}

@Composable
fun duplicateLabel() = Text(stringResource(R.string.duplicate))

/**
 * The icons pass Color.Unspecified as tint so that each drawable keeps its own colours.
 */
@Composable
fun duplicateIcon() = Icon(painterResource(R.drawable.ic_double_size), contentDescription = null, tint = Color.Unspecified)

@Composable
fun cropLabel() = Text(stringResource(R.string.crop))

@Composable
fun cropIcon() = Icon(painterResource(R.drawable.ic_grid), contentDescription = null, tint = Color.Unspecified)

@Composable
fun clearLabel() = Text(stringResource(R.string.clear_notes))

@Composable
fun clearIcon() = Icon(painterResource(R.drawable.ic_wand), contentDescription = null, tint = Color.Unspecified)

@Composable
fun deleteLabel() = Text(stringResource(R.string.delete))

@Composable
fun deleteIcon() = Icon(painterResource(R.drawable.ic_trash), contentDescription = null, tint = Color.Unspecified)
