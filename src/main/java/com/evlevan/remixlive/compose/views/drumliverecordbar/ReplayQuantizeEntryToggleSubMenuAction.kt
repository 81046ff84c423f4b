/*
 * Flips the sub-menu's shared expanded flag, so repeated taps alternately open and close it.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.runtime.MutableState

class ReplayQuantizeEntryToggleSubMenuAction(
    private val isSubMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isSubMenuExpanded.value = !isSubMenuExpanded.value
    }
}
