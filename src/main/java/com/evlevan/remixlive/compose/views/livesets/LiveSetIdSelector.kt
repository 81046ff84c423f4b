/*
 * Extracts the liveSetId from a LiveSetInfo as a reusable singleton function object.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.LiveSetInfo

import kotlin.jvm.functions.Function1

object LiveSetIdSelector : Function1<LiveSetInfo, Long> {

    override fun invoke(p1: LiveSetInfo): Long {
        return p1.liveSetId
    }
}
