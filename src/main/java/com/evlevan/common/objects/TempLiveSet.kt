package com.evlevan.common.objects

/**
 * A live set being created: its name so far and the ids of the projects picked for it, in the
 * order they were added.
 */
data class TempLiveSet(
    val name: String = "",
    val addedProjectIds: List<Long> = emptyList()
)
