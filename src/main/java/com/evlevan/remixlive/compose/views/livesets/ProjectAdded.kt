/*
 * Pairs a pack's wrapper info with the added state reported for it.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.PackWrapperInfo

data class ProjectAdded(
    val packWrapperInfo: PackWrapperInfo,
    val addedState: AddedState
)
