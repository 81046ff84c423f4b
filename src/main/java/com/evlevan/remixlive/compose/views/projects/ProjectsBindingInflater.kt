/*
 * Adapts the generated view-binding inflate call to a plain function value that takes an inflater,
 * a parent and an attach flag and returns the projects fragment binding.
 */
package com.evlevan.remixlive.compose.views.projects

import android.view.LayoutInflater
import android.view.ViewGroup

import com.evlevan.remixlive.databinding.ComposeProjectsFragmentBinding

internal object ProjectsBindingInflater : (LayoutInflater, ViewGroup, Boolean) -> ComposeProjectsFragmentBinding {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup, attachTo: Boolean): ComposeProjectsFragmentBinding {
        return ComposeProjectsFragmentBinding.inflate(inflater, parent, attachTo)
    }
}
