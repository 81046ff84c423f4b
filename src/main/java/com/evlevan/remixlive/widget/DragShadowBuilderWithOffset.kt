package com.evlevan.remixlive.widget

import android.graphics.Point
import android.view.View

/**
 * Drag shadow of a view, held at the point where the drag started (the view's centre when no
 * point is given).
 */
class DragShadowBuilderWithOffset(private val touchPoint: Point?, view: View) : View.DragShadowBuilder(view) {

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint)
        touchPoint?.let { outShadowTouchPoint.set(it.x, it.y) }
    }
}
