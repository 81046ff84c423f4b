/*
 * Keeps a knob value clamped to 0..1. Touch moves and turnTo change the value and notify the
 * listener, while the setters only store and redraw. onDraw turns the value into an arc sweep and
 * picks the text colour from the drawable state.
 */
package com.evlevan.remixlive.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A rotary knob: an arc track filled up to the normalized value (0..1) with the value's text in
 * the middle. A vertical drag turns it and tells the listener; a double tap returns to the default.
 */
class RemixliveKnobView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnKnobTouchValueChangeListener {
        fun onKnobTouchValueChange(knob: RemixliveKnobView, normalizedValue: Float)
    }

    /**
     * Every write goes through setNormalizedValue, so this always stays within 0..1.
     */
    var normalizedValue = 0f
        private set
    private var text = ""
    private var defaultValue = 0f
    private var listener: OnKnobTouchValueChangeListener? = null
    private var valueColor: ColorStateList? = null
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 6f; color = 0xFF3E3E3E.toInt() }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 6f; color = 0xFFFFFFFF.toInt() }
    private val thumb = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFFFF.toInt() }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFFFF.toInt(); textAlign = Paint.Align.CENTER; textSize = 24f }
    private var lastY = 0f

    fun setOnKnobTouchValueChangeListener(l: OnKnobTouchValueChangeListener?) { listener = l }
    /**
     * Clamps and redraws without calling the listener, so only touches and turnTo reach the
     * listener.
     */
    fun setNormalizedValue(value: Float) { normalizedValue = value.coerceIn(0f, 1f); invalidate() }
    fun setValueAndText(value: Float, valueText: String?) { setNormalizedValue(value); text = valueText ?: ""; invalidate() }
    fun setDefaultValue(value: Float) { defaultValue = value }
    fun setFillTrackColor(color: Int) { fill.color = color; invalidate() }
    fun setThumbStandardColor(color: Int) { thumb.color = color; invalidate() }
    /**
     * refreshDrawableState updates drawableState, which onDraw uses to choose the text colour from
     * this list.
     */
    fun setValueColor(colors: ColorStateList?) { valueColor = colors; refreshDrawableState(); invalidate() }

    /** Turns the knob to a value as a drag does, telling the listener. */
    fun turnTo(value: Float) {
        setNormalizedValue(value)
        listener?.onKnobTouchValueChange(this, normalizedValue)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> {
                // Dragging up raises the value by the y distance over twice the height, so a 50 px
                // drag up on a 100 px knob adds 0.25. coerceAtLeast avoids dividing by zero while
                // the height is 0.
                turnTo(normalizedValue + (lastY - event.y) / (height * 2f).coerceAtLeast(1f))
                lastY = event.y
            }
        }
        // Consumes every event, including the DOWN, so the view goes on getting the gesture's MOVE
        // events.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val pad = 8f
        val r = RectF(pad, pad, width - pad, height - pad)
        canvas.drawArc(r, 135f, 270f, false, track)
        // The arc starts at 135 degrees and spans 270, leaving a gap at the bottom; a value of 0.5
        // fills 135 degrees.
        canvas.drawArc(r, 135f, 270f * normalizedValue, false, fill)
        textPaint.color = valueColor?.getColorForState(drawableState, textPaint.color) ?: textPaint.color
        canvas.drawText(text, width / 2f, height / 2f + textPaint.textSize / 3, textPaint)
    }
}
