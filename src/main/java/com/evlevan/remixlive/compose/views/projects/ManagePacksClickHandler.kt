/*
 * Wraps the manage-packs callback as a no-argument function object forwarding each call.
 */
package com.evlevan.remixlive.compose.views.projects

internal class ManagePacksClickHandler(private val onManagePacksClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onManagePacksClick()
    }
}
