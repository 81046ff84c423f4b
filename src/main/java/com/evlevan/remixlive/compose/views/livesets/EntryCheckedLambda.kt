/*
 * Adapts toggleSelectedEntry to a checkbox's onCheckedChange callback for one fixed entry.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.LiveSetEntryInfo

internal class EntryCheckedLambda(
    private val toggleSelectedEntry: (LiveSetEntryInfo) -> Unit,
    private val entry: LiveSetEntryInfo
) : (Boolean) -> Unit {

    /**
     * The new checked value is ignored; every call toggles entry.
     */
    override fun invoke(checked: Boolean) = toggleSelectedEntry(entry)
}
