package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A parameter button: its label (the contentDescription in the layout) over the current value. */
class RemixliveLabelledEditButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val label = TextView(context)
    private val value = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        label.text = contentDescription ?: ""
        label.setTextColor(0xFFB3B3B3.toInt())
        value.setTextColor(0xFFFFFFFF.toInt())
        addView(label)
        addView(value)
    }

    private var selectedValueColor = 0xFFFFFFFF.toInt()

    fun setValue(text: String?) { value.text = text }

    /** The value's colour while the button is selected (white otherwise). */
    fun setSelectedValueColor(color: Int) { selectedValueColor = color; refreshValueColor() }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        refreshValueColor()
    }

    // The View constructor may select the button before value exists.
    private fun refreshValueColor() = (value as TextView?)?.setTextColor(if (isSelected) selectedValueColor else 0xFFFFFFFF.toInt())

    fun getValue(): String = value.text.toString()
}
