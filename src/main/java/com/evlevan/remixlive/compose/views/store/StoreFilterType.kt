/*
 * Distinguishes pack-type filters from category filters, as carried by FilterEntry.
 */
package com.evlevan.remixlive.compose.views.store

enum class StoreFilterType {
    PackType,
    CategoryType
}
