/*
 * Models three UI states: a list of projects to add, loading, or empty.
 */
package com.evlevan.remixlive.compose.views.livesets

sealed interface AddProjectUiState {
    data class ProjectsToAdd(val projects: List<ProjectAdded>) : AddProjectUiState
    object Loading : AddProjectUiState
    object Empty : AddProjectUiState
}
