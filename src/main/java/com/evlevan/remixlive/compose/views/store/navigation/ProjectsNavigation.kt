/*
 * Registers the projects tab destination, reachable by its route or by a deep link with no
 * arguments, and passes the screen's callbacks through.
 */
package com.evlevan.remixlive.compose.views.store.navigation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import com.evlevan.remixlive.compose.views.projects.ProjectsRoute

/**
 * HomeState's default tabs refer to this constant, so the tab and its destination change together.
 */
const val projectsRoute = "projects_route"

/** The projects tab, also reached by the com.evlevan.home://Projects deep link. */
fun NavGraphBuilder.projectsGraph(
    onManagePacksClick: () -> Unit,
    onNewProjectClick: (String) -> Unit,
    onDismissHome: () -> Unit,
) {
    // The deep link carries no arguments, so it simply opens this tab.
    composable(projectsRoute, deepLinks = listOf(navDeepLink { uriPattern = "com.evlevan.home://Projects" })) {
        // All three callbacks go to the screen unchanged.
        ProjectsRoute(
            modifier = Modifier.fillMaxSize(),
            onManagePacksClick = onManagePacksClick,
            onNewProjectClick = onNewProjectClick,
            onDismissHome = onDismissHome,
        )
    }
}
