package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView

/** A column header icon that is activated while the list is sorted by its column, with an arrow over it for the direction. */
class SortingImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    fun setSort(sorted: Boolean, descending: Boolean) {
        isActivated = sorted
        val arrow = if (descending) android.R.drawable.arrow_down_float else android.R.drawable.arrow_up_float
        foreground = if (sorted) AppCompatResources.getDrawable(context, arrow) else null
    }
}
