/*
 * Tracks which in-app items the user owns and runs the purchase flow through IabHelper, keeping
 * the results in the static inAppInformation map that isInAppPurchased reads. The constructor
 * starts helper setup. On success it registers a purchases-updated receiver and queries the
 * inventory, and mGotInventoryListener copies purchases and store details into the map through
 * retrieveUserInApp. inventoryFirstQueryState records how the first query ended, so listeners that
 * register through registerOrCallFirstQueryInAppListener are answered either at once or when the
 * query finishes. Buying a pack marks each item in its member set as owned, and ownership checks
 * accept a member item when its pack is owned.
 */
package com.evlevan.remixlive.vending;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.objects.InAppDesc;
import com.evlevan.remixlive.utils.RLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives purchases-updated broadcasts through receivedBroadcast and answers them by querying the
 * inventory again.
 */
public final class IabManager implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Request code handed to launchPurchaseFlow. Activity results reach the helper through
     * handleActivityResult.
     */
    public final static int RC_REQUEST = 11111;   // some arbitrary number to associate with purchase
    //----------------------- instances -----------------------------
    // Is the billing service available?
    public static boolean IS_SUPPORTED = true;
    /**
     * Application context, so toasts and the registered receiver do not hold on to the Context
     * given to the constructor.
     */
    private final Context mApplicationContext;
    private IabHelper mIabHelper;
    /**
     * Created and registered only after setup succeeds, so it stays null when setup fails.
     */
    private IabBroadcastReceiver mIabBroadcastReceiver;
    private static final String TAG = "IabManager";
    /**
     * 0 while the first inventory query is pending, 1 after it succeeded, -1 after setup or the
     * query failed. Every successful query sets it to 1 and every failed one sets it to -1.
     */
    private int inventoryFirstQueryState = 0;

    //-------------------------- SKUs -------------------------------
    public final static String SKU_ESSENTIAL_FX = "com.evlevan.livepad.essentialfx";
    public final static String SKU_FLANGER = "com.evlevan.livepad.flanger";
    public final static String SKU_REVERB = "com.evlevan.livepad.reverb";
    public final static String SKU_PING_PONG_DELAY = "com.evlevan.livepad.pingpongdelay";
    public final static String SKU_WHOOSH = "com.evlevan.livepad.whoosh";
    /**
     * Items covered by SKU_ESSENTIAL_FX. Owning that pack counts as owning each of them in
     * isInAppPurchased, buyInapp and the purchase callback.
     */
    public static Set<String> essentialFXSkuAvailables;

    public final static String SKU_FEATURES_PACK = "com.evlevan.livepad.fullfeature";
    public final static String SKU_UNLIMITED_RECORD = "com.evlevan.livepad.unlimitedrecord";
    public final static String SKU_TRANSPOSE = "com.evlevan.livepad.transpose";
    public final static String SKU_ADVANCED_EDIT = "com.evlevan.livepad.advancedsampleediting";
    public final static String SKU_IMPORT_EXPORT = "com.evlevan.livepad.importsamples";
    public final static String SKU_HQ_RECORDING = "com.evlevan.livepad.hqrecording";
    public final static String SKU_EDIT_COLORS = "com.evlevan.livepad.editcolors";
    public final static String SKU_RECORD_SEQUENCE = "com.evlevan.livepad.sequencerecording";
    /**
     * Items covered by SKU_FEATURES_PACK, used the same way as essentialFXSkuAvailables.
     */
    public static Set<String> featuresPackSkuAvailables;

    public interface ServiceRebindListener {
        void onServiceRebound();
    }

    /**
     * holds the known information about in app billing items
     */
    public final static Map<String, InAppDesc> inAppInformation = new LinkedHashMap<>();

    static {
        essentialFXSkuAvailables = new HashSet<>();
        essentialFXSkuAvailables.add(SKU_FLANGER);
        essentialFXSkuAvailables.add(SKU_REVERB);
        essentialFXSkuAvailables.add(SKU_PING_PONG_DELAY);
        essentialFXSkuAvailables.add(SKU_WHOOSH);

        // Every SKU gets an entry here, packs included, so isInAppPurchased can call
        // get(SKU_ESSENTIAL_FX) and get(SKU_FEATURES_PACK) without a null check. Insertion order
        // sets the order of the pack loops in the purchase callback.
        inAppInformation.put(SKU_ESSENTIAL_FX, new InAppDesc(SKU_ESSENTIAL_FX));
        inAppInformation.put(SKU_FLANGER, new InAppDesc(SKU_FLANGER));
        inAppInformation.put(SKU_REVERB, new InAppDesc(SKU_REVERB));
        inAppInformation.put(SKU_PING_PONG_DELAY, new InAppDesc(SKU_PING_PONG_DELAY));
        inAppInformation.put(SKU_WHOOSH, new InAppDesc(SKU_WHOOSH));

        featuresPackSkuAvailables = new HashSet<>();
        featuresPackSkuAvailables.add(SKU_UNLIMITED_RECORD);
        featuresPackSkuAvailables.add(SKU_TRANSPOSE);
        featuresPackSkuAvailables.add(SKU_ADVANCED_EDIT);
        featuresPackSkuAvailables.add(SKU_IMPORT_EXPORT);
        featuresPackSkuAvailables.add(SKU_HQ_RECORDING);
        featuresPackSkuAvailables.add(SKU_EDIT_COLORS);
        featuresPackSkuAvailables.add(SKU_RECORD_SEQUENCE);

        inAppInformation.put(SKU_FEATURES_PACK, new InAppDesc(SKU_FEATURES_PACK));
        inAppInformation.put(SKU_UNLIMITED_RECORD, new InAppDesc(SKU_UNLIMITED_RECORD));
        inAppInformation.put(SKU_TRANSPOSE, new InAppDesc(SKU_TRANSPOSE));
        inAppInformation.put(SKU_ADVANCED_EDIT, new InAppDesc(SKU_ADVANCED_EDIT));
        inAppInformation.put(SKU_IMPORT_EXPORT, new InAppDesc(SKU_IMPORT_EXPORT));
        inAppInformation.put(SKU_HQ_RECORDING, new InAppDesc(SKU_HQ_RECORDING));
        inAppInformation.put(SKU_EDIT_COLORS, new InAppDesc(SKU_EDIT_COLORS));
        inAppInformation.put(SKU_RECORD_SEQUENCE, new InAppDesc(SKU_RECORD_SEQUENCE));
    }


    /**
     * Setup runs asynchronously, so right after construction isIabSetup may still be false and
     * inventoryFirstQueryState is still 0.
     */
    public IabManager(Context context) {
        // Builds the string handed to IabHelper from literals, from RLUtils.getTruc() and from the
        // two key builders, which field initializers have already filled before this body runs.
        // reverse() changes those builders in place, so they hold reversed text after this line.
        StringBuilder public_key_string = new StringBuilder("MNBgkqhki");
        public_key_string.append(keyPartOne.reverse().toString()).append(keyPartTwo.reverse().toString());
        // Inserting at index 1 puts this text after the first character, so the order of this step
        // and the appends matters.
        public_key_string.insert(1, "IIBIjA");
        public_key_string.append("iX88dOALJ2jOEAc32xK8kZKXslKgMVbojmE+j1uy").append(RLUtils.getTruc()).append("gfhuzKsYSqEYhBbk9VvtHzlJl+cSTG5QZ1wl8vJBGhaf7FqDkVHdr4smC6+JAUccLp5TJLgx54ZeVVzOEbRk9hn8FVQ4JaBdPziE+ffv/M6YbRpSw");
        public_key_string.append("IbO6TOl8+mCcBg/7LSZvIJubFCopCGNedsu2rZKXELhuWPXzwep6sTtSvB0rSXGozeawecMQPGpQdfdAHOTPKVl1bNfQJAukt2F5o+8OEp92huwIDAQAB");
        mApplicationContext = context.getApplicationContext();
        mIabHelper = new IabHelper(mApplicationContext, public_key_string.toString());
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // When setup fails, the state becomes -1 and pending first-query listeners get
                // false. No receiver is registered and no inventory query starts.
                if (!result.isSuccess()) {
                    Log.w("InAppBilling", "There was an issue with inAppBilling : " + result);
                    FirebaseCrash.log("Issue with inAppBilling : " + result);
                    inventoryFirstQueryState = -1;
                    callFirstQueryListenerAndClear(false);
                } else {
                    //---- Setup BroadCast Receiver -----
                    mIabBroadcastReceiver = new IabBroadcastReceiver(IabManager.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    mApplicationContext.registerReceiver(mIabBroadcastReceiver, broadcastFilter);

                    //---- then query inventory ----
                    if (!mIabHelper.mAsyncInProgress) {
                        // When another async operation is already running, no query starts here
                        // and the state stays 0 until a later query, for example one triggered by
                        // the broadcast, completes.
                        mIabHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                }
            }
        });
    }

    // Listener that's called when we finish querying the items we own,
    //     after the Helper has finished setting up or when a purchase update is received.
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            // Every inventory query started with this listener ends here, whether from setup, a
            // broadcast or buyInapp. A failure marks the state -1 and answers pending listeners
            // with false. A success updates inAppInformation first, so listeners that are called
            // next already see current ownership.
            if (result.isFailure()) {
                Log.w("InAppBilling", "Failed to query inventory : " + result);
                inventoryFirstQueryState = -1;
                callFirstQueryListenerAndClear(false);
            } else {
                retrieveUserInApp(inv, inAppInformation, false);
                inventoryFirstQueryState = 1;
                callFirstQueryListenerAndClear(true);
            }

        }

    };

    /**
     * When the first query has already finished, the listener is called at once with true for
     * state 1 and false for -1. Otherwise it waits in queryInAppBillingListeners until
     * callFirstQueryListenerAndClear runs.
     */
    public void registerOrCallFirstQueryInAppListener(QueryInAppBillingListener queryInAppListener) {
        if (inventoryFirstQueryState != 0) {
            queryInAppListener.onQueryDone(inventoryFirstQueryState > 0);
        } else {
            queryInAppBillingListeners.add(queryInAppListener);
        }
    }

    public boolean isIabSetup() {
        return mIabHelper.mSetupDone;
    }

    public boolean isPlayStoreServiceBound() {
        return mIabHelper.mService != null;
    }

    /**
     * The listener is handed to IabHelper.rebindService, and its onServiceRebound is the hook for
     * retrying once the service is back.
     */
    public void rebindIabToPlayStoreService(ServiceRebindListener serviceRebindListener) {
        mIabHelper.rebindService(serviceRebindListener);
    }

    /**
     * Blocking query that runs only off the main thread. It returns null on the main thread, when
     * the helper has no bound service, or when queryInventory throws IabException.
     */
    public List<InAppDesc> getInAppsSync(Map<String, InAppDesc> skusToFind) {
        if (!(Looper.getMainLooper() == Looper.myLooper())) {
            try {
                if (mIabHelper.mService != null) {
                    // The first argument asks for store details of the requested SKUs as well as
                    // purchases.
                    Inventory inventory = mIabHelper.queryInventory(true, new ArrayList<>(skusToFind.keySet()), null);
                    // The caller's map is updated in place. With a non-empty map, SKUs the store
                    // returned no details for are removed, so the returned list holds only items
                    // the store knows. Example: for {A, B} where only A has details, the list
                    // holds just A's InAppDesc.
                    retrieveUserInApp(inventory, skusToFind, skusToFind.size() > 0);
                    return new ArrayList<>(skusToFind.values());
                }
            } catch (IabException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public void getInAppsAsync(List<String> skusToFind, IabHelper.QueryInventoryFinishedListener queryFinishedListener) {
        mIabHelper.queryInventoryAsync(true, skusToFind, queryFinishedListener);
    }

    //Called when broadcast receiver detect PURCHASE_UPDATE action
    @Override
    public void receivedBroadcast() {
        // A full requery through mGotInventoryListener refreshes ownership and sets
        // inventoryFirstQueryState again.
        mIabHelper.queryInventoryAsync(mGotInventoryListener);
    }

    /**
     * Writes ownership and store details into the InAppDesc values of inAppsMap. A null inventory
     * leaves the map as it is.
     */
    private void retrieveUserInApp(Inventory inv, Map<String, InAppDesc> inAppsMap, boolean skuDetailsWereAsked) {
        if (inv != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Map<String, InAppDesc> nonFilteredInAppsMap = new HashMap<>(inAppsMap);
            for (final Map.Entry<String, InAppDesc> inAppEntry : nonFilteredInAppsMap.entrySet()) {
                Purchase purchaseFound = inv.getPurchase(inAppEntry.getKey());
                SkuDetails skuDetails = inv.getSkuDetails(inAppEntry.getKey());
                final InAppDesc inAppDesc = inAppEntry.getValue();
                // Ownership is recomputed on every query, so an item missing from the inventory
                // goes back to false.
                inAppDesc.ownedByUser = purchaseFound != null && verifyDeveloperPayload(purchaseFound);
                if (skuDetails != null) {
                    inAppDesc.price = skuDetails.getPrice();
                    inAppDesc.title = skuDetails.getTitle();

                    String skuDetailsTitle = skuDetails.getTitle();
                    // Cuts the title at its last opening parenthesis and trims it. "Reverb (My
                    // App)" becomes "Reverb". A parenthesis at index 0 fails the > 0 test, so
                    // "(Bonus)" is kept whole.
                    if (skuDetailsTitle.lastIndexOf("(") > 0) {
                        inAppDesc.title = skuDetailsTitle.substring(0, skuDetailsTitle.lastIndexOf("(")).trim();
                    } else {
                        inAppDesc.title = skuDetails.getTitle();
                    }
                    inAppDesc.desc = skuDetails.getDescription();
                    inAppDesc.priceCurrency = skuDetails.getPriceCurrencyCode();
                    inAppDesc.priceInMicro = skuDetails.getPriceAmountMicros();
                } else if (skuDetailsWereAsked) {
                    inAppsMap.remove(inAppEntry.getKey());
                }

                if (inAppDesc.ownedByUser) {
                    // Posted to the main looper so that listeners run on the UI thread even when
                    // this is called from getInAppsSync on a worker thread. Only the
                    // transactionListeners set is notified here.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (IabTransactionListener transactionListener : transactionListeners) {
                                transactionListener.onTransactionValid(inAppDesc.sku);
                            }
                        }
                    });
                }
            }
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Failures go to manageBillingResult. On success the item is marked owned, and each
        // listener in inAppBillingListeners gets the SKU, then, for a pack, every member SKU in
        // inAppInformation order.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                // handle error
                manageBillingResult(result.getResponse());
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Toast.makeText(mApplicationContext, R.string.error_purchasing_authenticity_verification_failed, Toast.LENGTH_LONG).show();
                return;
            }

            if (purchase == null) {
                Log.e(TAG, "Error while purchasing.");
                return;
            }

            String sku = purchase.getSku();

            //The purchase was success, notify the user
            InAppDesc inApp = inAppInformation.get(sku);
            // A SKU that is not in inAppInformation still triggers the toast and the listener
            // calls; it is just not recorded.
            if (inApp != null) {
                inApp.ownedByUser = true;
            }
            Toast.makeText(mApplicationContext, R.string.purchase_successful, Toast.LENGTH_LONG).show();


            for (IabTransactionListener transactionListener : inAppBillingListeners) {
                if (transactionListener != null) {
                    transactionListener.onTransactionValid(sku);
                }
            }
            // Example: buying SKU_FEATURES_PACK sets ownedByUser on its seven member entries and
            // sends each member SKU to the listeners after the pack SKU itself.
            if (SKU_FEATURES_PACK.equals(sku)) {
                for (Map.Entry<String, InAppDesc> inAppDescEntry : inAppInformation.entrySet()) {
                    InAppDesc inAppDesc = inAppDescEntry.getValue();
                    if (featuresPackSkuAvailables.contains(inAppDesc.sku)) {
                        inAppDesc.ownedByUser = true;
                        for (IabTransactionListener transactionListener : inAppBillingListeners) {
                            transactionListener.onTransactionValid(inAppDesc.sku);
                        }
                    }
                }
            }
            if (SKU_ESSENTIAL_FX.equals(sku)) {
                for (Map.Entry<String, InAppDesc> inAppDescEntry : inAppInformation.entrySet()) {
                    InAppDesc inAppDesc = inAppDescEntry.getValue();
                    if (essentialFXSkuAvailables.contains(inAppDesc.sku)) {
                        inAppDesc.ownedByUser = true;
                        for (IabTransactionListener transactionListener : inAppBillingListeners) {
                            transactionListener.onTransactionValid(inAppDesc.sku);
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns true for every purchase, so retrieveUserInApp treats any purchase in the inventory
     * as owned and the purchase callback never shows the verification toast.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * Before launching a purchase, checks whether the item, its essential FX pack or its features
     * pack is already bought. In that case it refreshes the inventory, shows a toast and returns.
     */
    public void buyInapp(String productId, Activity act) {
        if (act == null || productId == null) {
            Toast.makeText(mApplicationContext, R.string.there_was_an_error_during_billing_process, Toast.LENGTH_LONG).show();
            return;
        }
        if (!IS_SUPPORTED) {
            Toast.makeText(mApplicationContext, R.string.billing_service_is_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // When the item itself is already bought it is marked owned at once, and the async
            // query confirms this later.
            boolean isBought = mIabHelper.checkInAppBought(act, productId);
            if (isBought) {
                mIabHelper.queryInventoryAsync(false, mGotInventoryListener);
                if (inAppInformation.get(productId) != null) {
                    inAppInformation.get(productId).ownedByUser = true;
                }
                Toast.makeText(act, act.getString(R.string.inapp_bought), Toast.LENGTH_LONG).show();
                return;
            }
            // Example: productId SKU_REVERB while SKU_ESSENTIAL_FX is bought shows the "no need"
            // toast and never opens the purchase flow.
            isBought = mIabHelper.checkInAppBought(act, SKU_ESSENTIAL_FX);
            if (isBought && essentialFXSkuAvailables.contains(productId)) {
                Toast.makeText(mApplicationContext, R.string.essential_fx_bought_no_need, Toast.LENGTH_LONG).show();
                mIabHelper.queryInventoryAsync(false, mGotInventoryListener);
                return;
            }
            isBought = mIabHelper.checkInAppBought(act, SKU_FEATURES_PACK);
            if (isBought && featuresPackSkuAvailables.contains(productId)) {
                Toast.makeText(mApplicationContext, R.string.features_pack_bought_no_need, Toast.LENGTH_LONG).show();
                mIabHelper.queryInventoryAsync(false, mGotInventoryListener);
                return;
            }
        } catch (Exception e) {
            // An exception in these checks is only logged, and the purchase flow below still
            // launches.
            e.printStackTrace();
        }
        try {
            mIabHelper.launchPurchaseFlow(act, productId, RC_REQUEST, mPurchaseFinishedListener, null);
        } catch (Exception iabe) {
            iabe.printStackTrace();
            Toast.makeText(mApplicationContext, R.string.there_was_an_error_during_billing_process, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a billing response code to user feedback. Codes 0, 1 and -1005 are silent. 7 shows a
     * toast and refreshes the inventory so ownership catches up. 4 has its own message, and every
     * other code gets the generic retry-later toast.
     */
    public void manageBillingResult(int response) {
        switch (response) {
            case 0:
                break;
            case -1005:
            case 1:
                //User canceled
                break;
            case 7:
                //Already owned
                Toast.makeText(mApplicationContext, R.string.you_already_have_purchased_this_item, Toast.LENGTH_LONG).show();
                //Query inventory instead for a refresh of purchased item
                mIabHelper.queryInventoryAsync(false, mGotInventoryListener);
                break;
            case 4:
                Toast.makeText(mApplicationContext, R.string.there_was_an_error_during_purchase_the_item_is_not_available_, Toast.LENGTH_LONG).show();
                break;
            case 3:
            case 5:
            case 6:
            case 8:
            default:
                //some other errors that shouldn't happen normally
                //Since billing process is not critical, just notify the user that an error happened.
                //And ask to retry later
                Toast.makeText(mApplicationContext, R.string.there_was_an_error_during_purchase_please_try_again_later, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns whatever the helper returns for this request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * An item counts as owned when its own entry is marked, or when it belongs to a pack whose
     * entry is marked. Example: SKU_FLANGER with essential FX owned gives true even when the
     * flanger entry itself is false. Unknown IDs that belong to neither set give false.
     */
    public static boolean isInAppPurchased(String productID) {
        if (inAppInformation.get(productID) != null && inAppInformation.get(productID).ownedByUser) {
            return true;
        } else if (inAppInformation.get(SKU_ESSENTIAL_FX).ownedByUser && essentialFXSkuAvailables.contains(productID)) {
            return true;
        } else if (inAppInformation.get(SKU_FEATURES_PACK).ownedByUser && featuresPackSkuAvailables.contains(productID)) {
            return true;
        }
        return false;
    }


    //Listeners !!

    public void registerIabTransactionListener(IabTransactionListener iabListener) {
        // Null listeners are ignored. Because the set is a HashSet, adding the same listener twice
        // has no effect, and the order of calls is not defined.
        if (iabListener != null) {
            inAppBillingListeners.add(iabListener);
        }
    }

    public void unRegisterInAppBillingListener(IabTransactionListener iabListener) {
        inAppBillingListeners.remove(iabListener);
    }

    /**
     * Notified from retrieveUserInApp on the main thread. The purchase callback uses
     * inAppBillingListeners instead.
     */
    Set<IabTransactionListener> transactionListeners = new HashSet<>();
    Set<IabTransactionListener> inAppBillingListeners = new HashSet<>();
    /**
     * Listeners waiting for the first inventory result. They are emptied after each notification.
     */
    Set<QueryInAppBillingListener> queryInAppBillingListeners = new HashSet<>();

    private void callFirstQueryListenerAndClear(boolean validity) {
        for (QueryInAppBillingListener queryListener : queryInAppBillingListeners) {
            queryListener.onQueryDone(validity);
        }
        // Clearing means each waiting listener is called once. A later query only reaches
        // listeners registered while the state is still 0.
        queryInAppBillingListeners.clear();
    }

    public interface QueryInAppBillingListener {
        /**
         * stateOfService is true only when setup and the inventory query both succeeded.
         */
        void onQueryDone(boolean stateOfService);
    }

    public interface IabTransactionListener {
        /**
         * Receives the SKU of an item now known to be owned. After a pack purchase it is called
         * once for the pack and once for each member item.
         */
        void onTransactionValid(String inAppName);
    }

    /**
     * Reversed in place by the constructor and appended into the string given to IabHelper.
     */
    private StringBuilder keyPartOne = new StringBuilder("sAEQACKgCBIIMA8QACOAAFEQAB0w9G");
    private String keyPartThree = "PJCigQQn0puub0lhNnoMVyUj0S++";
    private StringBuilder keyPartTwo = new StringBuilder("7uYDR0N/QHusXLzYpHLec");


}
