package com.evlevan.common.objects;

/**
 * How genre items are drawn: font resource (negative: the default font), text size, whether the
 * pack count follows the name, upper case and shadow.
 */
public final class GenreFont {

    public final int fontRes;
    public final float fontSize;
    public final boolean displayContentCount;
    public final boolean uppercased;
    public final boolean hasShadow;

    public GenreFont(int fontRes, float fontSize, boolean displayContentCount, boolean uppercased,
                     boolean hasShadow) {
        this.fontRes = fontRes;
        this.fontSize = fontSize;
        this.displayContentCount = displayContentCount;
        this.uppercased = uppercased;
        this.hasShadow = hasShadow;
    }
}
