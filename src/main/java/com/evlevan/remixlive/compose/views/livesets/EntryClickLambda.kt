/*
 * Routes a tap on an entry: while editing it toggles that entry's selection, otherwise it reports
 * the tapped index to onEntryClick.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.LiveSetEntryInfo

private class EntryClickLambda(
    private val isEditing: Boolean,
    private val toggleSelectedEntry: (LiveSetEntryInfo) -> Unit,
    private val onEntryClick: (Int) -> Unit
) : (Int, LiveSetEntryInfo) -> Unit {

    override fun invoke(index: Int, entry: LiveSetEntryInfo) {
        // isEditing is fixed at construction, so a mode change needs a new instance.
        if (isEditing) {
            toggleSelectedEntry(entry)
        } else {
            onEntryClick(index)
        }
    }
}
