/*
 * One selectable store filter, tagged with its kind and an id.
 */
package com.evlevan.remixlive.compose.views.store

data class FilterEntry(
    val filterId: Int,
    val filterType: StoreFilterType,
    val title: String,
    val isSelected: Boolean
)
