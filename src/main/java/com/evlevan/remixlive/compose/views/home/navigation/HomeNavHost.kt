/*
 * Builds the home screen's navigation host, which registers the live-sets, projects, store,
 * recordings and tutorials graphs under one nested route. The caller owns the controller and every
 * exit from this host. Each graph gets only the callbacks it uses, either passed through or
 * wrapped to fix an argument.
 */
package com.evlevan.remixlive.compose.views.home.navigation

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import com.evlevan.common.app.NewsFeedActivity
import com.evlevan.remixlive.app.ManagePacksActivity
import com.evlevan.remixlive.compose.views.livesets.navigation.liveSetsGraph
import com.evlevan.remixlive.compose.views.livesets.navigation.navigateToLiveSetDetails
import com.evlevan.remixlive.compose.views.recordings.navigation.recordingsGraph
import com.evlevan.remixlive.compose.views.store.navigation.projectsGraph
import com.evlevan.remixlive.compose.views.store.navigation.storeGraph
import com.evlevan.remixlive.compose.views.tutorials.navigation.tutorialsGraph

private val homeDeepRoute = "home_route"
const val CurrentSortArgs = "current_sort"
const val HomeDeepLinkScheme = "com.evlevan.home://"


@Composable
fun HomeNavHost(
    navHostController: NavHostController,
    startDestination: String,
    modifier: Modifier,
    onNavigateToOtherActivities: (Class<*>) -> Unit,
    onNavigateToCreateNewProject: (String) -> Unit,
    onNavigateToUri: (String) -> Unit,
    onNavigateToAddProjectsForLiveSet: (liveSetId: Long) -> Unit,
    onNewLiveSetClick: () -> Unit,
    onDismissHome: () -> Unit,
    onShowFullscreenView: (View) -> Unit,
    onHideFullscreenView: () -> Unit,
) {
    // startDestination must match a destination that one of the graphs below registers. Otherwise
    // NavHost throws when it builds the graph.
    NavHost(
        navController = navHostController,
        startDestination = startDestination,
        modifier = modifier,
        route = homeDeepRoute
    ) {
        // Opening live-set details and going back stay inside this host, so both act directly on
        // the shared controller.
        liveSetsGraph(
            onNavigateToAddProjectsForLiveSet,
            onNewLiveSetClick,
            { navHostController.navigateToLiveSetDetails(liveSetId = it) },
            navHostController::popBackStack,
            onDismissHome
        )
        // The lambda fixes ManagePacksActivity as the class handed to onNavigateToOtherActivities.
        projectsGraph(
            { onNavigateToOtherActivities(ManagePacksActivity::class.java) },
            onNavigateToCreateNewProject,
            onDismissHome,
        )
        storeGraph(
            { onNavigateToOtherActivities(NewsFeedActivity::class.java) },
            onDismissHome
        )
        recordingsGraph(onDismissHome)
        tutorialsGraph(
            onNavigateToUri,
            onDismissHome,
            onShowFullscreenView,
            onHideFullscreenView
        )
    }
}
