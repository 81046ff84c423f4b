package com.evlevan.remixlive.fragments;

import androidx.appcompat.widget.Toolbar;

import com.evlevan.common.objects.SamplesLibraryMenuItem;
import com.evlevan.common.objects.SamplesLibrarySortItem;

import java.util.List;

/**
 * A library or pool page that sets the host's toolbar and fills its menus.
 */
public interface SamplesLibraryToolbarCustomizerInterface {
    void fillMenuOptionItems(List<SamplesLibraryMenuItem> globalMenuItems,
                             List<SamplesLibraryMenuItem> singleSelectionMenuItems,
                             List<SamplesLibrarySortItem> sortMenuItems);

    void onCustomizeToolbar(Toolbar toolbar);
}
