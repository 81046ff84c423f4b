package com.evlevan.remixlive.compose.views.store

/**
 * String keys for filter selections; changing a value breaks any reader still using the old
 * string.
 */
const val FilterPackTypeArgs = "filter_pack_type"

const val FilterCategoriesArgs = "filter_categories"

const val FilterMyPurchaseArgs = "filter-my_purchases"
