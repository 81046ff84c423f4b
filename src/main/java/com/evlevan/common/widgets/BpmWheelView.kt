package com.evlevan.common.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The tempo wheel: dragging it up or down by a notch (24 px) tells the listener to increment or
 * decrement the tempo once per notch.
 */
class BpmWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnIncrementListener {
        fun onIncrement(incrementTrueDecrementFalse: Boolean)
    }

    private var listener: OnIncrementListener? = null
    private var lastY = 0f
    private var offset = 0f
    private val paint = Paint().apply { color = 0xFF3E3E3E.toInt(); strokeWidth = 2f }

    fun setOnIncrementListener(l: OnIncrementListener?) { listener = l }
    fun setWheelColor(color: Int) { paint.color = color; invalidate() }
    fun resetWheel() { offset = 0f; invalidate() }

    /** One notch of the wheel, as a drag gives it. */
    fun turnNotch(up: Boolean) {
        offset += if (up) NOTCH else -NOTCH
        invalidate()
        listener?.onIncrement(up)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> while (kotlin.math.abs(event.y - lastY) >= NOTCH) {
                val up = event.y < lastY
                lastY += if (up) -NOTCH else NOTCH
                turnNotch(up)
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        var y = offset % NOTCH
        while (y < height) {
            canvas.drawLine(0f, y, width.toFloat(), y, paint)
            y += NOTCH
        }
    }

    private companion object {
        const val NOTCH = 24f
    }
}
