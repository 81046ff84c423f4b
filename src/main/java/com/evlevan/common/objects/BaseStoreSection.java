package com.evlevan.common.objects;

/**
 * A section of the store page, as the catalogue's "sections" array lists them. height is the
 * catalogue's height value as given (a text).
 */
public abstract class BaseStoreSection {

    private final String id;
    private final String title;
    private final String height;
    private final SectionAudience audience;

    protected BaseStoreSection(String id, String title, String height, SectionAudience audience) {
        this.id = id;
        this.title = title;
        this.height = height;
        this.audience = audience;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getHeight() {
        return height;
    }

    public SectionAudience getAudience() {
        return audience;
    }
}
