package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.evlevan.common.controllers.PackController
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.remixlive.R

/**
 * The overlay of the pad being edited: a white frame with a banner (at the side of the pad when
 * the edit panel is beside the grid, on top of it otherwise) that is dragged to move the pad.
 */
class EditPadView(context: Context) : View(context) {

    private var gridType = 0
    private var horizontalEdit = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val bannerHeight = resources.getDimensionPixelSize(R.dimen.edit_pad_icon_size)

    fun setGridtype(gridType: Int) {
        this.gridType = gridType
    }

    fun setDisplayHorizontalEdit(horizontal: Boolean) {
        horizontalEdit = horizontal
        invalidate()
    }

    /** The player of the pad selected in this grid, which the overlay stands on. */
    fun getPlayerIdx(): Int {
        val padIndex = PackController.instance?.getPadIndexSelectionLiveDataFor(gridType)?.value ?: 0
        return RLPlayer.playerIndexFromPadIndex(gridType, padIndex)
    }

    fun getPadEditBannerHeight(): Int = bannerHeight

    override fun onDraw(canvas: Canvas) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.displayMetrics.density * 2
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.style = Paint.Style.FILL
        if (horizontalEdit) {
            canvas.drawRect(width - bannerHeight.toFloat(), 0f, width.toFloat(), height.toFloat(), paint)
        } else {
            canvas.drawRect(0f, 0f, width.toFloat(), bannerHeight.toFloat(), paint)
        }
    }
}
