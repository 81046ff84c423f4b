package com.evlevan.remixlive.compose.components.home

import androidx.annotation.StringRes
import java.io.Serializable

/** The sort a home list is in: the criteria's name and its direction. Kept in saved state. */
data class CurrentSort(val criteriaName: String, val isDescending: Boolean) : Serializable

/** One entry of a sort menu: the criteria's name and the string shown for it. */
data class SortItem(val criteriaName: String, @StringRes val titleId: Int)
