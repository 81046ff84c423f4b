package com.evlevan.common.objects;

import android.database.Cursor;

import com.evlevan.common.billing.PricingType;

import java.io.Serializable;

/**
 * One pack or user project: a row of samplePacks. name is the shown name (displayName), artworkPath
 * the artworkId column, originalSkuId the store product a project was made from. Serializable
 * because the content provider hands lists of them back in a Bundle.
 */
public final class PackWrapperInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long packId = -1;
    public String name;
    public String artworkPath;
    public String productId;
    public String originalSkuId;

    public float bpm = 120f;
    /**
     * Tempo the pack was made at; resetting the tempo goes back to it.
     */
    public float bpmRef = 120f;
    public float quantize = 4f;
    public float drumQuantize = 0.125f;

    public int keyId = -1;
    public int genreId = -1;

    /**
     * True when the pack row's pricing type (isPremium column) is PricingType.PREMIUM.
     */
    public boolean isPackPremium;

    public PackWrapperInfo() {
    }

    /**
     * Reads the current row of a samplePacks cursor that holds all its columns; the cursor is
     * neither moved nor closed.
     */
    public PackWrapperInfo(Cursor packCursor) {
        packId = packCursor.getLong(packCursor.getColumnIndexOrThrow("_id"));
        name = packCursor.getString(packCursor.getColumnIndexOrThrow("displayName"));
        artworkPath = packCursor.getString(packCursor.getColumnIndexOrThrow("artworkId"));
        productId = packCursor.getString(packCursor.getColumnIndexOrThrow("productId"));
        originalSkuId = packCursor.getString(packCursor.getColumnIndexOrThrow("original_store_sk_productid"));
        bpm = packCursor.getFloat(packCursor.getColumnIndexOrThrow("bpm"));
        bpmRef = packCursor.getFloat(packCursor.getColumnIndexOrThrow("bpmRef"));
        quantize = packCursor.getFloat(packCursor.getColumnIndexOrThrow("quantize"));
        drumQuantize = packCursor.getFloat(packCursor.getColumnIndexOrThrow("drumQuantize"));
        keyId = packCursor.getInt(packCursor.getColumnIndexOrThrow("keyId"));
        genreId = packCursor.getInt(packCursor.getColumnIndexOrThrow("genreId"));
        isPackPremium = packCursor.getInt(packCursor.getColumnIndexOrThrow("isPremium")) == PricingType.PREMIUM.ordinal();
    }
}
