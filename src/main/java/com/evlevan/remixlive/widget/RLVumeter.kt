package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.evlevan.common.controllers.PackController
import com.evlevan.common.objects.TrackWrapperInfo
import com.evlevan.common.utils.ColorUtils

/**
 * The level meter of one mixer track (its tag is the track index): a bar as long as the level
 * the engine reports, in the track's colour, grey while the track is muted.
 */
class RLVumeter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), PackController.TrackChangedListener {

    /** The last level reported, 0 to 1. */
    var level = 0f
        private set
    private var muted = false
    private var trackColor = ColorUtils.getPadActiveColor(-1)
    private val paint = Paint()

    fun vumeterChanged(level: Float) {
        this.level = level.coerceIn(0f, 1f)
        invalidate()
    }

    fun setMuted(muted: Boolean) {
        this.muted = muted
        invalidate()
    }

    override fun onTrackChanged(trackIndex: Int, trackWrapperInfo: TrackWrapperInfo?) {
        if (trackIndex != tag) return
        val colorId = trackWrapperInfo?.colorId ?: -1
        trackColor = ColorUtils.getPadActiveColor(if (colorId >= 0) colorId else ColorUtils.getColorIDForCol(trackIndex))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = BACKGROUND_COLOR
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.color = if (muted) Color.GRAY else trackColor
        canvas.drawRect(0f, 0f, width * level, height.toFloat(), paint)
    }

    companion object {
        private const val BACKGROUND_COLOR = 0xFF1E1E1E.toInt()
    }
}
