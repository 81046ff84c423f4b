package com.evlevan.remixlive.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.billing.RemixliveBillingController;

/**
 * The purchase popup shown where a gated action is refused: it names the locked feature and lets
 * the user buy it through the billing controller.
 */
public final class InAppUtils {

    private InAppUtils() {
    }

    public static void displayPopupPurchaseForProductId(Activity activity, String productId) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity, R.style.dialog_rl)
                .setTitle(R.string.feature_locked)
                .setMessage(activity.getString(R.string.feature_locked_message, productId))
                .setPositiveButton(R.string.unlock, (dialog, which) ->
                        RemixliveBillingController.getInstance().buySkuItem(productId, activity))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
