/*
 * Holds one home tab's tag, route, icon and mutable badge count.
 */
package com.evlevan.remixlive.compose.views.home.navigation

data class TabDestination(val tag: String, val route: String, val icon: Int, var badgeNotificationNumber: Int = 0)
