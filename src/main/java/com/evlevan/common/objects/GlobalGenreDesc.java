package com.evlevan.common.objects;

/**
 * A genre of the store (an entry of the catalogue's "genres"): a name over several pack
 * categories, a description, its artwork URL and how many catalogue packs those categories hold.
 */
public final class GlobalGenreDesc {

    private final String genreName;
    private final int[] categories;
    private final String description;
    private final String artworkRelativePath;
    private final int numPacksContained;

    public GlobalGenreDesc(String genreName, int[] categories, String description,
                           String artworkRelativePath, int numPacksContained) {
        this.genreName = genreName;
        this.categories = categories;
        this.description = description;
        this.artworkRelativePath = artworkRelativePath;
        this.numPacksContained = numPacksContained;
    }

    public String getGenreName() {
        return genreName;
    }

    public int[] getCategories() {
        return categories;
    }

    public String getDescription() {
        return description;
    }

    public String getArtworkRelativePath() {
        return artworkRelativePath;
    }

    public int getNumPacksContained() {
        return numPacksContained;
    }
}
