/*
 * Holds the home screen's tab list and the controller of its tab graph, lets composables observe
 * the current destination, and switches tabs so each tab keeps its own back stack; callers read
 * getCurrentDestination during composition and call navigate on a tab tap.
 */
package com.evlevan.remixlive.compose.views.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.views.home.navigation.TabDestination
import com.evlevan.remixlive.compose.views.livesets.navigation.liveSetsRoute
import com.evlevan.remixlive.compose.views.recordings.navigation.recordingsRoute
import com.evlevan.remixlive.compose.views.store.navigation.projectsRoute
import com.evlevan.remixlive.compose.views.store.navigation.storeRoute
import com.evlevan.remixlive.compose.views.tutorials.navigation.tutorialsRoute

/** The home's tabs and the controller of the tab graph (HomeNavHost); the first tab is the start. */
class HomeState(
    val navHostController: NavHostController,
    val tabs: List<TabDestination> = defaultTabs(),
) {
    /**
     * Must be called from composition: it subscribes to the back stack, so callers recompose
     * whenever the destination changes.
     */
    @Composable
    fun getCurrentDestination(): NavDestination? {
        val entry by navHostController.currentBackStackEntryAsState()
        // Null until the graph has a back stack entry.
        return entry?.destination
    }

    /** Shows the tab of that route, keeping one copy of each tab and each tab's own state. */
    fun navigate(route: String) {
        // Example: with the projects tab showing a pushed screen, navigating to the store saves
        // the projects stack; navigating back to projects later restores that pushed screen.
        navHostController.navigate(route) {
            // Pops everything above the start destination, saving it, so tab switches never pile
            // up on the back stack and back leads to the start tab.
            popUpTo(navHostController.graph.findStartDestination().id) { saveState = true }
            // Tapping the tab that is already on top does not push a second copy.
            launchSingleTop = true
            // Restores whatever state an earlier popUpTo saved for this route.
            restoreState = true
        }
    }

    companion object {
        /**
         * Builds a new list on each call; the tab order here is the order of the tabs.
         */
        fun defaultTabs() = listOf(
            TabDestination("projects", projectsRoute, R.drawable.vector_pack_header),
            TabDestination("liveSets", liveSetsRoute, R.drawable.vector_play_white),
            TabDestination("store", storeRoute, R.drawable.vector_store),
            TabDestination("recordings", recordingsRoute, R.drawable.vector_import_audio),
            TabDestination("tutorials", tutorialsRoute, R.drawable.vector_help),
        )
    }
}
