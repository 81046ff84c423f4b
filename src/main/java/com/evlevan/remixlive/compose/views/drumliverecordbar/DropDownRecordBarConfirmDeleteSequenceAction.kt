/*
 * Runs the delete-sequence confirmation callback and then closes the menu, so the callback still
 * sees the menu flagged as expanded.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.runtime.MutableState

class DropDownRecordBarConfirmDeleteSequenceAction(
    private val onConfirmDeleteSequence: () -> Unit,
    private val isMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onConfirmDeleteSequence()
        isMenuExpanded.value = false
    }
}
