/*
 * Closes the quantize sub-menu by setting its shared flag to false; calling it while already
 * closed changes nothing.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.runtime.MutableState

class ReplayQuantizeEntryCloseSubMenuAction(
    private val isSubMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isSubMenuExpanded.value = false
    }
}
