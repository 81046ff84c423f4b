package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

/** A block of a sequence pad on the song timeline; sequenceID is the sequence's sample id. */
class SongSequenceNoteSequenceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SongSequenceNoteViewBase(context, attrs, defStyleAttr) {

    var sequenceID = -1L

    override fun drawNoteContent(canvas: Canvas) {
    }
}
