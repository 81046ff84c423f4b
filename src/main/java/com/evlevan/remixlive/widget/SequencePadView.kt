package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.utils.ColorUtils

/**
 * A pad of the sequences grid: drawn as a loop pad in the sequence colour; it redraws when its
 * sequence's notes change.
 */
class SequencePadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LoopPadView(context, attrs, defStyleAttr) {

    fun sequenceUpdated(updated: Int) {
        invalidate()
    }

    override fun setupEmptyPad(padInfo: PadWrapperInfo?) {
        backgroundLayerDrawable.setCurrentColorID(ColorUtils.SEQUENCE_COLOR_ID)
        invalidate()
    }

    override fun padColorId(padInfo: PadWrapperInfo): Int = ColorUtils.SEQUENCE_COLOR_ID
}
