/*
 * Function object that forwards each invocation to the quantize callback, leaving the menu state
 * alone.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

class DropDownRecordBarApplyQuantizeAction(
    private val onApplyQuantize: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onApplyQuantize()
    }
}
