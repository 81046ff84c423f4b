package com.evlevan.remixlive.widget

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable

/**
 * A ripple that can also be played without a touch: forceRippleAnimation runs one press and
 * release from the centre.
 */
class HackedRippleDrawable(color: ColorStateList, content: Drawable?, mask: Drawable?) : RippleDrawable(color, content, mask) {

    fun forceRippleAnimation() {
        val previousState = state
        setHotspot(bounds.exactCenterX(), bounds.exactCenterY())
        state = previousState + intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled)
        state = previousState
    }
}
