/*
 * Pairs a drawable resource and a string resource with a link string for one menu item.
 */
package com.evlevan.remixlive.compose.views.tutorials

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class MenuEntry(
    @DrawableRes val iconId: Int,
    @StringRes val textResId: Int,
    val link: String
)
