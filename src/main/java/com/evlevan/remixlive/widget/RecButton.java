/*
 * Extends the platform Button with a private boolean flag that starts false, while each of its
 * four constructors hands its arguments unchanged to the matching Button constructor.
 */
package com.evlevan.remixlive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public final class RecButton extends Button {

    private boolean isWaitingRecord = false;

    /**
     * The four-argument View constructor taking a default style resource exists only from API
     * level 21, so this form is usable only on those devices.
     */
    public RecButton(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RecButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecButton(Context context) {
        super(context);
    }
}
