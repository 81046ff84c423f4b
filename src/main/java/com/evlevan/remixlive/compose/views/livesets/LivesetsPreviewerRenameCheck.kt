/*
 * Callback that accepts a LiveSetInfo and a String, then ignores both.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.LiveSetInfo

internal object LivesetsPreviewerRenameCheck : (LiveSetInfo, String) -> Unit {
    override fun invoke(info: LiveSetInfo, name: String) = Unit
}
