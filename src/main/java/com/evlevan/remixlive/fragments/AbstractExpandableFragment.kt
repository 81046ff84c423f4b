package com.evlevan.remixlive.fragments

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.Fragment

/**
 * A panel fragment that can be expanded (shown larger) when its content allows it. The expanded
 * state is Compose state, so the panel's Compose parts follow it.
 */
abstract class AbstractExpandableFragment : Fragment() {

    private val expanded = mutableStateOf(false)
    private var ableToExpand = true

    fun isExpanded(): MutableState<Boolean> = expanded

    open fun isAbleToExpand(): Boolean = ableToExpand

    open fun setAbleToExpand(isAbleToExpand: Boolean) {
        ableToExpand = isAbleToExpand
    }

    /** Expands or reduces the fragment; expanding is refused while it is not able to expand. */
    fun onExpandClick(fragment: AbstractExpandableFragment, expand: Boolean) {
        if (expand && !fragment.isAbleToExpand()) return
        if (fragment.expanded.value == expand) return
        fragment.expanded.value = expand
        if (expand) fragment.internalExpandFragment() else fragment.internalReduceFragment()
    }

    protected abstract fun internalExpandFragment()

    protected abstract fun internalReduceFragment()
}
