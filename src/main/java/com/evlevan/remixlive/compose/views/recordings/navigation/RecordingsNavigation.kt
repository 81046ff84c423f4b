/*
 * Registers the recordings destination under recordingsRoute, which renders RecordingsRoute and
 * forwards the dismiss callback to it.
 */
package com.evlevan.remixlive.compose.views.recordings.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.evlevan.remixlive.compose.views.recordings.RecordingsRoute

const val recordingsRoute = "recordings_route"

fun NavGraphBuilder.recordingsGraph(
    onDismissHome: () -> Unit,
) {
    composable(route = recordingsRoute) {
        RecordingsRoute(
            onDismissHome = onDismissHome
        )
    }
}
