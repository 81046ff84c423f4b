/*
 * Draws each note as a filled rectangle in the band of its player. The rectangle's left edge and
 * width scale the note's start and end ticks against the sequence's total ticks. setBeats and
 * setNoteItems store their input and invalidate to redraw.
 */
package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.objects.NoteItem
import com.evlevan.common.utils.ColorUtils

/** A sequence pad's summary: its notes as marks over its length in beats, one row a player. */
class SequenceSummaryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var beats = 4
    private var notes: List<NoteItem> = emptyList()
    private val paint = Paint()

    /**
     * Values below 1, including 0 and negatives, become one beat.
     */
    fun setBeats(numBeats: Int) { beats = numBeats.coerceAtLeast(1); invalidate() }
    fun setNoteItems(noteItems: List<NoteItem>?) { notes = noteItems ?: emptyList(); invalidate() }

    override fun onDraw(canvas: Canvas) {
        val ticks = beats * RLEngine.numSequenceTicksPerBeat().toFloat()
        // Rows are the distinct player indices in ascending order: players 5, 2, 5 give rows [2,
        // 5], so player 5 draws in the lower half.
        val rows = notes.map { it.playerIdx }.distinct().sorted()
        if (rows.isEmpty()) return
        val rowHeight = height.toFloat() / rows.size
        notes.forEach { note ->
            val row = rows.indexOf(note.playerIdx)
            // Colours repeat every 8 player indices.
            paint.color = ColorUtils.getActiveColorForChannel(note.playerIdx % 8)
            val x = note.eventStart / ticks * width
            // The width is at least 2 px, so a very short note stays visible.
            canvas.drawRect(x, row * rowHeight, x + maxOf(2f, (note.eventEnd - note.eventStart) / ticks * width), (row + 1) * rowHeight, paint)
        }
    }
}
