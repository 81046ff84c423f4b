package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Marks, while the song plays, the rows whose track the timeline drives. */
class SongSequencedDashedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var tracksControlledByTimeline: Array<Boolean>? = null
        set(value) {
            field = value
            invalidate()
        }
}
