/*
 * Counts the app's started activities through lifecycle callbacks registered in onCreate, so
 * subclasses must call super.onCreate for the events to fire. When an activity starts while the
 * app is marked as in the background, each registered listener gets appComeToForeground. When a
 * stop brings the count to zero and the activity is not being recreated, the app is marked as in
 * the background and each listener gets appGoToBackground. The listener set is shared by both
 * callbacks.
 */
package com.evlevan.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base application: tells the registered listeners (the engine services) when the app's last
 * visible activity goes away and when an activity becomes visible again.
 */
public class MvApplication extends Application {

    public interface AppBackgroundListener {
        void appGoToBackground(Activity activity);

        void appComeToForeground(Activity activity);
    }

    /**
     * A copy-on-write set ignores a listener added twice, and its loops run over a snapshot, so a
     * listener registered during a notification does not disturb the loop.
     */
    private final Set<AppBackgroundListener> appBackgroundListeners = new CopyOnWriteArraySet<>();
    private int startedActivities = 0;
    /**
     * Starts true so that the very first activity start is reported as coming to the foreground.
     */
    private boolean inBackground = true;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                if (inBackground) {
                    inBackground = false;
                    for (AppBackgroundListener listener : appBackgroundListeners) {
                        listener.appComeToForeground(activity);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Going from activity A to B starts B before A stops, so the count runs 1, 2, 1
                // and no background event is sent. On a configuration change, inBackground stays
                // false, so the recreated activity's start sends no foreground event.
                startedActivities--;
                // An activity recreated for a configuration change starts again right away.
                if (startedActivities == 0 && !activity.isChangingConfigurations()) {
                    inBackground = true;
                    for (AppBackgroundListener listener : appBackgroundListeners) {
                        listener.appGoToBackground(activity);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void registerAppBackgroundListener(AppBackgroundListener listener) {
        appBackgroundListeners.add(listener);
    }
}
