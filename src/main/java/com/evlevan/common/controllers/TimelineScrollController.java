package com.evlevan.common.controllers;

import android.view.View;

import androidx.annotation.Nullable;

import com.evlevan.common.widgets.TimeLineView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the views of the sequencer timeline (the note area, its rule, the pad rule...) scrolled
 * together. The view the user touches becomes the master: its scroll changes are passed on to
 * every OnTimelineScroll listener, on the axes it leads.
 */
public final class TimelineScrollController {

    private static TimelineScrollController instance;

    public static TimelineScrollController getInstance() {
        if (instance == null) {
            instance = new TimelineScrollController();
        }
        return instance;
    }

    private final List<OnTimelineScroll> timelineScrollListeners = new ArrayList<>();

    @Nullable
    private TimeLineView timeline;

    @Nullable
    private View masterView;
    private boolean masterScrollsX;
    private boolean masterScrollsY;

    private final View.OnScrollChangeListener masterScrollChangeListener = new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (v != masterView) return;
            dispatchScroll(v, masterScrollsX ? scrollX : -1, masterScrollsY ? scrollY : -1);
        }
    };

    private TimelineScrollController() {
    }

    /**
     * The timeline shown, or null when its view goes away. Changing it drops the master view.
     */
    public void setTimeline(@Nullable TimeLineView timeLineView) {
        if (timeline == timeLineView) return;
        timeline = timeLineView;
        clearMasterView();
    }

    @Nullable
    public TimeLineView getTimeline() {
        return timeline;
    }

    public void addTimelineScrollListener(OnTimelineScroll listener) {
        if (!timelineScrollListeners.contains(listener)) {
            timelineScrollListeners.add(listener);
        }
    }

    public void removeTimelineScrollListener(OnTimelineScroll listener) {
        timelineScrollListeners.remove(listener);
    }

    /**
     * Makes view the master of the scroll, leading the X and/or Y axis.
     */
    public void updateMasterView(View view, boolean scrollX, boolean scrollY) {
        if (masterView != view) {
            clearMasterView();
            masterView = view;
            view.setOnScrollChangeListener(masterScrollChangeListener);
        }
        masterScrollsX = scrollX;
        masterScrollsY = scrollY;
    }

    private void clearMasterView() {
        if (masterView != null) {
            masterView.setOnScrollChangeListener(null);
            masterView = null;
        }
    }

    private void dispatchScroll(View master, int scrollX, int scrollY) {
        for (OnTimelineScroll listener : new ArrayList<>(timelineScrollListeners)) {
            listener.onTimelineScroll(master, scrollX, scrollY);
        }
    }
}
