package com.evlevan.common.objects;

/**
 * One page of a PageStoreSection: background and foreground image URLs, the action (a link) it
 * opens, its audience and the promotional event it belongs to ("any" for always).
 */
public final class StorePageContent {

    private final String backgroundImageUrl;
    private final String foregroundImageUrl;
    private final String action;
    private final SectionAudience audience;
    private final String runningPromotionalEvent;

    public StorePageContent(String backgroundImageUrl, String foregroundImageUrl, String action,
                            SectionAudience audience, String runningPromotionalEvent) {
        this.backgroundImageUrl = backgroundImageUrl;
        this.foregroundImageUrl = foregroundImageUrl;
        this.action = action;
        this.audience = audience;
        this.runningPromotionalEvent = runningPromotionalEvent;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getForegroundImageUrl() {
        return foregroundImageUrl;
    }

    public String getAction() {
        return action;
    }

    public SectionAudience getAudience() {
        return audience;
    }

    public String getRunningPromotionalEvent() {
        return runningPromotionalEvent;
    }
}
