/*
 * Supplies sample list states for Compose previews, which render one preview per value: a loading
 * state and a two-item success list.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.evlevan.common.objects.LiveSetInfo

class LiveSetsUiStatePreviewProvider : PreviewParameterProvider<LiveSetsUiState> {
    /**
     * Both sample entries share liveSetId 0 and differ only by name; Empty is not among the
     * samples.
     */
    override val values = sequenceOf(
        LiveSetsUiState.Loading,
        LiveSetsUiState.Success(
            listOf(
                LiveSetInfo(
                    liveSetId = 0L,
                    name = "liveset 1",
                    updateDate = 12L,
                    entries = emptyList()
                ),
                LiveSetInfo(
                    liveSetId = 0L,
                    name = "liveset 2",
                    updateDate = 12L,
                    entries = emptyList()
                ),
            )
        ),
    )

}
