/*
 * Registers the store tab destination with an optional focus and an openAfterFocus flag, filled
 * from the query parameters of one deep link or left at their defaults by a bare one, and passes
 * both to StoreRoute.
 */
package com.evlevan.remixlive.compose.views.store.navigation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.evlevan.remixlive.compose.views.store.StoreRoute

/**
 * Also the route named in HomeState's store tab.
 */
const val storeRoute = "store_route"

/** The store tab, also reached by the com.evlevan.home://MainStore[?focus=...] deep link. */
fun NavGraphBuilder.storeGraph(
    onNewsClick: () -> Unit,
    onDismissHome: () -> Unit,
) {
    // Example: a deep link with focus=drums and openAfterFocus=true gives StoreRoute "drums" and
    // true, while the bare deep link or a tab tap gives null and the default false.
    composable(
        storeRoute,
        arguments = listOf(
            navArgument("focus") { type = NavType.StringType; nullable = true },
            navArgument("openAfterFocus") { type = NavType.BoolType; defaultValue = false },
        ),
        deepLinks = listOf(navDeepLink { uriPattern = "com.evlevan.home://MainStore?focus={focus}&openAfterFocus={openAfterFocus}" }, navDeepLink { uriPattern = "com.evlevan.home://MainStore" }),
    ) { entry ->
        StoreRoute(
            modifier = Modifier.fillMaxSize(),
            onNewsClick = onNewsClick,
            focus = entry.arguments?.getString("focus"),
            openAfterFocus = entry.arguments?.getBoolean("openAfterFocus"),
            onDismissHome = onDismissHome,
        )
    }
}
