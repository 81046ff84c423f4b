package com.evlevan.remixlive.compose.views.tutorials

/**
 * Sealed, so a `when` over it is exhaustive without an else branch.
 */
sealed interface TutorialsUiState {

    //loading state
    object Loading : TutorialsUiState

    // no network
    object Offline : TutorialsUiState

    //loaded state
    object Loaded : TutorialsUiState
}
