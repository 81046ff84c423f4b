package com.evlevan.common.controllers;

/**
 * What is known about a download being followed by an {@link AbstractResourcesDownloadManager}:
 * the product (sku) it brings, the name shown for it and the genre it is filed under.
 */
public class DownloadWrapper {
    private final String productId;
    private final String downloadName;
    private final int genreId;

    public DownloadWrapper(String productId, String downloadName, int genreId) {
        this.productId = productId;
        this.downloadName = downloadName;
        this.genreId = genreId;
    }

    public String getProductId() {
        return productId;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public int getGenreId() {
        return genreId;
    }
}
