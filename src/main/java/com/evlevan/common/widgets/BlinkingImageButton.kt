package com.evlevan.common.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/**
 * A button that blinks while its action waits: wait state 1 shows it lit, 0 dimmed, -1 ends the
 * blinking.
 */
class BlinkingImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs) {

    var currentWaitState = -1
        private set

    fun setWaitState(state: Int) {
        currentWaitState = state
        alpha = if (state == 0) 0.4f else 1f
    }
}
