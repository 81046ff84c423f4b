package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.objects.NoteItem

/**
 * A sequence in one line: its notes as bars placed over the sequence's length in beats.
 */
class SequenceSummaryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val notePaint = Paint().apply { color = Color.WHITE }
    private var beats = 0
    private var noteItems: List<NoteItem> = emptyList()

    fun setBeats(beats: Int) {
        this.beats = beats
        invalidate()
    }

    fun setNoteItems(noteItems: List<NoteItem>?) {
        this.noteItems = noteItems ?: emptyList()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (beats <= 0) return
        val ticks = beats * RLEngine.numSequenceTicksPerBeat().toFloat()
        for (note in noteItems) {
            val start = note.eventStart / ticks * width
            val end = note.eventEnd / ticks * width
            canvas.drawRect(start, 0f, maxOf(end, start + 2f), height.toFloat(), notePaint)
        }
    }
}
