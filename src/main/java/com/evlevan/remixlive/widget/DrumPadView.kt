package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.utils.ColorUtils
import com.evlevan.remixlive.R

/**
 * A pad of the drums grid: drawn as a loop pad, but it only follows its player's state (no
 * progress), and an empty pad takes one of two colours, left or right half of the grid.
 */
class DrumPadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LoopPadView(context, attrs, defStyleAttr) {

    override fun setupEmptyPad(padInfo: PadWrapperInfo?) {
        val col = getTag(R.id.colum_tag) as? Int ?: 0
        val numCols = resources.getInteger(R.integer.numCols)
        backgroundLayerDrawable.setCurrentColorID(ColorUtils.getColorIDForCol(if (col < numCols / 2) 0 else numCols - 1))
        invalidate()
    }
}
