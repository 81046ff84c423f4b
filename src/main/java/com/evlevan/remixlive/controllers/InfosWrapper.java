package com.evlevan.remixlive.controllers;

import com.evlevan.remixlive.objects.PackWrapperInfo;
import com.evlevan.remixlive.objects.SessionWrapperInfo;
import com.evlevan.remixlive.objects.TrackWrapperInfo;

/**
 * Carries the last-pack query results from the query processing to its completion handler.
 */
class InfosWrapper {
    TrackWrapperInfo masterTrackInfo;
    SessionWrapperInfo sessionWrapperInfo;
    PackWrapperInfo packWrapperInfo;
    final PackController packController;

    InfosWrapper(PackController owner) {
        this.packController = owner;
    }
}
