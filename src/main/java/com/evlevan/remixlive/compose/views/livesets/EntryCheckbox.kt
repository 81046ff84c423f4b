/*
 * Renders a checkbox for one entry only while editing; checked shows whether the entry is in
 * entriesSelected, and a tap toggles it through EntryCheckedLambda.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import com.evlevan.common.objects.LiveSetEntryInfo

private class EntryCheckbox(
    private val isEditing: Boolean,
    private val entriesSelected: List<LiveSetEntryInfo>,
    private val toggleSelectedEntry: (LiveSetEntryInfo) -> Unit
) : @Composable (LiveSetEntryInfo) -> Unit {

    @Composable
    override fun invoke(entry: LiveSetEntryInfo) {
        // Outside editing mode nothing is emitted for the entry.
        if (isEditing) {
            Checkbox(
                checked = entry in entriesSelected,
                onCheckedChange = EntryCheckedLambda(toggleSelectedEntry, entry)
            )
        }
    }
}
