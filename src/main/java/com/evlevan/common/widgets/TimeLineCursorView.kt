package com.evlevan.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Play position cursor of the step sequencer timeline (TimeLineView): a bar across the timeline,
 * thin along the time axis, moved by translation to the playing step.
 */
class TimeLineCursorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CursorView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val timeLineView = (parent as? View)?.parent as? TimeLineView
        if (timeLineView?.orientation == TimeLineView.HORIZONTAL) {
            setMeasuredDimension(cursorThickness, MeasureSpec.getSize(heightMeasureSpec))
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), cursorThickness)
        }
    }
}
