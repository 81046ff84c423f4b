package com.evlevan.common.objects

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes

/**
 * An entry of a samples library screen's option menu: the menu item id its action is dispatched
 * with, its title and its icon.
 */
data class SamplesLibraryMenuItem(
    @IdRes val itemId: Int,
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int
)
