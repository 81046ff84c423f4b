/*
 * Click handler that passes the shown live set's id to onAddProjectsClick.
 */
package com.evlevan.remixlive.compose.views.livesets

private class AddProjectsClickLambda(
    private val onAddProjectsClick: (liveSetId: Long) -> Unit,
    private val uiState: LiveSetDetailsUiState
) : () -> Unit {

    override fun invoke() {
        // uiState must be Success when this runs; any other state makes the cast throw.
        onAddProjectsClick((uiState as LiveSetDetailsUiState.Success).liveSet.liveSetId)
    }
}
