package com.evlevan.remixlive.repository

import com.evlevan.common.objects.TempLiveSet
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The live set being created, before it is in the database. The create screen and the add-projects
 * screen each make a repository, so the live set itself is shared between them.
 */
class TempLiveSetRepository {
    val tempLiveSet: MutableStateFlow<TempLiveSet> = shared

    fun changeLiveSetName(newName: String) {
        tempLiveSet.value = tempLiveSet.value.copy(name = newName)
    }

    /** Appends the ids not yet in the live set, in the order given. */
    fun addProjectIds(projectIdsToAdd: List<Long>) {
        val current = tempLiveSet.value
        tempLiveSet.value = current.copy(addedProjectIds = current.addedProjectIds + projectIdsToAdd.filter { it !in current.addedProjectIds })
    }

    fun removeProjectId(projectId: Long) {
        tempLiveSet.value = tempLiveSet.value.copy(addedProjectIds = tempLiveSet.value.addedProjectIds - projectId)
    }

    companion object {
        private val shared = MutableStateFlow(TempLiveSet())
    }
}
