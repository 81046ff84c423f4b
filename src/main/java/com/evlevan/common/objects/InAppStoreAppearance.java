/*
 * Mutable holder filled through setters after construction. Every field starts unset, with null
 * colors and URLs and a border width of 0, and stays so until its setter runs. Readers must
 * therefore treat null as not given.
 */
package com.evlevan.common.objects;

/**
 * How a product's card looks in the store (its catalogue "appearance"): colors as ARGB ints, null
 * when not given, border width, and the small and big artwork URLs.
 */
public final class InAppStoreAppearance {

    /**
     * Colors are boxed Integers so that null can mean absent. An ARGB value of 0 is still a real
     * color, fully transparent, and is not the same as null.
     */
    private Integer bgColor;
    private Integer borderColor;
    /**
     * A primitive float, so a missing width reads as 0 rather than null and cannot be told apart
     * from an explicit zero.
     */
    private float borderWidth;
    /**
     * startGradient and endGradient are separate fields, and either may be set without the other.
     */
    private Integer startGradient;
    private Integer endGradient;
    private String artworkSmallUrl;
    private String artworkBigUrl;

    public InAppStoreAppearance() {
    }

    public Integer getBgColor() {
        return bgColor;
    }

    public void setBgColor(Integer bgColor) {
        this.bgColor = bgColor;
    }

    public Integer getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Integer borderColor) {
        this.borderColor = borderColor;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public Integer getStartGradient() {
        return startGradient;
    }

    public void setStartGradient(Integer startGradient) {
        this.startGradient = startGradient;
    }

    public Integer getEndGradient() {
        return endGradient;
    }

    public void setEndGradient(Integer endGradient) {
        this.endGradient = endGradient;
    }

    public String getArtworkSmallUrl() {
        return artworkSmallUrl;
    }

    public void setArtworkSmallUrl(String artworkSmallUrl) {
        this.artworkSmallUrl = artworkSmallUrl;
    }

    public String getArtworkBigUrl() {
        return artworkBigUrl;
    }

    public void setArtworkBigUrl(String artworkBigUrl) {
        this.artworkBigUrl = artworkBigUrl;
    }
}
