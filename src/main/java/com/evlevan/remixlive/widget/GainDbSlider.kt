package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import com.evlevan.common.widgets.MvSlider
import kotlin.math.pow

/**
 * The gain fader: a slider whose position maps to a gain level on a fader curve (0 dB at 0.75).
 * Its progress is set as a gain level (1 is 0 dB), which puts the thumb at that gain's position.
 */
class GainDbSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MvSlider(context, attrs) {
    override fun setProgress(progress: Float) = super.setProgress((0.75 * progress.toDouble().pow(1 / 2.4)).toFloat())

    companion object {
        /** Gain level (linear, 0..~2) for a fader position (0..1): position 0.75 gives 1 (0 dB). */
        @JvmStatic
        fun getFaderLevelValueWithPosition(position: Float): Double =
            if (position <= 0f) 0.0 else (position / 0.75).pow(2.4)
    }
}
