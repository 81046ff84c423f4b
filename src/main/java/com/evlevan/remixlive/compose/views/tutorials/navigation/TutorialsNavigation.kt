/*
 * Registers the tutorials destination in a navigation graph, reachable by route name or deep link,
 * showing TutorialsRoute full-screen with every callback passed through unchanged.
 */
package com.evlevan.remixlive.compose.views.tutorials.navigation

import android.view.View

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.navDeepLink
import androidx.navigation.compose.composable

import com.evlevan.remixlive.compose.views.tutorials.TutorialsRoute

/**
 * Route key that navigation calls must use to reach this destination.
 */
const val tutorialsRoute = "tutorials_route"

fun NavGraphBuilder.tutorialsGraph(
    onMenuLinkClick: (String) -> Unit,
    onDismissHome: () -> Unit,
    onShowFullscreenView: (View) -> Unit,
    onHideFullscreenView: () -> Unit,
) {
    // The deep link lets a matching URI open this screen directly, alongside plain route
    // navigation.
    composable(
        route = tutorialsRoute,
        deepLinks = listOf(
            navDeepLink { uriPattern = "com.evlevan.home://Tutorial" },
        )
    ) {
        TutorialsRoute(
            modifier = Modifier.fillMaxSize(),
            onMenuLinkClick = onMenuLinkClick,
            onShowFullscreenView = onShowFullscreenView,
            onHideFullscreenView = onHideFullscreenView,
            onDismissHome = onDismissHome,
        )
    }
}
