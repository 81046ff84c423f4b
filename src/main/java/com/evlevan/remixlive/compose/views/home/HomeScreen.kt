/*
 * Builds the home screen as an outer navigation graph with three destinations: the home layout, a
 * live-set creation screen, and an add-projects screen keyed by a long live-set id. The home
 * layout puts a navigation rail beside an inner nav host. HomeState supplies the rail's tabs, the
 * current selection and the click handling, and its navHostController drives the inner host.
 * Live-set screens are pushed on a separate outer controller created here, so they cover the whole
 * home layout, and their dismiss callbacks pop that outer stack. The remaining callbacks pass
 * straight through to the inner host.
 */
package com.evlevan.remixlive.compose.views.home

import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FG3
import com.evlevan.remixlive.compose.theme.FillGrey2
import com.evlevan.remixlive.compose.theme.RemixLiveTheme
import com.evlevan.remixlive.compose.views.home.navigation.HomeNavHost
import com.evlevan.remixlive.compose.views.home.navigation.TabDestination
import com.evlevan.remixlive.compose.views.livesets.AddProjectsToLiveSetRoute
import com.evlevan.remixlive.compose.views.livesets.CreateLivesetRoute
import com.evlevan.remixlive.compose.views.livesets.navigation.navigateToAddProjectsToLiveSet
import com.evlevan.remixlive.compose.views.livesets.navigation.navigateToCreateLiveSet

/**
 * The caller's modifier is applied to the Scaffold and reused on the home Row and the inner host,
 * so whatever it carries (size, padding) takes effect at all three levels.
 */
@Composable
fun HomeScreen(
        modifier: Modifier,
        homeState: HomeState,
        onNavigateToOtherActivities: (Class<*>) -> Unit,
        onNavigateToCreateNewProject: (String) -> Unit,
        onNavigateToUri: (String) -> Unit,
        onDismissHome: () -> Unit,
        onShowFullscreenView: (View) -> Unit,
        onHideFullscreenView: () -> Unit,
) {
    RemixLiveTheme {
        // This outer controller is separate from homeState.navHostController, so switching tabs
        // never changes this back stack and live-set screens never enter the tab stack.
        val navController = rememberNavController()
        // The Scaffold's content padding is applied to the NavHost, so every outer destination is
        // inset by it.
        Scaffold(
                modifier = modifier,
        ) { padding ->
            NavHost(
                    navController = navController,
                    startDestination = "home",
                    modifier = Modifier
                            .fillMaxSize()
                            .padding(padding),
                    route = "home_route",
            ) {
                // Matches startDestination, so this is the first screen shown and the one the
                // live-set screens pop back to.
                composable("home") {
                    Row(
                            modifier = modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                    ) {
                        // The current destination is read from homeState on each recomposition,
                        // and clicks go to homeState.navigate with the tab's route string.
                        HomeNavRail(
                                destinations = homeState.tabs,
                                currentDestination = homeState.getCurrentDestination(),
                                onNavigateToDestination = homeState::navigate,
                                onDismissHome = onDismissHome,
                                modifier = Modifier.fillMaxHeight(),
                        )

                        // The start route is taken from tabs[0], so homeState.tabs must be
                        // non-empty or this indexing throws. The two live-set callbacks navigate
                        // the outer controller, not the inner one, so those screens replace the
                        // rail as well as the tab content.
                        HomeNavHost(
                                navHostController = homeState.navHostController,
                                startDestination = homeState.tabs[0].route,
                                modifier = modifier,
                                onNavigateToOtherActivities = onNavigateToOtherActivities,
                                onNavigateToCreateNewProject = onNavigateToCreateNewProject,
                                onNavigateToUri = onNavigateToUri,
                                onNavigateToAddProjectsForLiveSet = { liveSetId ->
                                    navController.navigateToAddProjectsToLiveSet(liveSetId = liveSetId)
                                },
                                onNewLiveSetClick = { navController.navigateToCreateLiveSet() },
                                onDismissHome = onDismissHome,
                                onShowFullscreenView = onShowFullscreenView,
                                onHideFullscreenView = onHideFullscreenView,
                        )
                    }
                }
                // Dismissing calls popBackStack on the outer controller, removing this screen and
                // showing the entry beneath it.
                composable("create_liveSet_route") {
                    CreateLivesetRoute(
                            modifier = Modifier.fillMaxSize(),
                            onAddProjectsClick = { navController.navigateToAddProjectsToLiveSet() },
                            onDismiss = { navController.popBackStack() },
                    )
                }
                // The liveSetId path segment is parsed as a Long, so a route such as
                // add_projects_route/42 yields the argument 42L, and a segment that is not a
                // number does not match this destination.
                composable(
                        route = "add_projects_route/{liveSetId}",
                        arguments = listOf(
                                navArgument(
                                        name = "liveSetId"
                                ) { type = NavType.LongType },
                        ),
                ) {
                    AddProjectsToLiveSetRoute(
                            onDismiss = { navController.popBackStack() },
                    )
                }
            }
        }
    }
}

/**
 * Draws one rail item per TabDestination, in list order, and marks the item whose route matches
 * the current destination.
 */
@Composable
private fun HomeNavRail(
        destinations: List<TabDestination>,
        currentDestination: NavDestination?,
        onNavigateToDestination: (String) -> Unit,
        onDismissHome: () -> Unit,
        modifier: Modifier,
) {
    // The transparent container and zero window insets let the rail sit directly on the
    // surrounding background with no system-bar padding added.
    NavigationRail(
            modifier = modifier,
            containerColor = Color.Transparent,
            contentColor = Color.White,
            windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp),
    ) {
        destinations.forEach { destination ->
            // A tab is selected when its route appears anywhere in the current destination's hierarchy
            val selected =
                currentDestination?.hierarchy?.any { it.route == destination.route } == true
            // weight(1f) gives each item an equal share of the rail's height. With four tabs, for
            // example, each item takes a quarter of the height.
            NavigationRailItem(
                    selected = selected,
                    onClick = { onNavigateToDestination(destination.route) },
                    icon = {
                        if (destination.badgeNotificationNumber > 0) {
                            // The badge is shown only for a positive count. A count of 3 shows the
                            // text "3", while 0 or a negative value falls through to the plain
                            // icon below.
                            BadgedBox(badge = { Badge { Text(text = destination.badgeNotificationNumber.toString()) } }) {
                                Icon(
                                        painter = painterResource(id = destination.icon),
                                        contentDescription = null,
                                        modifier = Modifier,
                                )
                            }
                        } else {
                            // Same icon as the badged branch, so the only visual difference
                            // between the two cases is the badge.
                            Icon(
                                    painter = painterResource(id = destination.icon),
                                    contentDescription = null,
                                    modifier = Modifier,
                            )
                        }
                    },
                    modifier = Modifier.weight(1f),
                    alwaysShowLabel = false,
                    colors = NavigationRailItemDefaults.colors(
                            selectedIconColor = FG1,
                            indicatorColor = FillGrey2,
                            unselectedIconColor = FG3,
                    ),
            )
        }
    }
}
