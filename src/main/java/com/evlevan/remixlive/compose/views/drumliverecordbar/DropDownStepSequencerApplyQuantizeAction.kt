/*
 * Forwards each invocation to the step sequencer's quantize callback; the menu's expanded state is
 * never touched.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

class DropDownStepSequencerApplyQuantizeAction(
    private val onApplyQuantize: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onApplyQuantize()
    }
}
