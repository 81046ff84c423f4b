package com.evlevan.common.objects

import androidx.annotation.IdRes
import androidx.annotation.StringRes

/**
 * An entry of a samples library screen's sort menu: the menu item id and its title.
 */
data class SamplesLibrarySortItem(
    @IdRes val itemId: Int,
    @StringRes val titleRes: Int
)
