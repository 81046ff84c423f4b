/*
 * Supplies sample EntriesUiState values for Compose previews: a Loading state first, then a
 * Success state listing two entries. The getter builds a fresh sequence on each read, so each
 * preview gets new PackWrapperInfo objects.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.evlevan.common.objects.LiveSetEntryInfo
import com.evlevan.common.objects.PackWrapperInfo

class CreateLiveSetUiStatePreviewProvider : PreviewParameterProvider<EntriesUiState> {
    override val values: Sequence<EntriesUiState>
        get() = sequenceOf(
            EntriesUiState.Loading,
            EntriesUiState.Success(
                listOf(
                    LiveSetEntryInfo(
                        1,
                        PackWrapperInfo().apply {
                            // apply sets fields on the freshly constructed PackWrapperInfo; both
                            // sample entries share one artwork path and differ only in id and
                            // name.
                            name = "Project 1"
                            artworkPath = "http://assets.example/packs/sample/artwork_sample_272.png"
                        }
                    ),
                    LiveSetEntryInfo(
                        2,
                        PackWrapperInfo().apply {
                            name = "Project 2"
                            artworkPath =
                                "http://assets.example/packs/sample/artwork_sample_272.png"
                        }
                    )
                )
            )
        )
}
