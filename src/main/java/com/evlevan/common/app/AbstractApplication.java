package com.evlevan.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * Base application of the pads products: the product id handed to the engine, the app's version
 * code, a static application context, and the activity currently in front (mainActivity), which
 * the controllers use to show their dialogs.
 */
public abstract class AbstractApplication extends MvApplication {

    /**
     * Product id given to the engine; 0 is this app. Set by the product's application class.
     */
    public static int TARGET_PRODUCT;

    /**
     * The installed version code, read at start.
     */
    public static int VERSION_CODE;

    private static Context context;

    public Activity mainActivity;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        try {
            VERSION_CODE = (int) PackageInfoCompat.getLongVersionCode(
                    getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                mainActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mainActivity == activity) {
                    mainActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
