/*
 * Runs the clear-notes callback first and then collapses the menu by writing false to the shared
 * expanded state.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.runtime.MutableState

class DropDownRecordBarClearNotesAction(
    private val onClearNotes: () -> Unit,
    private val isMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onClearNotes()
        isMenuExpanded.value = false
    }
}
