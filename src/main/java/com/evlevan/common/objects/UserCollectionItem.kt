package com.evlevan.common.objects

import androidx.annotation.DrawableRes

/**
 * A user collection of samples (a userCollection row) as shown in lists; color is the ARGB color
 * stored in the row.
 */
data class UserCollectionItem(
    val id: Long,
    val name: String?,
    @DrawableRes val iconRes: Int,
    val color: Int
)
