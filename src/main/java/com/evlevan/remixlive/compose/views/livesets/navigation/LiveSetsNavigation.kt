package com.evlevan.remixlive.compose.views.livesets.navigation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.evlevan.remixlive.compose.views.livesets.LiveSetDetailsRoute
import com.evlevan.remixlive.compose.views.livesets.LiveSetsRoute

const val liveSetsRoute = "live_sets_route"
const val liveSetDetailsRoute = "live_set_details_route"
// These two are destinations of HomeScreen's outer graph.
private const val createLiveSetRoute = "create_liveSet_route"
private const val addProjectsRoute = "add_projects_route"

/** The live sets tab: the list of live sets, and one live set's details. */
fun NavGraphBuilder.liveSetsGraph(
    onAddProjectsClick: (liveSetId: Long) -> Unit,
    onNewLiveSetClick: () -> Unit,
    onLiveSetClick: (liveSetId: Long) -> Unit,
    onBack: () -> Unit,
    onDismissHome: () -> Unit,
) {
    composable(liveSetsRoute) {
        LiveSetsRoute(
            modifier = Modifier.fillMaxSize(),
            onNewLiveSetClick = onNewLiveSetClick,
            onLiveSetClick = onLiveSetClick,
            onDismissHome = onDismissHome,
        )
    }
    composable(
        "$liveSetDetailsRoute/{liveSetId}",
        arguments = listOf(navArgument("liveSetId") { type = NavType.LongType })
    ) {
        LiveSetDetailsRoute(
            modifier = Modifier.fillMaxSize(),
            onAddProjectsClick = onAddProjectsClick,
            onDismissHome = onDismissHome,
            onBack = { onBack() },
        )
    }
}

fun NavController.navigateToLiveSetDetails(liveSetId: Long) = navigate("$liveSetDetailsRoute/$liveSetId")

fun NavController.navigateToCreateLiveSet() = navigate(createLiveSetRoute)

/** A negative id stands for the live set being created, which is not in the database yet. */
fun NavController.navigateToAddProjectsToLiveSet(liveSetId: Long = -1L) = navigate("$addProjectsRoute/$liveSetId")
