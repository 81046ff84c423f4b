package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** The record start button of the pattern record bar (content_record_pattern): a plain button. */
class PadRecordButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs)
