package com.evlevan.common.objects;

/**
 * A store pack's sku and catalogue version, checked against the local pack rows (productId,
 * version) to tell whether the pack is installed and up to date.
 */
public final class PackSkuAndVersion {

    public final String sku;
    public final float version;

    public PackSkuAndVersion(String sku, float version) {
        this.sku = sku;
        this.version = version;
    }
}
