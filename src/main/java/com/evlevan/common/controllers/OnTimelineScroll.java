package com.evlevan.common.controllers;

import android.view.View;

/**
 * Told when the view leading the timeline scroll has scrolled. A negative scrollX or scrollY means
 * that axis is not followed: the listener keeps its own position on it.
 */
public interface OnTimelineScroll {
    void onTimelineScroll(View masterTimelineView, int scrollX, int scrollY);
}
