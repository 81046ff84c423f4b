/*
 * Keeps a start and an end position in ms and maps them to x by the ratio to durationMs across the
 * width. onDraw darkens the area outside them and draws a line at each. A touch down picks the
 * rule nearer in ms, moves update and redraw only that rule, and the lift goes through dragRuleTo,
 * which snaps again and notifies every listener. With durationMs 0, every ms maps to x 0 and every
 * x to 0 ms.
 */
package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The cut window over a waveform: two rules (start and end, in ms of the sample) shown over the
 * visible part of the sample. Dragging the nearest rule moves it (snapped to the beat grid when
 * asked); on release the listeners get both rules.
 */
abstract class WaveformWindowBase @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnWindowBoundsChangeListener {
        fun onWindowBoundsChanged(rule1: Float, rule2: Float)
    }

    fun interface OnPreTouchListener {
        /** False refuses the touch. */
        fun onPreTouch(): Boolean
    }

    protected var durationMs = 0f
    protected var windowStartMs = 0f
    protected var windowEndMs = 0f
    protected var snapOn = true
    protected var tempo = 120f
    protected var beatGranularity = 1
    /**
     * Because this is a set, registering one listener twice still calls it only once per change.
     */
    private val listeners = mutableSetOf<OnWindowBoundsChangeListener>()
    private var preTouchListener: OnPreTouchListener? = null
    /**
     * Chosen on ACTION_DOWN and kept through the MOVE and UP events of the same gesture.
     */
    private var draggingStart = true
    protected val rulePaint = Paint().apply { color = 0xFFFFFFFF.toInt(); strokeWidth = 3f }
    protected val outsidePaint = Paint().apply { color = 0x99000000.toInt() }

    fun registerWindowBoundsListener(listener: OnWindowBoundsChangeListener) { listeners.add(listener) }
    fun setOnPreTouchListener(listener: OnPreTouchListener?) { preTouchListener = listener }
    fun setSongDurationMs(ms: Float) { durationMs = ms; invalidate() }
    fun setSnappedToGrid(snap: Boolean) { snapOn = snap }
    fun setBpm(newBpm: Float) { tempo = newBpm }
    /**
     * Clamping to at least 1 keeps the snap step from dividing by zero.
     */
    fun setCurrentBeatGranularity(granularity: Int) { beatGranularity = granularity.coerceAtLeast(1) }
    fun setWindow(startMs: Float, endMs: Float) { windowStartMs = startMs; windowEndMs = endMs; invalidate() }
    fun refreshWindow() = invalidate()

    /**
     * A zero-width view maps every x to 0, and other results are clamped into 0..durationMs.
     */
    private fun xToMs(x: Float) = if (width <= 0) 0f else (x / width * durationMs).coerceIn(0f, durationMs)
    protected fun msToX(ms: Float) = if (durationMs <= 0f) 0f else ms / durationMs * width

    private fun snap(ms: Float): Float {
        if (!snapOn || tempo <= 0f) return ms
        // One step is a beat's ms divided by the granularity: at 120 bpm and granularity 4 a step
        // is 125 ms, so 310 ms gives 2.48, rounds to 2, and snaps to 250 ms.
        val step = 60000f / tempo / beatGranularity
        return ((ms / step).roundToInt() * step).coerceIn(0f, durationMs)
    }

    /** Moves a rule to a position as a drag does and reports the new bounds. */
    fun dragRuleTo(startRule: Boolean, ms: Float) {
        // Each rule is clamped against the other, so start stays at or before end.
        if (startRule) windowStartMs = snap(ms).coerceAtMost(windowEndMs) else windowEndMs = snap(ms).coerceAtLeast(windowStartMs)
        invalidate()
        // Copying to a list first means a listener that registers another during the callback does
        // not disturb the loop.
        listeners.toList().forEach { it.onWindowBoundsChanged(windowStartMs, windowEndMs) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false on down declines the gesture, so its MOVE and UP events do not
                // arrive here.
                if (preTouchListener?.onPreTouch() == false) return false
                val ms = xToMs(event.x)
                // Ties go to the start rule: with start 1000 and end 3000, a touch at 2000 ms
                // moves start.
                draggingStart = abs(ms - windowStartMs) <= abs(ms - windowEndMs)
            }
            MotionEvent.ACTION_MOVE -> {
                if (draggingStart) windowStartMs = snap(xToMs(event.x)).coerceAtMost(windowEndMs)
                else windowEndMs = snap(xToMs(event.x)).coerceAtLeast(windowStartMs)
                invalidate()
            }
            // MOVE only redraws, so lifting the finger is the only touch step that reports to the
            // listeners.
            MotionEvent.ACTION_UP -> dragRuleTo(draggingStart, if (draggingStart) windowStartMs else windowEndMs)
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val x1 = msToX(windowStartMs)
        val x2 = msToX(windowEndMs)
        canvas.drawRect(0f, 0f, x1, height.toFloat(), outsidePaint)
        canvas.drawRect(x2, 0f, width.toFloat(), height.toFloat(), outsidePaint)
        canvas.drawLine(x1, 0f, x1, height.toFloat(), rulePaint)
        canvas.drawLine(x2, 0f, x2, height.toFloat(), rulePaint)
    }
}
