/*
 * Inflates the store layout and sets up the store fragment already hosted in its main container,
 * which gets the load callback and the deep-link focus before the binding is returned.
 */
package com.evlevan.remixlive.compose.views.store

import android.view.LayoutInflater
import android.view.ViewGroup
import com.evlevan.remixlive.databinding.ComposeStoreFragmentBinding
import com.evlevan.remixlive.fragments.RemixliveMainPackStoreFragment
import com.evlevan.remixlive.loaders.InAppLoader

internal class StoreBindingFactory(
    private val onStoreLoaded: (InAppLoader.StoreObjectsWrapper) -> Unit,
    private val focus: String?,
    private val openAfterFocus: Boolean?
) : (LayoutInflater, ViewGroup, Boolean) -> ComposeStoreFragmentBinding {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): ComposeStoreFragmentBinding {
        val binding = ComposeStoreFragmentBinding.inflate(inflater, parent, attachToParent)
        // Set up the RemixliveMainPackStoreFragment
        val existingFragment = binding.mainContainer.getFragment<RemixliveMainPackStoreFragment>()

        existingFragment.setOnStoreLoaded(onStoreLoaded)

        // Both focus and openAfterFocus may be null and are passed on as they are.
        existingFragment.setFocusDeepLink(focus, openAfterFocus)
        return binding
    }
}
