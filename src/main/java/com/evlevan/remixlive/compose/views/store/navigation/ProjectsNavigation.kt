package com.evlevan.remixlive.compose.views.store.navigation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.evlevan.remixlive.compose.views.projects.ProjectsRoute

const val projectsRoute = "projects_route"

/** The projects tab. */
fun NavGraphBuilder.projectsGraph(
    onManagePacksClick: () -> Unit,
    onNewProjectClick: (String) -> Unit,
    onDismissHome: () -> Unit,
) {
    composable(projectsRoute) {
        ProjectsRoute(
            modifier = Modifier.fillMaxSize(),
            onManagePacksClick = onManagePacksClick,
            onNewProjectClick = onNewProjectClick,
            onDismissHome = onDismissHome,
        )
    }
}
