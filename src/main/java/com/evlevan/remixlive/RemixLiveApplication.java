package com.evlevan.remixlive;

import com.evlevan.common.app.AbstractApplication;
import com.evlevan.common.utils.StoreJSON;
import com.evlevan.remixlive.billing.RemixliveBillingController;
import com.evlevan.remixlive.controllers.AIModelDownloadManager;

/**
 * The app's Application class (named in the manifest): sets the product id and creates the
 * process-wide helpers, the store catalogue and the billing controller that the whole app asks
 * about purchases.
 */
public class RemixLiveApplication extends AbstractApplication {

    @Override
    public void onCreate() {
        TARGET_PRODUCT = 0;
        super.onCreate();
        StoreJSON.createInstance(this);
        new RemixliveBillingController(this);
        AIModelDownloadManager.Companion.createInstance(this);
    }
}
