/*
 * Checks how RemixliveBillingController gates paid items, under Robolectric with the app's own
 * Application class. The test fetches the singleton, drains the main looper, and reads the
 * first-query result and the authorization checks. It then feeds one purchase into
 * onPurchasesUpdated and reads the same checks again. The order matters, because the first checks
 * expect that nothing is owned yet.
 */
package com.evlevan.common.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.billing.BillingConstants;
import com.evlevan.remixlive.billing.RemixliveBillingController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** Paid features stay locked until the billing layer reports a purchase that unlocks them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class)
public class RemixliveBillingControllerTest {

    @Test
    public void gatedItemsAreRefusedUntilAPurchaseIsReported() {
        RemixliveBillingController controller = RemixliveBillingController.getInstance();
        assertNotNull(controller);
        // The assertion right after registering expects the listener to have been called already,
        // which needs the work queued on the main looper during getInstance to have run.
        shadowOf(Looper.getMainLooper()).idle();

        // No store answers here: the first query fails and nothing is owned.
        AtomicReference<Boolean> firstQuery = new AtomicReference<>();
        controller.registerOrCallFirstQueryInAppListener(firstQuery::set);
        assertEquals(Boolean.FALSE, firstQuery.get());
        assertFalse(controller.isInappAuthorized(BillingConstants.SKU_ADVANCED_EDIT));
        assertFalse(controller.isInAppPurchased(BillingConstants.SKU_TRANSPOSE));
        assertFalse(controller.isFxAuthorized(RLEngine.Fx_Type.REVERB));
        // DELAY is allowed while REVERB is refused, so the FX check gates some effects and not
        // others.
        assertTrue(controller.isFxAuthorized(RLEngine.Fx_Type.DELAY));

        // The essential FX bundle, as BillingManager reports a verified purchase.
        controller.onPurchasesUpdated(BillingResponseCode.Companion.getOK(), Collections.singletonList(
                new PurchaseDetail(BillingConstants.SKU_ESSENTIAL_FX, 1L, Purchase.PurchaseState.PURCHASED,
                        "token", true, "{}", "sig")));
        // After the bundle purchase, REVERB is authorized through isFxAuthorized.
        assertTrue(controller.isFxAuthorized(RLEngine.Fx_Type.REVERB));
        // The reverb SKU is still not counted as really purchased, and the advanced-edit item
        // stays locked. The bundle therefore widens FX access without marking single SKUs or other
        // items as bought.
        assertFalse(controller.isInAppProductIdReallyPurchased(BillingConstants.SKU_REVERB));
        assertFalse(controller.isInappAuthorized(BillingConstants.SKU_ADVANCED_EDIT));
    }
}
