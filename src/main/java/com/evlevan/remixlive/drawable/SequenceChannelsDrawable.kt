/*
 * Splits its bounds along the longer side into numChannels equal cells. Each cell is filled in the
 * channel's active colour when its index is in usedChannels, and in a faint white otherwise.
 * setChannels stores the values without invalidating, so they show at the next draw.
 */
package com.evlevan.remixlive.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.evlevan.common.utils.ColorUtils

/**
 * The mixer channels that a sequence plays on: one cell a channel (side by side in wide bounds,
 * stacked in tall ones), lit in the channel's colour when the sequence uses it.
 */
class SequenceChannelsDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var numChannels = 0
    private var usedChannels: Set<Int> = emptySet()

    fun setChannels(numChannels: Int, usedChannels: Set<Int>) {
        this.numChannels = numChannels
        this.usedChannels = usedChannels
    }

    override fun draw(canvas: Canvas) {
        // Nothing is drawn with zero or negative channels, so the cell size below is never worked
        // out from zero.
        if (numChannels <= 0 || bounds.isEmpty) return
        // A square bound counts as tall and stacks the cells.
        val wide = bounds.width() > bounds.height()
        // With 4 channels across 200 px, each cell is 50 px with a 7.5 px gap split at both ends,
        // so channel 1 runs from 53.75 to 96.25.
        val cell = (if (wide) bounds.width() else bounds.height()).toFloat() / numChannels
        val gap = cell * 0.15f
        for (channel in 0 until numChannels) {
            paint.color = if (channel in usedChannels) ColorUtils.getActiveColorForChannel(channel) else UNUSED_COLOR
            val from = channel * cell + gap / 2
            if (wide) canvas.drawRect(bounds.left + from, bounds.top.toFloat(), bounds.left + from + cell - gap, bounds.bottom.toFloat(), paint)
            else canvas.drawRect(bounds.left.toFloat(), bounds.top + from, bounds.right.toFloat(), bounds.top + from + cell - gap, paint)
        }
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    companion object {
        private const val UNUSED_COLOR = 0x40FFFFFF
    }
}
