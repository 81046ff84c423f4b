package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The whole song in one strip: its length and whether its loop is on. */
class SongSequenceSummary @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var lengthInBeats = 0
        set(value) {
            field = value
            invalidate()
        }

    var loopActivated = false
        set(value) {
            field = value
            invalidate()
        }
}
