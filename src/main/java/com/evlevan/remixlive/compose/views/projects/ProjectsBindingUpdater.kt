/*
 * Pushes the chosen sort and search query into the sample pack fragment held in the binding's
 * container, applying the sort before the query.
 */
package com.evlevan.remixlive.compose.views.projects

import com.evlevan.remixlive.compose.components.home.CurrentSort
import com.evlevan.remixlive.databinding.ComposeProjectsFragmentBinding
import com.evlevan.remixlive.fragments.SamplePackFragment

internal class ProjectsBindingUpdater(
    private val currentSort: CurrentSort,
    private val searchQuery: String
) : (ComposeProjectsFragmentBinding) -> Unit {
    override fun invoke(binding: ComposeProjectsFragmentBinding) {
        val sharedFragment = binding.samplePackFragmentContainer.getFragment<SamplePackFragment>()
        // When getFragment yields null, both calls are skipped.
        sharedFragment?.sortProjects(currentSort)
        sharedFragment?.onSearchQueryChanged(searchQuery)
    }
}
