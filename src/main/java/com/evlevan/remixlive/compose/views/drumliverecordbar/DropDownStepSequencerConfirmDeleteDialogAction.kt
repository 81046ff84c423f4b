/*
 * Runs the delete-dialog confirmation callback and then closes the menu, so the callback still
 * sees the menu flagged as expanded.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.runtime.MutableState

class DropDownStepSequencerConfirmDeleteDialogAction(
    private val onConfirmDeleteDialog: () -> Unit,
    private val isMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onConfirmDeleteDialog()
        isMenuExpanded.value = false
    }
}
