/*
 * Renders AddsProjectsToLiveSetScreen with fixed sample data and no-op callbacks, so the layout
 * can be viewed without a view model or user library.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.runtime.Composable
import com.evlevan.common.objects.PackWrapperInfo

internal object AddsProjectsToLiveSetScreenLambda4 {
    @Composable
    fun invoke() {
        // Two entries cover both selection states, nonAdded and added, so both item appearances
        // show at once; the fields are set through also after PackWrapperInfo's no-arg
        // constructor.
        val previewData = listOf(
            ProjectAdded(
                projectInfo = PackWrapperInfo().also {
                    it.name = "Project 1"
                    it.artworkPath =
                        "https://assets.example/pack/artwork_272.png"
                    it.bpm = 80.3f
                    it.keyId = 8
                    it.genreId = 9
                },
                addedState = AddedState.nonAdded
            ),
            ProjectAdded(
                projectInfo = PackWrapperInfo().also {
                    it.name = "Project 2"
                    it.artworkPath =
                        "https://assets.example/pack/artwork_272.png"
                    it.bpm = 120.3f
                    it.keyId = 2
                    it.genreId = 1
                },
                addedState = AddedState.added
            )
        )
        // isUserDataEmpty is false and the search query is empty, so the screen shows the projects
        // list rather than an empty state; every callback ignores its input.
        AddsProjectsToLiveSetScreen(
            uiState = AddProjectUiState.ProjectsToAdd(
                projectsToAdd = previewData
            ),
            updateSearchQuery = {},
            isUserDataEmpty = false,
            confirmAction = {},
            actionOnItemClick = {},
            cancelScreen = {},
            searchQuery = "",
            onSearchQueryChanged = {}
        )
    }
}
