package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The song's loop range over the timeline; selected while the loop is on. */
class SongSequenceLoopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs)
