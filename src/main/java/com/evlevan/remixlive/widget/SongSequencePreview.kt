package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The part of the song the timeline shows, as a ratio of the whole. */
class SongSequencePreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var visibleWindowRatio = 1f
        set(value) {
            field = value
            invalidate()
        }
}
