package com.evlevan.remixlive.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Navigation of the library and pool pages: the host moves from a page to the next one.
 */
public interface CollectionNavigationDelegate {
    void onNavigateTo(Fragment from, int containerViewId, int actionId, Bundle args);

    void onTabletFocusUp(Fragment from, int containerViewId);
}
