package com.evlevan.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The arrow of a contextual options bar, pointing at middleArrowPosition (pixels from the left). */
class ContextualOptionsArrowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var middleArrowPosition = 0f
        set(value) {
            field = value
            invalidate()
        }
}
