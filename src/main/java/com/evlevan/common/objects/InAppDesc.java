package com.evlevan.common.objects;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evlevan.common.utils.StoreJSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One product of the store catalogue (an entry of its "inapp" array): a pack, a bundle of packs,
 * an FX or a feature. The catalogue fields come from parseInAppDesc; the store price, title and
 * ownership are filled in afterwards from billing (InAppLoader).
 */
public class InAppDesc implements Parcelable {

    public String title;
    public String desc;
    public String previewURLStr,
            downloadURLStr,
            logoURLStr;
    public String price, priceCurrency;
    public long priceInMicro;
    public String key;
    public InAppType type;
    public float bpm;
    public float version;
    public int packTypeID;
    public int categoryID;
    public boolean ownedByUser;
    public int discount;

    public boolean isLocalOwned; // is installed locally

    public final String sku;

    /**
     * _id of the local pack row installed from this product; -1 while none is known.
     */
    public long localPackIdRef = -1;

    /**
     * Pack archive URLs (Ogg and FLAC quality); downloadURLStr holds the Ogg one for the older
     * screens.
     */
    public String downloadURLOgg, downloadURLFlac;
    public String previewVideoURLStr;
    public String logoURLStrHiRes;

    /**
     * "date creation" of the catalogue in ms; 0 when missing or not a "yyyy/MM/dd" date.
     */
    public long creationDate;

    /**
     * Overlay descriptions drawn on the artwork, as the catalogue gives them (parsed by the
     * screens), and the ones shown only while the product is not owned.
     */
    public String overlayUrls, promoOverlayUrls;
    /**
     * Number of sequences; "phone;tablet" when the two differ.
     */
    public String sequenceCountStr;

    /**
     * Sku of the price tier this product is compared with, and that tier's price once billing
     * answered.
     */
    public String tierProductID;
    public String tierPrice;
    public long tierPriceInMicro;

    /**
     * Products of a bundle, each its own object holding only the sku until
     * copyInfosFromInAppDesc fills it from the catalogue entry of that sku.
     */
    public InAppDesc[] referencedInApps;
    /**
     * Skus of the owned bundles that contain this product.
     */
    public List<String> containedInProductIds;
    /**
     * A bundle that is shown only to the users who bought it.
     */
    public boolean inactiveIfNotBought;

    public InAppStoreAppearance appearance;

    /**
     * Parcel fields carry no names, so reads must follow writeToParcel in exactly the same order
     * and types. appearance is not written, so it is null after unparceling.
     */
    protected InAppDesc(Parcel in) {
        title = in.readString();
        desc = in.readString();
        price = in.readString();
        sku = in.readString();
        logoURLStr = in.readString();
        previewURLStr = in.readString();
        downloadURLStr = in.readString();
        discount = in.readInt();
        priceInMicro = in.readLong();
        priceCurrency = in.readString();
        version = in.readFloat();
        bpm = in.readFloat();
        key = in.readString();
        packTypeID = in.readInt();
        categoryID = in.readInt();
        // Booleans travel as one byte; any nonzero value reads as true.
        isLocalOwned = in.readByte() != 0;
        ownedByUser = in.readByte() != 0;
        // -1 stands for no type.
        final int typeOrdinal = in.readInt();
        type = typeOrdinal < 0 ? null : InAppType.values()[typeOrdinal];
        localPackIdRef = in.readLong();
        downloadURLOgg = in.readString();
        downloadURLFlac = in.readString();
        previewVideoURLStr = in.readString();
        logoURLStrHiRes = in.readString();
        creationDate = in.readLong();
        overlayUrls = in.readString();
        promoOverlayUrls = in.readString();
        sequenceCountStr = in.readString();
        tierProductID = in.readString();
        tierPrice = in.readString();
        tierPriceInMicro = in.readLong();
        referencedInApps = in.createTypedArray(CREATOR);
        containedInProductIds = in.createStringArrayList();
        inactiveIfNotBought = in.readByte() != 0;
    }


    /**
     * Any field added here must also be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(price);
        dest.writeString(sku);
        dest.writeString(logoURLStr);
        dest.writeString(previewURLStr);
        dest.writeString(downloadURLStr);
        dest.writeInt(discount);
        dest.writeLong(priceInMicro);
        dest.writeString(priceCurrency);
        dest.writeFloat(version);
        dest.writeFloat(bpm);
        dest.writeString(key);
        dest.writeInt(packTypeID);
        dest.writeInt(categoryID);
        dest.writeByte((byte) (isLocalOwned ? 1 : 0));
        dest.writeByte((byte) (ownedByUser ? 1 : 0));
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeLong(localPackIdRef);
        dest.writeString(downloadURLOgg);
        dest.writeString(downloadURLFlac);
        dest.writeString(previewVideoURLStr);
        dest.writeString(logoURLStrHiRes);
        dest.writeLong(creationDate);
        dest.writeString(overlayUrls);
        dest.writeString(promoOverlayUrls);
        dest.writeString(sequenceCountStr);
        dest.writeString(tierProductID);
        dest.writeString(tierPrice);
        dest.writeLong(tierPriceInMicro);
        dest.writeTypedArray(referencedInApps, flags);
        dest.writeStringList(containedInProductIds);
        dest.writeByte((byte) (inactiveIfNotBought ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InAppDesc> CREATOR = new Creator<InAppDesc>() {
        @Override
        public InAppDesc createFromParcel(Parcel in) {
            return new InAppDesc(in);
        }

        @Override
        public InAppDesc[] newArray(int size) {
            return new InAppDesc[size];
        }
    };

    /**
     * Only sku is set; every other field keeps its Java default until assigned.
     */
    public InAppDesc(String sku) {
        this.sku = sku;
    }

    public enum InAppType {
        PACK, FX, FEATURE, BUNDLE
    }

    /**
     * Takes every catalogue and store value of other, all but the sku, the type and the bundle
     * content. Used on the sku-only objects of a bundle's referencedInApps.
     */
    public void copyInfosFromInAppDesc(InAppDesc other) {
        title = other.title;
        desc = other.desc;
        previewURLStr = other.previewURLStr;
        downloadURLStr = other.downloadURLStr;
        logoURLStr = other.logoURLStr;
        price = other.price;
        priceCurrency = other.priceCurrency;
        priceInMicro = other.priceInMicro;
        key = other.key;
        bpm = other.bpm;
        version = other.version;
        packTypeID = other.packTypeID;
        categoryID = other.categoryID;
        ownedByUser = other.ownedByUser;
        discount = other.discount;
        isLocalOwned = other.isLocalOwned;
        localPackIdRef = other.localPackIdRef;
        downloadURLOgg = other.downloadURLOgg;
        downloadURLFlac = other.downloadURLFlac;
        previewVideoURLStr = other.previewVideoURLStr;
        logoURLStrHiRes = other.logoURLStrHiRes;
        creationDate = other.creationDate;
        overlayUrls = other.overlayUrls;
        promoOverlayUrls = other.promoOverlayUrls;
        sequenceCountStr = other.sequenceCountStr;
        tierProductID = other.tierProductID;
        tierPrice = other.tierPrice;
        tierPriceInMicro = other.tierPriceInMicro;
        containedInProductIds = other.containedInProductIds;
        appearance = other.appearance;
    }

    /**
     * Reads one entry of the catalogue's "inapp" array. Keys read (all optional but "inapplink"):
     * <ul>
     * <li>"inapplink": the sku</li>
     * <li>"name", "description": title and desc</li>
     * <li>"category" (int), "packtype" (int), "bpm" (number), "key" (text, "-" for none),
     * "version" (number), "discount" (int, 100 or more means free)</li>
     * <li>"date creation": "yyyy/MM/dd"</li>
     * <li>"resourcelink_seq", "resourcelink_fd", "resourcelink": pack archive path, the first one
     * present wins (the same order PacksManager uses to find running downloads again);
     * "resourcelink_flac": FLAC archive path, the Ogg one when absent</li>
     * <li>"preview": audio preview path, "logo" and "logo_hires": artwork paths</li>
     * <li>"video": video preview URL, taken as it is</li>
     * <li>"inapps": skus of a bundle's products</li>
     * <li>"tier": sku of the price tier, "overlays", "promo_overlays", "sequences": texts</li>
     * </ul>
     * Paths are relative to the resource server (StoreJSON) and get spaces encoded as %20. Every
     * key may carry suffix variants ("-android", "-phone" or "-tablet", a language code such as
     * "-fr"): the most specific variant matching this device wins, as in InAppLoader.
     */
    public static InAppDesc parseInAppDesc(JSONObject inAppJSON) {
        final KeyResolver keys = new KeyResolver(inAppJSON);

        final InAppDesc inAppDesc = new InAppDesc(inAppJSON.optString(keys.get("inapplink")));

        final String serverBaseUrl = StoreJSON.Companion.getResourceServerBaseUrl() != null ?
                StoreJSON.Companion.getResourceServerBaseUrl() : "";

        inAppDesc.title = inAppJSON.optString(keys.get("name"), null);
        inAppDesc.desc = inAppJSON.optString(keys.get("description"), null);
        inAppDesc.categoryID = inAppJSON.optInt(keys.get("category"), 0);
        inAppDesc.packTypeID = inAppJSON.optInt(keys.get("packtype"), 0);
        inAppDesc.bpm = (float) inAppJSON.optDouble(keys.get("bpm"), 0);
        inAppDesc.key = inAppJSON.optString(keys.get("key"), "-");
        inAppDesc.version = (float) inAppJSON.optDouble(keys.get("version"), 0);
        inAppDesc.discount = inAppJSON.optInt(keys.get("discount"), 0);

        final String dateStr = inAppJSON.optString("date creation", "");
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                final Date date = new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(dateStr);
                inAppDesc.creationDate = date != null ? date.getTime() : 0;
            } catch (ParseException e) {
                inAppDesc.creationDate = 0;
            }
        }

        String resourceLink = null;
        for (String linkKey : new String[]{"resourcelink_seq", "resourcelink_fd", "resourcelink"}) {
            final String resolvedKey = keys.get(linkKey);
            if (inAppJSON.has(resolvedKey)) {
                resourceLink = inAppJSON.optString(resolvedKey);
                break;
            }
        }
        inAppDesc.downloadURLOgg = serverUrl(serverBaseUrl, resourceLink);
        final String flacLink = inAppJSON.optString(keys.get("resourcelink_flac"), "");
        inAppDesc.downloadURLFlac = TextUtils.isEmpty(flacLink) ?
                inAppDesc.downloadURLOgg : serverUrl(serverBaseUrl, flacLink);
        inAppDesc.downloadURLStr = inAppDesc.downloadURLOgg;

        inAppDesc.previewURLStr = serverUrl(serverBaseUrl, inAppJSON.optString(keys.get("preview"), null));
        inAppDesc.logoURLStr = serverUrl(serverBaseUrl, inAppJSON.optString(keys.get("logo"), null));
        inAppDesc.logoURLStrHiRes = serverUrl(serverBaseUrl, inAppJSON.optString(keys.get("logo_hires"), null));
        inAppDesc.previewVideoURLStr = inAppJSON.optString(keys.get("video"), null);

        final JSONArray inApps = inAppJSON.optJSONArray(keys.get("inapps"));
        if (inApps != null) {
            inAppDesc.referencedInApps = new InAppDesc[inApps.length()];
            for (int i = 0; i < inApps.length(); i++) {
                inAppDesc.referencedInApps[i] = new InAppDesc(inApps.optString(i));
            }
        }

        inAppDesc.tierProductID = inAppJSON.optString(keys.get("tier"), null);
        inAppDesc.overlayUrls = inAppJSON.optString(keys.get("overlays"), null);
        inAppDesc.promoOverlayUrls = inAppJSON.optString(keys.get("promo_overlays"), null);
        inAppDesc.sequenceCountStr = inAppJSON.optString(keys.get("sequences"), null);

        return inAppDesc;
    }

    /**
     * Empty or missing paths give null rather than the bare server url.
     */
    private static String serverUrl(String serverBaseUrl, String relativePath) {
        if (TextUtils.isEmpty(relativePath)) {
            return null;
        }
        return serverBaseUrl + relativePath.replace(" ", "%20");
    }

    /**
     * Picks, for a base key, the most specific key of the object that fits this device: a key
     * qualifies when it contains the base key and each of its "-" suffixes matches the platform,
     * device or language suffix; the one with the most suffixes wins, else the base key itself.
     */
    static final class KeyResolver {
        private final JSONObject json;
        private final String platformSuffix = "-android";
        private final String deviceSuffix;
        private final String localizationSuffix;

        KeyResolver(JSONObject json) {
            this(json,
                    Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600 ? "-tablet" : "-phone",
                    Locale.getDefault().getLanguage());
        }

        KeyResolver(JSONObject json, String deviceSuffix, String localizationSuffix) {
            this.json = json;
            this.deviceSuffix = deviceSuffix;
            this.localizationSuffix = localizationSuffix;
        }

        String get(String baseKey) {
            String bestKey = baseKey;
            int bestCount = 0;
            final Iterator<String> it = json.keys();
            while (it.hasNext()) {
                final String aKey = it.next();
                if (!aKey.startsWith(baseKey + "-")) {
                    continue;
                }
                final int suffixCount = aKey.split("-").length - 1;
                if (suffixCount <= bestCount) {
                    continue;
                }
                int matchCount = 0;
                if (aKey.contains(platformSuffix)) matchCount++;
                if (aKey.contains(deviceSuffix)) matchCount++;
                if (!TextUtils.isEmpty(localizationSuffix) && aKey.contains("-" + localizationSuffix)) matchCount++;
                if (matchCount >= suffixCount) {
                    bestKey = aKey;
                    bestCount = suffixCount;
                }
            }
            return bestKey;
        }
    }
}
