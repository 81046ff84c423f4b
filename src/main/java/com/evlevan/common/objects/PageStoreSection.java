package com.evlevan.common.objects;

/**
 * A section of pages (banners), each leading somewhere through its action. contents is null when
 * the catalogue gives none.
 */
public final class PageStoreSection extends BaseStoreSection {

    private final StorePageContent[] contents;

    public PageStoreSection(String id, String title, String height, SectionAudience audience,
                            StorePageContent[] contents) {
        super(id, title, height, audience);
        this.contents = contents;
    }

    public StorePageContent[] getContents() {
        return contents;
    }
}
