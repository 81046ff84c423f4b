/*
 * Progress of writing projects to the database: Idle, Writing, Success, or Error carrying a
 * message.
 */
package com.evlevan.remixlive.compose.views.livesets

sealed interface InsertProjectsToDBUiState {
    object Writing : InsertProjectsToDBUiState
    object Success : InsertProjectsToDBUiState
    data class Error(val message: String) : InsertProjectsToDBUiState
    object Idle : InsertProjectsToDBUiState
}
