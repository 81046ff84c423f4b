package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.evlevan.common.controllers.PackController
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.utils.ColorUtils
import com.evlevan.remixlive.R
import kotlin.math.max
import kotlin.math.min

/**
 * A pad of the loops grid: its name, its quantize, and while it plays a bar of its progress
 * through the loop.
 */
open class LoopPadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RemixliveAbstractPadView(context, attrs, defStyleAttr) {

    /** Progress through the sample while it plays, 0 to 1. */
    var progress = 0f
        private set

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    override fun onPlayerStateChanged(state: Int) {
        if (state != RLPlayer.PLAYER_ON) progress = 0f
        invalidate()
    }

    open fun playerProgressChanged(progress: Float) {
        this.progress = progress
        invalidate()
    }

    open fun playerStepChanged(step: Int) {
        invalidate()
    }

    override fun setupEmptyPad(padInfo: PadWrapperInfo?) {
        val col = padInfo?.mixColIndex ?: getTag(R.id.colum_tag) as? Int ?: 0
        backgroundLayerDrawable.setCurrentColorID(ColorUtils.getColorIDForCol(col))
        invalidate()
    }

    override fun setupPadWithNewInfos(padInfo: PadWrapperInfo, paramKeys: Set<Int>) {
        backgroundLayerDrawable.setCurrentColorID(padColorId(padInfo))
        invalidate()
    }

    /** The colour of the pad's mixer track, else the colour of its column. */
    protected open fun padColorId(padInfo: PadWrapperInfo): Int {
        val trackColorId = PackController.instance?.getTrackControllerAt(padInfo.mixColIndex)?.trackInfo?.colorId ?: -1
        return if (trackColorId >= 0) trackColorId else ColorUtils.getColorIDForCol(padInfo.mixColIndex)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        padNameTextPaint.textSize = max(min(w, h) * 0.18f, resources.getDimension(R.dimen.pad_text_size))
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        drawPadTexts(canvas)
        if (isSelected && !isEmpty) {
            val barHeight = height * 0.06f
            canvas.drawRect(0f, height - barHeight, width * progress, height.toFloat(), progressPaint)
        }
        drawPadMarks(canvas)
    }

    /** The name in the middle (dark on a playing pad) and the quantize at the top end. */
    protected fun drawPadTexts(canvas: Canvas) {
        padNameTextPaint.color = if (isSelected) Color.BLACK else Color.WHITE
        padNameTextLayout = checkTextLayoutIfNeeded(padNameTextLayout, padName, padNameTextPaint)
        padNameTextLayout?.let {
            canvas.save()
            canvas.translate(paddingLeft.toFloat(), (height - it.height) * 0.5f)
            it.draw(canvas)
            canvas.restore()
        }
        quantizeTextLayout?.let {
            canvas.save()
            canvas.translate(paddingLeft.toFloat(), height * 0.05f)
            it.draw(canvas)
            canvas.restore()
        }
    }

    /** A white corner while the song timeline drives the pad; a dark veil when its pack is locked. */
    protected fun drawPadMarks(canvas: Canvas) {
        if (isControlledByTimeline) {
            val size = min(width, height) * 0.2f
            canvas.drawRect(0f, 0f, size, size * 0.25f, progressPaint)
        }
        if (getLockedPad()) {
            progressPaint.color = LOCKED_VEIL_COLOR
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), progressPaint)
            progressPaint.color = Color.WHITE
        }
    }

    companion object {
        private const val LOCKED_VEIL_COLOR = 0x99000000.toInt()
    }
}
