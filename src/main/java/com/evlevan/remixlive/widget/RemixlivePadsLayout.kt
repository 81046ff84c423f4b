package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.evlevan.common.widgets.PadsLayout

/**
 * The pads grid of the pads screen, with its overlays (the edit pad and the sequence record
 * mark) over the pads: they take the size of a pad at the grid's origin and are moved onto a pad
 * by translation.
 */
class RemixlivePadsLayout(context: Context, attrs: AttributeSet?) : PadsLayout<RemixliveAbstractPadView>(context, attrs) {

    private val overlays = mutableListOf<View>()

    fun setAndAddOverlayPadViews(editPadView: EditPadView?, recPadView: View?) {
        for (overlay in listOfNotNull(editPadView, recPadView)) {
            overlays.add(overlay)
            addView(overlay)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        for (overlay in overlays) overlay.layout(0, 0, padWidth, padHeight)
    }
}
