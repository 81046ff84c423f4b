/*
 * Runs the step sequencer's clear-notes callback, then collapses the menu through the shared
 * expanded state.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.runtime.MutableState

class DropDownStepSequencerClearNotesAction(
    private val onClearNotes: () -> Unit,
    private val isMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onClearNotes()
        isMenuExpanded.value = false
    }
}
