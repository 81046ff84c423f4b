package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

/** A block of a loop pad on the song timeline: the note's chunks and the sample's name. */
class SongSequenceNoteSampleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SongSequenceNoteViewBase(context, attrs, defStyleAttr) {

    override fun drawNoteContent(canvas: Canvas) {
    }
}
