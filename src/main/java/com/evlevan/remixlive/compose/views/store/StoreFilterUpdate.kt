/*
 * Pushes a pack list, and whether it is filtered, into the store fragment hosted by a store layout
 * binding, so the fragment shows a list computed elsewhere.
 */
package com.evlevan.remixlive.compose.views.store

import com.evlevan.common.objects.InAppDesc
import com.evlevan.remixlive.databinding.ComposeStoreFragmentBinding
import com.evlevan.remixlive.fragments.RemixliveMainPackStoreFragment

internal class StoreFilterUpdate(
    private val currentPacksList: List<InAppDesc>,
    private val arePacksFiltered: Boolean
) : (ComposeStoreFragmentBinding) -> Unit {
    override fun invoke(binding: ComposeStoreFragmentBinding) {
        // Nothing is sent when no fragment is found.
        val existingFragment = binding.mainContainer.getFragment<RemixliveMainPackStoreFragment>()
        // Pass the filtered packs to the existing RemixliveMainPackStoreFragment
        existingFragment?.setFilteredPacksFromOtherSource(currentPacksList, arePacksFiltered)
    }
}
