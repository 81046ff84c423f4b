/*
 * Carries what a pack load finds, namely the pack row, its chosen session and that session's
 * master track settings, from the query processing step to the load callback.
 */
package com.evlevan.common.controllers;

import com.evlevan.common.objects.PackWrapperInfo;
import com.evlevan.common.objects.SessionWrapperInfo;
import com.evlevan.common.objects.TrackWrapperInfo;

class InfosWrapper {
    TrackWrapperInfo masterTrackInfo;
    SessionWrapperInfo sessionWrapperInfo;
    PackWrapperInfo packWrapperInfo;
    final PackController packController;

    InfosWrapper(PackController owner) {
        this.packController = owner;
    }
}
