package com.evlevan.remixlive.widget

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable

/**
 * A ripple whose animation can be started from code, as when a note changes.
 */
class HackedRippleDrawable(color: ColorStateList, content: Drawable?, mask: Drawable?) :
    RippleDrawable(color, content, mask) {

    fun forceRippleAnimation() {
        val original = state
        state = intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled)
        state = original
    }
}
