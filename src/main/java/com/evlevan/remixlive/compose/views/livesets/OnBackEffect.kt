/*
 * Suspend wrapper that calls onBack once and does no suspending itself.
 */
package com.evlevan.remixlive.compose.views.livesets

private suspend fun onBackEffect(
    onBack: () -> Unit
) {
    onBack()
}
