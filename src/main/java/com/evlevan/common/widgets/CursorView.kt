package com.evlevan.common.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.evlevan.common.R

/**
 * Play position cursor: a thin bar filling the view, moved by its owner through its translation.
 * With a wrap_content width it is 2dp wide.
 */
open class CursorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    protected val cursorThickness: Int = (2 * resources.displayMetrics.density + 0.5f).toInt()

    private val cursorPaint = Paint().apply {
        color = ResourcesCompat.getColor(resources, R.color.colorAccent, null)
        style = Paint.Style.FILL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(cursorThickness, widthMeasureSpec),
            MeasureSpec.getSize(heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), cursorPaint)
    }
}
