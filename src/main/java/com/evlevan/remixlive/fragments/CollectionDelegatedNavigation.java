package com.evlevan.remixlive.fragments;

/**
 * A page that navigates through the host's CollectionNavigationDelegate.
 */
public interface CollectionDelegatedNavigation {
    CollectionNavigationDelegate getNavigationDelegate();

    void setNavigationDelegate(CollectionNavigationDelegate delegate);
}
