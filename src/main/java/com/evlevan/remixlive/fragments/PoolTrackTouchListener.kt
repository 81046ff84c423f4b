package com.evlevan.remixlive.fragments

import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import com.evlevan.remixlive.adapters.SongSequencePoolTrackAdapter
import kotlin.math.abs

/**
 * Touches on the pool's track rows: the gesture detector gets them all (long press), and a row
 * dragged past the touch slop starts a drag of that track. On a phone only a sideways move drags,
 * so an upward or downward one still scrolls the list.
 */
class PoolTrackTouchListener(
    private val isTablet: Boolean,
    private val gestureDetector: GestureDetector
) : RecyclerView.OnItemTouchListener {

    private var downX = 0f
    private var downY = 0f
    private var dragStarted = false

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                dragStarted = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragStarted) return false
                val slop = ViewConfiguration.get(rv.context).scaledTouchSlop
                val dx = abs(e.x - downX)
                val dy = abs(e.y - downY)
                val drags = if (isTablet) dx > slop || dy > slop else dx > slop && dx > dy
                if (!drags) return false
                val child = rv.findChildViewUnder(downX, downY) ?: return false
                val adapter = rv.adapter as? SongSequencePoolTrackAdapter ?: return false
                dragStarted = true
                adapter.listener.onItemDragTouch(Point((downX - child.left).toInt(), (downY - child.top).toInt()), child)
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
