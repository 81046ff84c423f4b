package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A column header that is activated while the list is sorted by its column, with an arrow for the direction. */
class SortingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setSort(sorted: Boolean, descending: Boolean) {
        isActivated = sorted
        val arrow = if (!sorted) 0 else if (descending) android.R.drawable.arrow_down_float else android.R.drawable.arrow_up_float
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, arrow, 0)
    }
}
