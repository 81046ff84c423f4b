/*
 * Callback that accepts a LiveSetInfo, ignores it, and does nothing.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.LiveSetInfo

internal object LivesetsPreviewerInfoCheck : (LiveSetInfo) -> Unit {
    override fun invoke(value: LiveSetInfo) = Unit
}
