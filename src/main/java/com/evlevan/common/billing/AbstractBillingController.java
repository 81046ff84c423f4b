package com.evlevan.common.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evlevan.common.nativeInterface.RLEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Ownership of the store products, from the purchases BillingManager reports. A product is owned
 * only through a purchase the billing library reported (and whose signature checked out); before
 * the first answer, or when the store cannot be reached, nothing is owned.
 *
 * The app creates one controller (a product-specific subclass) at start; getInstance returns it.
 */
public abstract class AbstractBillingController implements BillingManager.BillingUpdatesListener {

    /**
     * Told each time the list of purchases has been refreshed.
     */
    public interface BillingPurchasesListener {
        void onPurchasesUpdated();
    }

    /**
     * Told once, when the first purchase query has succeeded or failed.
     */
    public interface QueryPurchaseListener {
        void onQueryPurchasesDone(boolean success);
    }

    protected static AbstractBillingController instance;

    public static AbstractBillingController getInstance() {
        return instance;
    }

    protected final Context context;
    protected final BillingManager billingManager;

    // Replaced as a whole on each update, so readers on other threads see a complete list.
    private volatile List<PurchaseDetail> purchases = Collections.emptyList();

    // 0 while the first query is pending, 1 once it succeeded, -1 if it failed.
    private int firstQueryState = 0;
    private final Set<QueryPurchaseListener> firstQueryListeners = new HashSet<>();
    private final Set<BillingPurchasesListener> purchasesListeners = new CopyOnWriteArraySet<>();

    protected AbstractBillingController(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        billingManager = new BillingManager(this.context, this, base64PublicKey, false);
        instance = this;
        billingManager.startSetup();
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    //region Products of the app

    /**
     * The products a bundle product unlocks, without the bundle itself; empty for a plain product.
     */
    protected abstract Set<String> getSkusIncludedInBundle(String bundleSku);

    /**
     * The subscriptions that unlock every product.
     */
    protected abstract Set<String> getSubscriptionSkus();

    /**
     * The product that unlocks an effect, or null for an effect that is not sold.
     */
    protected abstract String getSkuForFx(RLEngine.Fx_Type fx);

    //endregion

    //region Ownership

    /**
     * True only if this very product was bought (not through a bundle or a subscription).
     */
    public boolean isInAppProductIdReallyPurchased(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return false;
        }
        for (PurchaseDetail purchase : purchases) {
            if (TextUtils.equals(purchase.getSku(), sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if the product was bought, by itself or through a bundle that contains it.
     */
    public boolean isInAppPurchased(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return false;
        }
        for (PurchaseDetail purchase : purchases) {
            if (TextUtils.equals(purchase.getSku(), sku)
                    || getSkusIncludedInBundle(purchase.getSku()).contains(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if the user may use the product: bought (by itself or through a bundle) or unlocked by
     * a subscription.
     */
    public boolean isInappAuthorized(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return false;
        }
        return hasSubscription() || isInAppPurchased(sku);
    }

    /**
     * Effects that are not sold are always usable; the others need their product.
     */
    public boolean isFxAuthorized(RLEngine.Fx_Type fx) {
        String sku = getSkuForFx(fx);
        return sku == null || isInappAuthorized(sku);
    }

    public boolean hasSubscription() {
        Set<String> subscriptionSkus = getSubscriptionSkus();
        for (PurchaseDetail purchase : purchases) {
            if (subscriptionSkus.contains(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }

    public int getNumPurchases() {
        return purchases.size();
    }

    //endregion

    //region Store requests

    public void buySkuItem(String sku, Activity activity) {
        buySkuItem(sku, activity, "inapp");
    }

    /**
     * Starts the store's purchase flow. skuType is the library's product type, "inapp" or "subs".
     * When billing could not be set up, the user is told why and the setup is tried again.
     */
    public void buySkuItem(String sku, Activity activity, String skuType) {
        if (TextUtils.isEmpty(sku) || activity == null) {
            return;
        }
        if (billingManager.getBillingSetupResponseCode() != BillingSetupResponseCode.Companion.getOK()) {
            billingManager.resolveBillingSetupFailure(activity);
            billingManager.refreshSetupIfNeeded();
            return;
        }
        SkuType type = "subs".equals(skuType) ? SkuType.Subscription : SkuType.Inapp;
        billingManager.launchPurchaseFlow(activity, sku, type);
    }

    public void queryBillingObjectsAsync(SkuType skuType, List<String> skuList, QueryBillingDetailsListener listener) {
        billingManager.queryBillingObjectsAsync(skuType, skuList, listener);
    }

    //endregion

    //region Listeners

    public void addPurchaseUpdateListener(BillingPurchasesListener listener) {
        if (listener != null) {
            purchasesListeners.add(listener);
        }
    }

    public void removePurchaseUpdateListener(BillingPurchasesListener listener) {
        purchasesListeners.remove(listener);
    }

    /**
     * Calls the listener at once if the first purchase query is over, or when it ends.
     */
    public void registerOrCallFirstQueryInAppListener(QueryPurchaseListener listener) {
        if (firstQueryState != 0) {
            listener.onQueryPurchasesDone(firstQueryState > 0);
        } else {
            firstQueryListeners.add(listener);
        }
    }

    private void callFirstQueryListenersAndClear(boolean success) {
        List<QueryPurchaseListener> listeners = new ArrayList<>(firstQueryListeners);
        firstQueryListeners.clear();
        for (QueryPurchaseListener listener : listeners) {
            listener.onQueryPurchasesDone(success);
        }
    }

    //endregion

    //region BillingManager.BillingUpdatesListener

    @Override
    public void onBillingClientSetupFinished() {
        // On success the purchases query follows and ends the first query; a failed setup ends it
        // here, since no purchases will come.
        if (billingManager.getBillingSetupResponseCode() != BillingSetupResponseCode.Companion.getOK()
                && firstQueryState == 0) {
            firstQueryState = -1;
            callFirstQueryListenersAndClear(false);
        }
    }

    /**
     * Receives the full list of verified purchases BillingManager holds, on the main thread.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<PurchaseDetail> purchases) {
        if (responseCode == BillingResponseCode.Companion.getITEM_ALREADY_OWNED()) {
            // The store knows of a purchase the list lacks: ask for the purchases again.
            billingManager.queryPurchases();
            return;
        }
        if (responseCode != BillingResponseCode.Companion.getOK()) {
            return;
        }
        this.purchases = new ArrayList<>(purchases);
        firstQueryState = 1;
        callFirstQueryListenersAndClear(true);
        for (BillingPurchasesListener listener : purchasesListeners) {
            listener.onPurchasesUpdated();
        }
    }

    @Override
    public void onConsumeFinished(String token, int result) {
    }

    //endregion
}
