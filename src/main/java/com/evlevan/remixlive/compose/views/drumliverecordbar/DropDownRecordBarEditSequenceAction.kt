/*
 * Runs the edit-sequence callback, then closes the menu by setting the shared expanded state to
 * false.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.runtime.MutableState

class DropDownRecordBarEditSequenceAction(
    private val onEditSequence: () -> Unit,
    private val isMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onEditSequence()
        isMenuExpanded.value = false
    }
}
