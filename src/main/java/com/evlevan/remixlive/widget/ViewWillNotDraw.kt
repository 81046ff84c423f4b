package com.evlevan.remixlive.widget

import android.view.View

/** View.willNotDraw() and setWillNotDraw() as one property. */
var View.willNotDraw: Boolean
    get() = willNotDraw()
    set(value) = setWillNotDraw(value)
