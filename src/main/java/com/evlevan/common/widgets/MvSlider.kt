package com.evlevan.common.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View

/**
 * A vertical slider: the track fills from the bottom (Gravity.BOTTOM) or from the middle
 * (Gravity.CENTER) up to the position, the thumb sits at the position. Progress is set in
 * [minProgress, maxProgress] and reported normalized (0..1) to the listener while touched.
 */
open class MvSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnSliderChangeListener {
        fun onSliderChanged(slider: MvSlider, progress: Float)
    }

    private var minProgress = 0f
    private var maxProgress = 1f
    var normalizedProgress = 0f
        private set
    private var thumb: Drawable? = null
    private var useRelativeTouch = false
    private var gravityFill = Gravity.BOTTOM
    private var listener: OnSliderChangeListener? = null
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFFFF.toInt() }
    private val trackPaint = Paint().apply { color = 0xFF3E3E3E.toInt() }
    private var lastTouchY = 0f

    fun setMinProgress(min: Int) { minProgress = min.toFloat(); invalidate() }
    fun setMaxProgress(max: Int) { maxProgress = max.toFloat(); invalidate() }
    fun setThumb(drawable: Drawable?) { thumb = drawable; invalidate() }
    fun setUseRelativeTouch(relative: Boolean) { useRelativeTouch = relative }
    fun setGravityFillColor(gravity: Int) { gravityFill = gravity; invalidate() }
    fun setFillColor(color: Int) { fillPaint.color = color; invalidate() }
    fun setOnSliderChangeListener(l: OnSliderChangeListener?) { listener = l }

    open fun setProgress(progress: Float) {
        normalizedProgress = ((progress - minProgress) / (maxProgress - minProgress)).coerceIn(0f, 1f)
        invalidate()
    }

    /** Moves to a normalized position as a touch does, telling the listener. */
    fun slideTo(normalized: Float) {
        normalizedProgress = normalized.coerceIn(0f, 1f)
        invalidate()
        listener?.onSliderChanged(this, normalizedProgress)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val h = height.toFloat().coerceAtLeast(1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = event.y
                if (!useRelativeTouch) slideTo(1f - event.y / h)
            }
            MotionEvent.ACTION_MOVE -> {
                if (useRelativeTouch) slideTo(normalizedProgress + (lastTouchY - event.y) / h) else slideTo(1f - event.y / h)
                lastTouchY = event.y
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawRect(w / 3, 0f, 2 * w / 3, h, trackPaint)
        val y = h * (1f - normalizedProgress)
        val from = if (gravityFill == Gravity.CENTER) h / 2 else h
        canvas.drawRect(w / 3, minOf(y, from), 2 * w / 3, maxOf(y, from), fillPaint)
        thumb?.let {
            val tw = it.intrinsicWidth.coerceAtLeast(1)
            val th = it.intrinsicHeight.coerceAtLeast(1)
            it.setBounds(((w - tw) / 2).toInt(), (y - th / 2).toInt(), ((w + tw) / 2).toInt(), (y + th / 2).toInt())
            it.draw(canvas)
        }
    }
}
