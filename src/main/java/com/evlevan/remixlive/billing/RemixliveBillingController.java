package com.evlevan.remixlive.billing;

import android.content.Context;

import com.evlevan.common.billing.AbstractBillingController;
import com.evlevan.common.billing.PurchaseDetail;
import com.evlevan.common.controllers.MidiController;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.common.utils.RLUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's billing controller: its products (BillingConstants), the bundles and subscriptions
 * that unlock them, and the effects each product unlocks. Also grants MIDI mapping to the
 * MidiController when the MIDI control product is authorized.
 */
public class RemixliveBillingController extends AbstractBillingController implements MidiController.Listener {

    /**
     * Store price of a tier product, filled in by the store loader.
     */
    public static class TierPrice {
        public String priceStr;
        public long priceInMicro;
    }

    /**
     * Tier products whose prices are asked from the store with the catalogue, keyed by product id.
     */
    public static final Map<String, TierPrice> tierProductIDs = new HashMap<>();

    /**
     * Store description of each product the app sells by itself, keyed by sku. The store loader
     * replaces an entry with the full description once it has it.
     */
    public static final Map<String, InAppDesc> inAppInformation = new LinkedHashMap<>();

    static {
        String[] skus = {
                BillingConstants.SKU_ESSENTIAL_FX,
                BillingConstants.SKU_DISTORTION,
                BillingConstants.SKU_REVERB,
                BillingConstants.SKU_PING_PONG_DELAY,
                BillingConstants.SKU_WHOOSH,
                BillingConstants.SKU_FLANGER,
                BillingConstants.SKU_CHORUS,
                BillingConstants.SKU_PHASER,
                BillingConstants.SKU_DUSTY_LP,
                BillingConstants.SKU_BAND_CRUSHER,
                BillingConstants.SKU_ANALOG_LP,
                BillingConstants.SKU_HAUNTED_FLANGER,
                BillingConstants.SKU_DREAM_COMB,
                BillingConstants.SKU_DISCO_VAPOR,
                BillingConstants.SKU_FEATURES_PACK,
                BillingConstants.SKU_UNLIMITED_RECORD,
                BillingConstants.SKU_SEQUENCER,
                BillingConstants.SKU_ADVANCED_EDIT,
                BillingConstants.SKU_TRANSPOSE,
                BillingConstants.SKU_IMPORT_EXPORT,
                BillingConstants.SKU_SONG_SEQUENCE,
                BillingConstants.SKU_RECORD_SEQUENCE,
                BillingConstants.SKU_EDIT_COLORS,
                BillingConstants.SKU_MIDI_CONTROL,
                BillingConstants.SKU_AI_REMIX,
        };
        for (String sku : skus) {
            inAppInformation.put(sku, new InAppDesc(sku));
        }
    }

    public static RemixliveBillingController getInstance() {
        return (RemixliveBillingController) instance;
    }

    /**
     * Owned if flagged owned, fully discounted, or authorized by its own product or by one of the
     * products listed as containing it.
     */
    public static boolean isInappOwned(InAppDesc inAppDesc) {
        return RLUtils.isInappOwned(inAppDesc);
    }

    public RemixliveBillingController(Context context) {
        super(context, BillingConstants.getLvl());
        MidiController.addListener(this);
    }

    @Override
    protected Set<String> getSkusIncludedInBundle(String bundleSku) {
        if (BillingConstants.SKU_ESSENTIAL_FX.equals(bundleSku)) {
            return BillingConstants.rlEssentialFXSkuAvailables;
        } else if (BillingConstants.SKU_FEATURES_PACK.equals(bundleSku)) {
            return BillingConstants.rlFeaturesPackSkuAvailables;
        }
        return Collections.emptySet();
    }

    @Override
    protected Set<String> getSubscriptionSkus() {
        return BillingConstants.allSubscriptions;
    }

    @Override
    protected String getSkuForFx(RLEngine.Fx_Type fx) {
        switch (fx) {
            case FLANGER:
                return BillingConstants.SKU_FLANGER;
            case REVERB:
                return BillingConstants.SKU_REVERB;
            case PING_PONG_DELAY:
                return BillingConstants.SKU_PING_PONG_DELAY;
            case WHOOSH:
                return BillingConstants.SKU_WHOOSH;
            case CHORUS:
                return BillingConstants.SKU_CHORUS;
            case PHASER:
                return BillingConstants.SKU_PHASER;
            case DUSTY_LP:
                return BillingConstants.SKU_DUSTY_LP;
            case BAND_CRUSHER:
                return BillingConstants.SKU_BAND_CRUSHER;
            case ANALOG_LP:
            case ANALOG_LPv2:
                return BillingConstants.SKU_ANALOG_LP;
            case HAUNTED_FLANGER:
                return BillingConstants.SKU_HAUNTED_FLANGER;
            case DREAM_COMB:
                return BillingConstants.SKU_DREAM_COMB;
            case DISCO_VAPOR:
                return BillingConstants.SKU_DISCO_VAPOR;
            case DISTORTION:
                return BillingConstants.SKU_DISTORTION;
            default:
                return null;
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<PurchaseDetail> purchases) {
        super.onPurchasesUpdated(responseCode, purchases);
        updateMidiAuthorization();
    }

    private void updateMidiAuthorization() {
        MidiController midiController = MidiController.instance;
        if (midiController != null) {
            midiController.setMidiDevicesAuthorized(isInappAuthorized(BillingConstants.SKU_MIDI_CONTROL));
        }
    }

    //region MidiController.Listener
    @Override
    public void midiControllerCreated() {
        updateMidiAuthorization();
    }

    @Override
    public void midiControllerWillBeDestroyed() {
    }
    //endregion
}
