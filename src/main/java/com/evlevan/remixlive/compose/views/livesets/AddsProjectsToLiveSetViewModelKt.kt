/*
 * Keys for the SavedStateHandle entries that hold the selected ids and the toggle.
 */
package com.evlevan.remixlive.compose.views.livesets

const val projectsToAddArg = "projects_to_add"
const val SHOW_NON_ADDED_ONLY_KEY = "show_non_added_only_key"
